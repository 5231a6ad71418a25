package com.bravoria.test.ft.object.interfaces;

import com.bravoria.test.ft.object.manager.ObjectManager;
import com.bravoria.test.ft.sys.graphical.TopLevelWindow;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * The root of all test objects: the screen, with every domain of every test context below it.
 * A find from the root searches all domains.
 */
public class RootTestObject extends ClientTestObject implements IScreen
{
    private static RootTestObject root = new RootTestObject();

    private RootTestObject()
    {
    }

    public static RootTestObject getRootTestObject()
    {
        return root;
    }

    public Rectangle getScreenRectangle()
    {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
    }

    public IScreen getScreen()
    {
        return this;
    }

    public DomainTestObject[] getDomains()
    {
        return ObjectManager.getDomains();
    }

    /** The object under a screen point, from the domain whose window holds it; null when none does. */
    public GuiTestObject objectAtPoint(Point screenPt)
    {
        DomainTestObject[] domains = getDomains();
        for (int i = 0; i < domains.length; i++)
        {
            GuiTestObject to = (GuiTestObject)ObjectManager.findObjectAndInvoke(true, domains[i], "objectAtPoint",
                "(L.Point;)", new Object[] { screenPt });
            if (to != null)
                return to;
        }
        return null;
    }

    /** The showing top-level windows of all domains. */
    public IWindow[] getTopWindows()
    {
        DomainTestObject[] domains = getDomains();
        Vector v = new Vector();
        for (int i = 0; i < domains.length; i++)
        {
            java.awt.Window[] w = (java.awt.Window[])ObjectManager.findObjectAndInvoke(true, domains[i], "getWindows", null, null);
            for (int j = 0; j < w.length; j++)
                if (w[j].isShowing())
                    v.addElement(new TopLevelWindow(w[j]));
        }
        IWindow[] windows = new IWindow[v.size()];
        v.copyInto(windows);
        return windows;
    }

    /** A picture of the whole screen. */
    public BufferedImage getScreenSnapshot()
    {
        return getScreenSnapshot(getScreenRectangle(), false);
    }

    /**
     * A picture of the screen area. The area is clipped to the screen; an empty area gives null.
     */
    public BufferedImage getScreenSnapshot(Rectangle area, boolean clipToScreen)
    {
        Rectangle r = clipToScreen ? area.intersection(getScreenRectangle()) : area;
        if (r.isEmpty())
            return null;
        try
        {
            return new Robot().createScreenCapture(r);
        }
        catch (java.awt.AWTException e)
        {
            throw new com.bravoria.test.ft.UnableToPerformActionException(e.toString());
        }
    }

    public String toString()
    {
        return "Root";
    }
}
