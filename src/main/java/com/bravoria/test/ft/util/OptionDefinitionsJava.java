package com.bravoria.test.ft.util;

import java.util.Vector;

/**
 * An <code>OptionDefinitionsJava</code> lists the options to a global, 
 * local or version control definition
 */
public class OptionDefinitionsJava {
   /**
    * This stays null until the first addOption unless a Vector is passed in, so getOptions can
    * return null.
    */
   private Vector options = null;

   private static FtDebug debug = new FtDebug("optionDefinitionsJava");

   /**
    * Constructs an <code>OptionDefinitionsJava</code>
    */
   public OptionDefinitionsJava() {
   }

   /**
    * Constructs an <code>OptionDefinitionsJava</code>
    * from an existing <code>Vector</code> of <code>OptionDefinitionJava</code>'s
    *
    * @param options A <code>Vector</code> of all the options in the 
    * definition you are constructing.
    */
   public OptionDefinitionsJava(Vector options) {
      // The caller's Vector is kept, not copied, so addOption appends to it.
      this.options = options;
   }

   /**
    * Add a new option 
    *
    * @param option The <code>OptionDefinitionJava</code> to be added to the 
    * definition.
    */
   public void addOption(OptionDefinitionJava option) {
      if (options == null) {
         options = new Vector();
      }
      options.addElement(option);
   }

   /**
    * Get the options for this definition
    *
    * @return The options for this definition
    */
   public Vector getOptions() {
      return options;
   }

   /**
    * Convert the object to a pseudo "persistable" String
    *
    * @return The string representation of this object
    */
   public String toString() {
      // Writes a header line, then one CRLF-terminated line per option. With no options, only the
      // header is produced.
      StringBuffer buf = new StringBuffer("OptionDefinitionsJava\r\n");
      Vector options = getOptions();
      for (int i = 0; options != null && i < options.size(); i++) {
         OptionDefinitionJava option = (OptionDefinitionJava)options.elementAt(i);
         buf.append(option.toString());
         buf.append("\r\n");
      }
      return buf.toString();
   }
}
