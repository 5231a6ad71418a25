package com.bravoria.test.ft.util;

import com.bravoria.test.ft.application.IRational_ide;
import com.bravoria.test.ft.application.rational_ft_impl;
import com.bravoria.test.ft.sys.HashtableEx;
import com.bravoria.test.ft.sys.OperatingSystem;
import com.bravoria.test.ft.sys.graphical.Screen;
import com.bravoria.test.ft.value.FontInfo;

import java.awt.Font;
import java.awt.Label;
import java.util.Hashtable;

/**
 * This class stores a user's font preferences.
 */
public class FontPreferences {
   // Keys for Hashtable
   private static String FONT = "font";
   private static String NAME = "name";
   private static String STYLE = "style";
   private static String SIZE = "size";

   // For Hashtable of font preferences
   private static int TEXT = 1;
   private static int DIALOG = 2;
   private static int OME = 3;
   private static int VPC = 4;
   private static int VPE = 5;
   private static int BANNER = 6;
   /**
    * DEFAULT is never looked up in the IDE. It always comes from the stored user preference or
    * from the built-in fallback.
    */
   private static int DEFAULT = 7;

   protected HashtableEx preferences = null;

   /**
    * This is localized sample text. An IDE font is accepted only if it can render every character
    * of it, so a font missing glyphs for the current language falls back to the stored preference.
    */
   private static String forFontTesting;

   static {
      forFontTesting = Message.fmt("appconfigtool.titlebar_text");
   }

   /**
    * Resolved preferences are cached here, keyed by the Integer font type. Entries are never
    * removed, so a font resolved once is reused for the rest of the run.
    */
   private static Hashtable fontPrefs = new Hashtable();

   /**
    * Determines if FontPreferences exist
    *
    * @return <code>true</code> if FontPreferences exist
    */
   public static boolean exists() {

      // With an IDE client on Windows, fonts come from the IDE, so this reports true even when
      // nothing has been stored.
      IRational_ide ide = rational_ft_impl.getIDEClient();
	  if (ide != null && OperatingSystem.isWindows())
		  return true;
      Object obj = UsersPreferences.getPreferences(FONT);
      if (obj != null) {
         return true;
      }
      return false;
   }


   /**
    * Convenience method for getting default font preferences 
    */
   public static FontPreferences getFontPreferences() {
      return getFontPreferences(DEFAULT);
   }

   /**
    * Convenience method for getting the dialog font preferences
    */
   public static FontPreferences getDialogFontPreferences() {
      return getFontPreferences(DIALOG);
   }

   /**
    * Convenience method for getting the the banner font preferences
    */
   public static FontPreferences getBannerFontPreferences() {
      return getFontPreferences(BANNER);
   }

   /**
    * Convenience method for getting the text font preferences
    */
   public static FontPreferences getTextFontPreferences() {
      return getFontPreferences(TEXT);
   }

   /**
    * Convenience method for getting the OME font preferences
    */
   public static FontPreferences getOMEFontPreferences() {
      return getFontPreferences(OME);
   }

   /**
    * Convenience method for getting the VPE font preferences
    */
   public static FontPreferences getVPEFontPreferences() {
      return getFontPreferences(VPE);
   }

   /**
    * Convenience method for getting the VPC font preferences
    */
   public static FontPreferences getVPCFontPreferences() {
      return getFontPreferences(VPC);
   }

   /**
    * Retrieve the font preferences for the given font type or default if none exist
    *
    * @param fontType The font type of interest
    */
   public static FontPreferences getFontPreferences(int fontType) {

      FontPreferences fontPreferences = (FontPreferences)fontPrefs.get(new Integer(fontType));
      if (fontPreferences != null) {
         return fontPreferences;
      }


      IRational_ide ide = rational_ft_impl.getIDEClient();

      // The IDE is consulted only on Windows with a connected IDE client, and never for DEFAULT.
      if (ide != null && OperatingSystem.isWindows() && fontType != DEFAULT) {
		 
		 FontInfo fi = null;
		 try {
			  if (fontType == TEXT) {
			    fi = ide.getTextFont();
			  } else if (fontType == DIALOG) {
			    fi = ide.getDialogFont();
			  }  else if (fontType == BANNER) {
			    fi = ide.getBannerFont();
			  }  else if (fontType == OME) {
			    fi = ide.getOMEFont();
			  } else if (fontType == VPC) {
			    fi = ide.getVPCFont();
			  } else if (fontType == VPE) {
			    fi = ide.getVPEFont();
			  } else {
			  	// Any other type code falls back to the IDE dialog font.
			  	fi = ide.getDialogFont();
			  }
		 } catch (Exception e) {
			// A failed IDE call leaves fi null, so execution drops through to the stored
			// preference.
			if (FtDebug.DEBUG) {
		 		new FtDebug("prefs").warning("Unable to get fonts from IDE process, using defaults");
			}
		 }

		 if (fi != null) {
			 // The IDE reports the size in points, while this class stores pixels, so the size is
			 // converted before the font is built.
			 int pixels = Screen.getPixelsFromPoints(fi.getSize());
         	Font font = new Font(fi.getName(), fi.getStyle(), pixels);
	         // only use the IDE font if it can display the test text
	         if (font.canDisplayUpTo(forFontTesting) == -1) {
				fontPreferences = new FontPreferences(fi.getName(), fi.getStyle(), pixels);
				fontPrefs.put(new Integer(fontType), fontPreferences);
				return fontPreferences;
			}
         }
      }

      // On this path every font type shares the one stored "font" preference, and that same
      // instance is cached under each type that reaches here.
      Object obj = UsersPreferences.getPreferences(FONT);
      if (obj != null) {
         fontPreferences = (FontPreferences)obj;
      } else {
		 	// Dialog, plain (style 0), 11 pixels. Once this is stored, later calls and exists()
		 	// find a preference.
		 	fontPreferences = new FontPreferences("Dialog", Font.PLAIN, 11);
			UsersPreferences.setPreferences(FONT, fontPreferences);
      }
     	fontPrefs.put(new Integer(fontType), fontPreferences);
      return fontPreferences;
   }
   
   /**
    * Constructor for <code>FontPreferences</code>
    */
   public FontPreferences() {
      // Sized for the three keys: name, style and size.
      preferences = new HashtableEx(3);
   }


   /**
    * Constructor for <code>FontPreferences</code>
    * 
    * @param name Name of font
    * @param style Font style (bold, italic)
    * @param size Font size
    */
   public FontPreferences(String name, int style, int size) {
      this();
      setName(name);
      setStyle(style);
      setSize(size);
   }

   /**
    * Constructs a <code>FontPreferences</code> from a
    * <code>HashtableEx</code>
    * 
    * @param ht Font preferences 
    */
   public FontPreferences(HashtableEx ht) {
      // The given table is used as is, not copied, so later setters write into the caller's table.
      // A null table gets a fresh empty one.
      preferences = ht;
      if (preferences == null) {
         preferences = new HashtableEx(3);
      }
   }

   /**
    * Saves the font preferences.
    */
   public void save() {
	   IRational_ide ide = rational_ft_impl.getIDEClient();
	   // Persists only outside IDE-on-Windows mode, because in that mode getFontPreferences reads
	   // fonts from the IDE instead of the stored value.
	   if (ide == null || !OperatingSystem.isWindows()) {
	   		UsersPreferences.setPreferences(FONT, this);   
	   	}
   }


   /**
    * Set the name of the font
    * 
    * @param name Font name to use
    */
   public void setName(String name) {
      preferences.put(NAME, name);
   }

   /**
    * Return the name of the font
    *  
    * @return The name of the font
    */
   public String getName() {
      String value = (String)preferences.get(NAME);
      return value == null ? getNameDefault() : value;
   }

   /**
    * Return the default font name
    *
    * @return The default font name
    */
   public String getNameDefault() {
      Label aLabel = new Label();
      Font aFont = aLabel.getFont();
      // A Label with no parent may report no font, and "Dialog" covers that case.
      return aFont != null ? aFont.getName() : "Dialog";
   }

   /**
    * Set the style for the font
    *
    * @param style The style to apply to the font. Valid
    * values are:<br><br>
    * <code>Font.BOLD<br>
    * Font.ITALIC</code>
    * <br><br>
    * or any combination of the two
    */
   public void setStyle(int style) {
      preferences.put(STYLE, new Integer(style));
   }

   /**
    * Return the style for the font.
    *
    * @return The style applied to the font
    */
   public int getStyle() {
      Integer value = (Integer)preferences.get(STYLE);
      return value == null ? getStyleDefault() : value.intValue();
   }

   /**
    * Return the default style for the font.
    *
    * @return The default style for the font
    */
   public int getStyleDefault() {
      return Font.PLAIN;
   }

   /**
    * Return <code>true</code> if the style of the font
    * is <code>Font.BOLD</code>.
    *
    * @return <code>true</code> if the font style is bold
    */
   public boolean isBold() {
      int style = getStyle();
      // This tests the bit, so it is true for BOLD and also for BOLD|ITALIC.
      if ((style & Font.BOLD) != 0) {
         return true;
      }
      return false;
   }

   /**
    * Return <code>true</code> if the style of the font
    * is <code>Font.ITALIC</code>.
    *
    * @return <code>true</code> if the font style is italic
    */
   public boolean isItalic() {
      int style = getStyle();
      if ((style & Font.ITALIC) != 0) {
         return true;
      }
      return false;
   }


   /**
    * Set the size of the font
    *
    * @param size The size in pixels to apply to the font
    */
   public void setSize(int size) {
      preferences.put(SIZE, new Integer(size));
   }

   /**
    * Return the size of the font
    *
    * @return The font size
    */
   public int getSize() {
      Integer value = (Integer)preferences.get(SIZE);
      return value == null ? getSizeDefault() : value.intValue();
   }

   /**
    * Return the default font size
    *
    * @return The default font size
    */
   public int getSizeDefault() {
      Label aLabel = new Label();
      Font aFont = aLabel.getFont();
      // A Label with no parent may report no font, and 11 covers that case.
      return aFont != null ? aFont.getSize() : 11;
   }

 /**
 * Converts the preferences into a string
 * 
 * @return Readable string representation of the preferences
 */
 public String toString() {
      StringBuffer buf = new StringBuffer();
      buf.append("Font name=" + getName());
      buf.append(" style=" + styleToString(getStyle()));
      buf.append(" size=" + getSize());
      return buf.toString();
 }

   private String styleToString(int style) {
      // Only exact style values are named. Anything else, including extra bits, prints as plain.
      if (style == Font.BOLD) {
         return "bold";
      } else if (style == Font.ITALIC) {
         return "italic";
      } else if (style == (Font.BOLD|Font.ITALIC)) {
         return "boldItalic";
      }
      return "plain";
   }
}
