/*
 * Wraps a GUI test object so that queries and mouse actions are forwarded to its proxy through
 * invokeProxy, which takes a proxy method name, an optional signature string and an argument
 * array. Query methods for visibility, focus and geometry call invokeProxy directly and cast or
 * unbox the result. Every mouse action instead goes through invokeProxyWithGuiDelay, which runs
 * the script's simplified-action hooks, waits the GUI delay, calls the proxy and, when enabled,
 * writes a GUI action log entry. Image capture takes its bounds from getVisibleArea and can save
 * the picture as a JPEG, while getScreenSnapshot hands the capture to the root test object.
 */
package com.bravoria.test.ft.object.interfaces;

import com.ibm.rational.test.ft.extensions.ISimplifiedTestScriptAction;
import com.bravoria.test.ft.UnableToPerformActionException;
import com.bravoria.test.ft.UnsupportedSubitemException;
import com.bravoria.test.ft.application.rational_ft_impl;
import com.bravoria.test.ft.object.TestObjectReference;
import com.bravoria.test.ft.object.manager.ObjectManager;
import com.bravoria.test.ft.object.map.SpyMappedTestObject;
import com.bravoria.test.ft.script.Anchor;
import com.bravoria.test.ft.script.MouseModifiers;
import com.bravoria.test.ft.script.Property;
import com.bravoria.test.ft.script.RationalTestScript;
import com.bravoria.test.ft.script.Subitem;
import com.bravoria.test.ft.services.BaseLog;
import com.bravoria.test.ft.services.ILog;
import com.bravoria.test.ft.services.ILogMessage;
import com.bravoria.test.ft.sys.graphical.LeadImage;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * <code>GuiTestObject</code> represents a 
 * <b>GUI</b> test object, which is a test object belonging to a <b>GUI</b> application-domain. 
 * 
 * <b>GuiTestObject</b> implements methods that perform mouse actions and also
 * implements methods for taking a snapshot of the object on the screen.
 */	

public class GuiTestObject extends ClientTestObject implements IGraphical
{
    /**
     * A single static debug channel shared by all instances; caught image and logging failures in
     * this class are reported through it at debug level.
     */
    private static FtDebug debug = new FtDebug("GuiTestObject");

    /**
     * GuiTestObject constructor
     * @param ref mapped test object
     */
    public GuiTestObject(SpyMappedTestObject ref)
    {
        super(ref);
    }
    
    public GuiTestObject(SpyMappedTestObject ref, TestObject parent)
    {
        super(ref, parent);
    }
    
    public GuiTestObject(SpyMappedTestObject ref, TestObject parent, long flags)
    {
        super(ref, parent, flags);
    }
    
    public GuiTestObject(TestObjectReference ref)
    {
        super(ref);
    }
    
    public GuiTestObject(TestObject testObject)
    {
        super(testObject);
    }
    
    public GuiTestObject()
    {
       super();
    }
    
    public boolean isShowing()
    {
        // The proxy result is cast to Boolean and unboxed, so a null answer from the proxy raises
        // a NullPointerException in the caller; isEnabled, isOpaque and hasFocus follow the same
        // pattern.
        return ((Boolean)invokeProxy("isShowing")).booleanValue();
    }
    
    public boolean isEnabled()
    {
        return ((Boolean)invokeProxy("isEnabled")).booleanValue();
    }   

    public boolean isOpaque()
    {
        return ((Boolean)invokeProxy("isOpaque")).booleanValue();
    }   

    public Object getChildAtPoint(Point pt)
    {
        // The point goes in as the only element of the argument array, matching the single Point
        // entry in the signature string.
        return (GuiTestObject)invokeProxy("getChildAtPoint", "(L.Point;)", new Object[] { pt });
    }

    public boolean hasFocus()
    {
        return ((Boolean)invokeProxy("hasFocus")).booleanValue();
    }

    public boolean isPointInObject(Point pt)
    {
        Object[] objs = { pt };
        return ((Boolean)invokeProxy("isPointInObject", "(L.Point;)", objs)).booleanValue();
    }
    
    public BufferedImage getImage(String logFileName)
    {
        // Starts empty and takes the visible area's bounds below; if getVisibleArea returns null,
        // setBounds throws, the exception is caught and null is returned.
        Rectangle rect = new Rectangle(0,0,0,0);
        BufferedImage image = null;
        // A false result is only logged, and the capture still goes ahead with whatever area is
        // currently visible.
        if(!ensureObjectIsVisible())
            debug.debug("getImage() : ensureVisible returned false"); 

        try
        {
			rect.setBounds(getVisibleArea());
			image = getImage(rect, logFileName);
        }
        catch(Exception ex)
        {
	    debug.stackTrace("Exception in getImage", ex, FtDebug.DEBUG_LEVEL);
        }
        return image;
    }
    
    public BufferedImage getImage(Rectangle r, String logFileName)
    {
        if(r == null)
        {
            debug.debug("TestObject.getImage(Rectangle) : Error!! Rectangle is null!!");
            return null;
        }
        debug.debug("TestObject.getImage : rectangle is " + r);
		// Capture happens whatever the file name is; the name only decides below whether the image
		// is also saved.
		BufferedImage image = LeadImage.capture(r, logFileName);
        
        File imgFile = null;
        // A null or empty name means no file is written, e.g. getImage(r, null) just returns the
        // captured image.
        if(logFileName != null && !logFileName.equals(""))
            imgFile = new File(logFileName);
        
        if(image != null && imgFile != null)
        {
            try 
			{
            	// A write failure is only traced, so the caller still receives the captured image.
            	ImageIO.write(image, "jpeg", imgFile);
			}
			catch (IOException ex) 
			{
				debug.stackTrace("Exception saving the image to File", ex, FtDebug.DEBUG_LEVEL);
			}
        }
        return image;
    }

    public Rectangle getVisibleArea()
    {
        Rectangle rect = (Rectangle) invokeProxy("getClippedScreenRectangle");
        // isEmpty is true when width or height is not positive, e.g. a clipped rectangle of width
        // 0 and height 40 makes this fall back to the full, unclipped screen rectangle.
        if(rect == null || rect.isEmpty())
        {
            debug.debug("Clipped rect is not valid, call getScreenRect");
	        rect = (Rectangle) invokeProxy("getScreenRectangle");
		}
		return rect;
    }

    public Rectangle getScreenRectangle()
    {
      return (Rectangle)invokeProxy("getScreenRectangle");
    }

    public Rectangle getClippedScreenRectangle()
    {
      return (Rectangle)invokeProxy("getClippedScreenRectangle");
    }

    public Point getScreenPoint()
    {
        return (Point)invokeProxy("getScreenPoint");
    }

    public Point getScreenPoint(Point pt)
    {
        Object[] objs = { pt };
        return (Point)invokeProxy("getScreenPoint", "(L.Point;)", objs);
    }
    
    protected Object invokeProxyWithGuiDelay(String methodName, String methodSignature, Object[] args)
    {
        // The pre-action hook runs before the delay and the proxy call, and the post-action hook
        // runs in the finally block, so both fire even when the action throws.
        ISimplifiedTestScriptAction sa  = RationalTestScript.getTopScript().getSimplifiedAction();
        if(sa != null)
        {
            sa.processPreAction(this);
        }
        // Every mouse action of this class passes through here, so each one waits this pause
        // before reaching the proxy.
        ObjectManager.delayBeforeGuiAction();
        
        boolean isLogGuiActionEnabled = false;
        // Logging is decided per method name; log is non-null whenever isLogGuiActionEnabled is
        // true, which the finally block relies on.
        ILog log = rational_ft_impl.getLog();
        if(log != null)
            isLogGuiActionEnabled = log.isLogGuiActionEnabled(methodName);
        
        String testObjectRole = null;
        String nameInScript = null;
        
        // The result code stays RESULT_PASS when the proxy call returns normally and becomes
        // RESULT_FAIL only when a RuntimeException escapes. That value is what the GUI action log
        // records.
        int resultCode = BaseLog.RESULT_PASS;
        
        if(isLogGuiActionEnabled)
        {
            try
            {
                // Name and role are read before the action runs; a mapped object takes them from
                // the object map, any other object asks the proxy. Any failure leaves them null
                // and is swallowed, so gathering log data cannot stop the action.
                if(isMappedObject())
                {
                    nameInScript = getNameInScript();
                    testObjectRole = (String)getPropertyFromMap("#role");
                }
                else
                {
                    nameInScript = (String)invokeProxy("getDescriptiveName");
                    testObjectRole = (String)invokeProxy("getRole");
                }
            }
            catch(Exception e)
            {}
        }
        
        try 
        {
            // The proxy result goes back to the caller, and the finally block still runs
            // afterwards to log and fire the post-action hook.
            return invokeProxy(methodName, methodSignature, args);
        }
        catch (RuntimeException re)
        {
            resultCode = BaseLog.RESULT_FAIL;
            // The same exception is rethrown after the result code is set, so the log entry
            // records a failure and the caller still sees the original exception.
            throw re;
        }
        finally 
        {
            if(isLogGuiActionEnabled)
            {
                // Defaults keep the log message complete: an empty name and a localized generic
                // role text when neither could be read.
                if(nameInScript == null)
                    nameInScript = "";
                if(testObjectRole == null)
                    testObjectRole = Message.fmt("rft.found.test.object");
                
                try
                {
                    ILogMessage message = log.createGUIActionMessage(resultCode, methodName, methodSignature, args, testObjectRole, nameInScript);                
                    log.writeGUIAction(message);
                }
                catch(Exception e)
                {
                    // A logging failure is only traced, so it never replaces the action's return
                    // value or exception.
                    debug.stackTrace("Error in logging actions", e, FtDebug.DEBUG_LEVEL);
                }
            }
            if(sa != null)
            {
                sa.processPostAction(this);
            }
        }        
    }
    
    protected Object invokeProxyWithGuiDelay(String methodName)
    {
        // Null signature and arguments select the proxy method's no-argument form.
        return invokeProxyWithGuiDelay(methodName, null, null);
    }
    
	public boolean ensureObjectIsVisible()
	{
		return ((Boolean)invokeProxy("ensureObjectIsVisible")).booleanValue();
	}
        
    public void click()
    {
        invokeProxyWithGuiDelay("click");
    }
    
    public void click(MouseModifiers modifier)
    {
        invokeProxyWithGuiDelay("click", "(L.MouseMods;)", new Object[] { modifier });
    }
    public void click(Point pt)
    {
        invokeProxyWithGuiDelay("click", "(L.Point;)", new Object[] { pt });
    }
    public void click(MouseModifiers modifier, Point pt)
    {
        // The signature lists argument types in the same order as the array, so the modifier comes
        // first and the point second; the other overloads keep this pairing.
        invokeProxyWithGuiDelay("click", "(L.MouseMods;L.Point;)", new Object[] { modifier, pt });
    }

    public void doubleClick()
    {
        invokeProxyWithGuiDelay("doubleClick");
    }
    
    public void doubleClick(MouseModifiers modifier)
    {
        invokeProxyWithGuiDelay("doubleClick", "(L.MouseMods;)", new Object[] { modifier });
    }
    public void doubleClick(Point pt)
    {
        invokeProxyWithGuiDelay("doubleClick", "(L.Point;)", new Object[] { pt });
    }
    public void doubleClick(MouseModifiers modifier, Point pt)
    {
        invokeProxyWithGuiDelay("doubleClick", "(L.MouseMods;L.Point;)", new Object[] { modifier, pt });
    }
    
    public void nClick(int n, MouseModifiers modifier, Point pt)
    {
        // n is boxed into an Integer to match the leading primitive int code in the signature,
        // e.g. nClick(3, mods, pt) sends {3, mods, pt}.
        Object[] objs = { new Integer(n), modifier, pt };
        invokeProxyWithGuiDelay("nClick", "(IL.MouseMods;L.Point;)", objs);
    }

    public void drag()
    {
        invokeProxyWithGuiDelay("drag");
    }
    
    public void drag(MouseModifiers modifier)
    {
        invokeProxyWithGuiDelay("drag", "(L.MouseMods;)", new Object[] { modifier });
    }
    public void drag(Point pt1, Point pt2)
    {
        invokeProxyWithGuiDelay("drag", "(L.Point;L.Point;)", new Object[] { pt1, pt2 });
    }
    public void drag(MouseModifiers modifier, Point pt1, Point pt2)
    {
        Object[] objs = { modifier, pt1, pt2 };
        invokeProxyWithGuiDelay("drag", "(L.MouseMods;L.Point;L.Point;)", objs);
    }
    
    public void nClickDrag(int n, MouseModifiers modifier, Point pt1, Point pt2)
    {
        // Same layout as nClick with a second point appended, so the array holds four elements in
        // signature order.
        Object[] objs = { new Integer(n), modifier, pt1, pt2 };
        invokeProxyWithGuiDelay("nClickDrag", "(IL.MouseMods;L.Point;L.Point;)", objs);
    }

    public void dragToScreenPoint(Point screenpt)
    {
        invokeProxyWithGuiDelay("dragToScreenPoint", "(L.Point;)", new Object[] { screenpt });
    }
    public void dragToScreenPoint(Point pt1, Point pt2)
    {
        invokeProxyWithGuiDelay("dragToScreenPoint", "(L.Point;L.Point;)", new Object[] { pt1, pt2 });
    }
    public void dragToScreenPoint(MouseModifiers modifier, Point pt1, Point pt2)
    {
        Object[] objs = { modifier, pt1, pt2 };
        invokeProxyWithGuiDelay("dragToScreenPoint", "(L.MouseMods;L.Point;L.Point;)", objs);
     }
    
    public void nClickDragToScreenPoint(int n, MouseModifiers modifier, Point pt1, Point pt2)
    {
        Object[] objs = { new Integer(n), modifier, pt1, pt2 };
        invokeProxyWithGuiDelay("nClickDragToScreenPoint", "(IL.MouseMods;L.Point;L.Point;)", objs);
    }

    public void mouseMove(Point screenpt)
    {
        invokeProxyWithGuiDelay("mouseMove", "(L.Point;)", new Object[] { screenpt });
    }
    public void mouseMove(MouseModifiers modifier, Point screenpt)
    {
        invokeProxyWithGuiDelay("mouseMove", "(L.MouseMods;L.Point;)", new Object[] { modifier, screenpt });
    }

    public void hover(double seconds)
    {
        // seconds is boxed into a Double to match the primitive double code in the signature, e.g.
        // hover(1.5) sends {1.5}.
        invokeProxyWithGuiDelay("hover", "(D)", new Object[] { new Double(seconds) });
    }
    public void hover(double seconds, Point pt)
    {
        Object[] objs = { new Double(seconds), pt };
        invokeProxyWithGuiDelay("hover", "(DL.Point;)", objs);
    }
    public void hover()
    {
        invokeProxyWithGuiDelay("hover");
    }
    public void hover(Point pt)
    {
        invokeProxyWithGuiDelay("hover", "(L.Point;)", new Object[] { pt });
    }
    
    public void clickRadio(Subitem childProperties) {
        
        // A null subitem is rejected up front with the same exception used for an unsupported
        // subitem type.
        if(childProperties == null){
            throw new UnsupportedSubitemException(childProperties);
        }
            
        Anchor properties = null; 
        boolean anchored = true;
        
        // Only a Property or an Anchor is accepted; an Anchor is used as given and any other
        // Subitem is rejected below.
        if((Object)childProperties instanceof Property)
        {
            // If this is just a property, turn it into an Anchor.
            properties = new Anchor(anchored , new Property[] { (Property)(Object)childProperties });
        }
        else if(childProperties instanceof Anchor){
            properties = (Anchor)childProperties;
        }
        else
            throw new UnsupportedSubitemException(childProperties);
            
        Property[] prop = properties.getProperties();
        int count = prop.length;

        // The new array is one longer than the original so the role criterion can be appended
        // last, e.g. an Anchor with two properties yields three, the third requiring the
        // RadioButton role.
        Property newProperties[] = new Property[count+1];
        for (int i=0; i<count; i++)
           newProperties[i] = prop[i];  
        newProperties[count] = new Property("#Role", "RadioButton");

        // The original anchored flag is kept, which is true for a wrapped Property, and the
        // extended Anchor is then used to find the child and click it.
        properties = new Anchor(properties.getAnchored(), newProperties);
        findAndInvokeProxy(properties, "click", null, null, true);
    } 
    
    
    public BufferedImage getScreenSnapshot(){
        //call the ROOT's getScreenSnapshot
        try
        {
            //scroll the test object into view
            invokeProxy("scrollIntoView");
        }
        catch(Exception ex)
        {
            //A failing scrollIntoView is not an error; ignore it.
        }
        // The snapshot covers only the visible, clipped part of the object. A missing or empty area
        // throws UnableToPerformActionException instead of returning an empty image.
        Rectangle visibleRectangle = getClippedScreenRectangle();
        if(visibleRectangle == null || visibleRectangle.isEmpty())
        {
            throw new UnableToPerformActionException (Message.fmt("getscreensnapshot.unabletoperformactionexception"));
        }
        // The root test object performs the capture of the clipped rectangle computed above.
        return RootTestObject.getRootTestObject().getScreenSnapshot(visibleRectangle, true);
    }
    
	public boolean canTakeVP() {
        // Like the other Boolean queries, the proxy's answer is unboxed directly.
        return ((Boolean)invokeProxy("canTakeVP")).booleanValue();
	}
}
