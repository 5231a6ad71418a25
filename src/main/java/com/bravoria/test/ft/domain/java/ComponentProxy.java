/*
 * Carries out test-object requests against one live AWT/Swing component. Property queries go
 * through JavaDomain helpers, geometry comes from the component's screen location, and mouse and
 * keyboard input is driven by one java.awt.Robot that all proxies share. Nearly every method first
 * calls comp(), so a disposed component fails at once. Mouse requests all go through the private
 * mouse helper, which converts points to screen coordinates, holds modifier keys while it presses,
 * and waits for the event queue to go idle before returning. Scrolling runs on the Swing event
 * thread.
 */
package com.bravoria.test.ft.domain.java;

import com.bravoria.test.ft.TargetGoneException;
import com.bravoria.test.ft.UnableToPerformActionException;
import com.bravoria.test.ft.object.interfaces.GuiTestObject;
import com.bravoria.test.ft.object.interfaces.TestObject;
import com.bravoria.test.ft.object.manager.FindPropertySet;
import com.bravoria.test.ft.script.MouseModifiers;
import com.bravoria.test.ft.script.ScriptCommandFlags;
import com.bravoria.test.ft.sys.Transaction;
import com.bravoria.test.ft.sys.graphical.Keyboard;
import com.bravoria.test.ft.sys.graphical.TopLevelWindow;
import com.bravoria.test.ft.util.Message;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * The proxy of one AWT/Swing component, registered in the test context of the application.
 * Its public methods are what test objects call on the proxy (message type 3); getObject()
 * gives the component itself for calls on the object (type 4). Points given to the mouse
 * methods are relative to the component unless the name says "screen"; no point means the
 * center. A component that is no longer displayable is gone: every call throws
 * TargetGoneException.
 */
public class ComponentProxy
{
    /**
     * Created lazily by getRobot and shared by every proxy; creation is synchronized, so only one
     * instance is made.
     */
    private static Robot robot = null;

    private Component component;
    Long id;

    ComponentProxy(Component component)
    {
        this.component = component;
    }

    Component comp()
    {
        // isDisplayable turns false once the component loses its native peer, for example after
        // its window is disposed. This check is where TargetGoneException is raised for the whole
        // class.
        if (!component.isDisplayable())
            throw new TargetGoneException(Message.fmt("javadomain.targetgone", component.getClass().getName()));
        return component;
    }

    public Object getObject()
    {
        return comp();
    }

    public void ping()
    {
        comp();
    }

    /** A new bound test object for this component. */
    public GuiTestObject getProxy()
    {
        return JavaDomain.bind(comp());
    }

    /** Registrations last until ObjectManager.unregisterAll, so the test object stays usable. */
    public void unregister()
    {
    }

    public long getProcessId()
    {
        // The pid of the JVM running this code, taken from ProcessHandle.
        return ProcessHandle.current().pid();
    }

    public ScriptCommandFlags getScriptCommandFlags()
    {
        return new ScriptCommandFlags(0);
    }

    // ---- properties ----

    public Hashtable getRecognitionProperties()
    {
        return JavaDomain.recognitionProperties(comp());
    }

    public Object getProperty(String name)
    {
        return JavaDomain.propertyValue(comp(), name);
    }

    public String getDescriptiveName()
    {
        // comp() checks liveness once here; the later lookups use the field directly. text is
        // preferred, then title, then the component name; when all three are null only the simple
        // class name is returned.
        Object text = JavaDomain.propertyValue(comp(), "text");
        if (text == null)
            text = JavaDomain.propertyValue(component, "title");
        if (text == null)
            text = component.getName();
        return (text != null ? text + ": " : "") + component.getClass().getSimpleName();
    }

    public String getRole()
    {
        return JavaDomain.role(comp());
    }

    public boolean isShowing()
    {
        return comp().isShowing();
    }

    public boolean isEnabled()
    {
        return comp().isEnabled();
    }

    public boolean isOpaque()
    {
        return comp().isOpaque();
    }

    public boolean hasFocus()
    {
        return comp().hasFocus();
    }

    public boolean canTakeVP()
    {
        // A verification point is allowed only while the component is on screen.
        return comp().isShowing();
    }

    /** The objects below this one that have all the properties. */
    public TestObject[] find(FindPropertySet set, boolean mappableOnly)
    {
        Vector comps = new Vector();
        JavaDomain.descendants(comp(), comps, set.isChildrenOnly());
        return JavaDomain.bind(JavaDomain.filter(comps, set, mappableOnly));
    }

    // ---- geometry ----

    public Rectangle getScreenRectangle()
    {
        Component c = comp();
        // getLocationOnScreen throws IllegalComponentStateException for a component that is not
        // showing, so null is returned before that call.
        if (!c.isShowing())
            return null;
        return new Rectangle(c.getLocationOnScreen(), c.getSize());
    }

    /** The part of the component not hidden by scrolling or its parents, in screen coordinates. */
    public Rectangle getClippedScreenRectangle()
    {
        Component c = comp();
        if (!c.isShowing())
            return null;
        // getVisibleRect is in component coordinates and excludes what ancestors clip; translating
        // it by the screen location converts it, so (0,20,100,30) at screen (300,400) becomes
        // (300,420,100,30).
        Rectangle r = c instanceof JComponent ? ((JComponent)c).getVisibleRect() : new Rectangle(c.getSize());
        Point p = c.getLocationOnScreen();
        r.translate(p.x, p.y);
        return r;
    }

    public Point getScreenPoint()
    {
        return getScreenPoint(null);
    }

    public Point getScreenPoint(Point pt)
    {
        Component c = comp();
        // pt is copied because convertPointToScreen changes its argument in place; with no pt the
        // center is used, so a 101x40 component gives (50,20) through integer division.
        Point p = pt != null ? new Point(pt) : new Point(c.getWidth() / 2, c.getHeight() / 2);
        SwingUtilities.convertPointToScreen(p, c);
        return p;
    }

    /** The top-level window the component is in (the component itself when it is a window). */
    public TopLevelWindow getWindow()
    {
        Component c = comp();
        return new TopLevelWindow(c instanceof Window ? (Window)c : SwingUtilities.getWindowAncestor(c));
    }

    public boolean isPointInObject(Point screenPt)
    {
        Rectangle r = getScreenRectangle();
        // False when the component is not showing, since getScreenRectangle then returns null.
        return r != null && r.contains(screenPt);
    }

    /** The deepest component at the point (relative to this one), or null. */
    public GuiTestObject getChildAtPoint(Point pt)
    {
        // getDeepestComponentAt returns the component itself when no child covers the point, and
        // that case is reported as null rather than binding this component again.
        Component child = SwingUtilities.getDeepestComponentAt(comp(), pt.x, pt.y);
        return child != null && child != component ? JavaDomain.bind(child) : null;
    }

    public boolean ensureObjectIsVisible()
    {
        // A component that is not a JComponent is not scrolled, so the result is just whether it
        // is showing. Otherwise the scroll has finished before isShowing is read, because
        // onEventThread waits for it.
        scrollIntoView();
        return component.isShowing();
    }

    public void scrollIntoView()
    {
        final Component c = comp();
        if (c instanceof JComponent)
            onEventThread(new Runnable() {
                public void run()
                {
                    ((JComponent)c).scrollRectToVisible(new Rectangle(c.getSize()));
                }
            });
    }

    // ---- mouse ----

    public void click() { mouse(1, null, null, null, false); }
    public void click(MouseModifiers m) { mouse(1, m, null, null, false); }
    public void click(Point pt) { mouse(1, null, pt, null, false); }
    public void click(MouseModifiers m, Point pt) { mouse(1, m, pt, null, false); }
    public void doubleClick() { mouse(2, null, null, null, false); }
    public void doubleClick(MouseModifiers m) { mouse(2, m, null, null, false); }
    public void doubleClick(Point pt) { mouse(2, null, pt, null, false); }
    public void doubleClick(MouseModifiers m, Point pt) { mouse(2, m, pt, null, false); }
    public void nClick(int n, MouseModifiers m, Point pt) { mouse(n, m, pt, null, false); }
    /**
     * The target is relative to the component, so both the press and the release land on its
     * center.
     */
    public void drag() { mouse(0, null, null, new Point(component.getWidth() / 2, component.getHeight() / 2), false); }
    public void drag(MouseModifiers m) { mouse(0, m, null, new Point(component.getWidth() / 2, component.getHeight() / 2), false); }
    public void drag(Point from, Point to) { mouse(0, null, from, to, false); }
    public void drag(MouseModifiers m, Point from, Point to) { mouse(0, m, from, to, false); }
    /**
     * n clicks then a drag means n-1 plain clicks followed by the press that starts the drag; n=2
     * gives one click, then press, move and release.
     */
    public void nClickDrag(int n, MouseModifiers m, Point from, Point to) { mouse(n - 1, m, from, to, false); }
    /**
     * The target here is already in screen coordinates, so mouse skips its conversion.
     */
    public void dragToScreenPoint(Point screenTo) { mouse(0, null, null, screenTo, true); }
    public void dragToScreenPoint(Point from, Point screenTo) { mouse(0, null, from, screenTo, true); }
    public void dragToScreenPoint(MouseModifiers m, Point from, Point screenTo) { mouse(0, m, from, screenTo, true); }
    public void nClickDragToScreenPoint(int n, MouseModifiers m, Point from, Point screenTo) { mouse(n - 1, m, from, screenTo, true); }

    public void mouseMove(Point screenPt)
    {
        mouseMove(null, screenPt);
    }

    public void mouseMove(MouseModifiers m, Point screenPt)
    {
        comp();
        // Modifiers are held only around the move and released before the wait; the point is
        // already in screen coordinates, so comp() above serves only as the liveness check.
        Keyboard.setModifierKeys(m != null ? m.getKeys() : 0);
        getRobot().mouseMove(screenPt.x, screenPt.y);
        Keyboard.setModifierKeys(0);
        getRobot().waitForIdle();
    }

    public void hover() { hover(1.0, null); }
    public void hover(double seconds) { hover(seconds, null); }
    public void hover(Point pt) { hover(1.0, pt); }

    public void hover(double seconds, Point pt)
    {
        // getScreenPoint also runs the liveness check. The cast truncates the pause to whole
        // milliseconds, so 1.5 seconds gives 1500 ms.
        Point p = getScreenPoint(pt);
        getRobot().mouseMove(p.x, p.y);
        Transaction.sleep((int)(seconds * 1000));
    }

    /**
     * Clicks n times at the point; then, when a target is given, presses there, moves to the
     * target and releases. Modifier keys are held throughout.
     */
    private void mouse(int clicks, MouseModifiers m, Point at, Point to, boolean toIsScreen)
    {
        Point p = getScreenPoint(at);
        // With no modifiers the left button is used; otherwise m.getButtons supplies the mask.
        int buttons = m != null ? m.getButtons() : InputEvent.BUTTON1_DOWN_MASK;
        Robot r = getRobot();
        Keyboard.setModifierKeys(m != null ? m.getKeys() : 0);
        try
        {
            r.mouseMove(p.x, p.y);
            // clicks is 0 for a plain drag. The press and release pairs run back to back,
            // separated only by the Robot's auto delay.
            for (int i = 0; i < clicks; i++)
            {
                r.mousePress(buttons);
                r.mouseRelease(buttons);
            }
            if (to != null)
            {
                // The pointer passes the midpoint before the target, so at least one intermediate
                // motion occurs while the button is held; from (100,100) to (200,160) it passes
                // (150,130).
                Point q = toIsScreen ? to : getScreenPoint(to);
                r.mousePress(buttons);
                r.mouseMove((p.x + q.x) / 2, (p.y + q.y) / 2);
                r.mouseMove(q.x, q.y);
                r.mouseRelease(buttons);
            }
        }
        finally
        {
            // Released in finally so modifier keys are not left held down when a Robot call
            // throws.
            Keyboard.setModifierKeys(0);
        }
        // Waits only after the keys are up, so the generated input has been processed before the
        // caller goes on.
        r.waitForIdle();
    }

    // ---- keyboard ----

    public void inputKeys(String keys)
    {
        focus();
        Keyboard.inputKeys(keys);
    }

    public void inputChars(String chars)
    {
        focus();
        Keyboard.inputChars(chars);
    }

    private void focus()
    {
        // Clicks the center only when the component lacks focus, so an already focused component
        // gets no extra click before typing.
        if (!comp().hasFocus())
            click();
    }

    private static synchronized Robot getRobot()
    {
        if (robot == null)
        {
            try
            {
                robot = new Robot();
                // Every Robot event, including each press and release in mouse, is followed by a
                // 10 ms pause.
                robot.setAutoDelay(10);
            }
            catch (AWTException e)
            {
                // The AWTException, for example in a headless environment, becomes the unchecked
                // UnableToPerformActionException; robot stays null, so a later call tries to
                // create it again.
                throw new UnableToPerformActionException(e.toString());
            }
        }
        return robot;
    }

    private static void onEventThread(Runnable r)
    {
        // invokeAndWait throws an Error when called on the event dispatch thread, so there the
        // task runs directly.
        if (SwingUtilities.isEventDispatchThread())
            r.run();
        else
            try
            {
                // Interruption, or an exception thrown by the task, is reported as
                // UnableToPerformActionException.
                SwingUtilities.invokeAndWait(r);
            }
            catch (Exception e)
            {
                throw new UnableToPerformActionException(e.toString());
            }
    }
}
