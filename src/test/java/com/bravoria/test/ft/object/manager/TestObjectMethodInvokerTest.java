/*
 * Drives the recognition layer against a real Swing frame built in the same JVM. Before each test
 * the find timeouts are shortened, a frame holding a text field, two buttons and a radio button is
 * shown, and that frame is mapped by its title. Searches start either from the root or from the
 * mapped frame, and the Anchor flag and the boolean second argument of find together decide how
 * deep they reach. OptionManager settings apply to the whole process, so tearDown resets them and
 * disposes the frame after every test.
 */
package com.bravoria.test.ft.object.manager;

import static org.junit.Assert.*;

import com.bravoria.test.ft.ObjectNotFoundException;
import com.bravoria.test.ft.SubitemNotFoundException;
import com.bravoria.test.ft.object.interfaces.GuiTestObject;
import com.bravoria.test.ft.object.interfaces.RootTestObject;
import com.bravoria.test.ft.object.interfaces.TestObject;
import com.bravoria.test.ft.object.map.SpyMappedTestObject;
import com.bravoria.test.ft.script.Anchor;
import com.bravoria.test.ft.script.Property;
import com.bravoria.test.ft.util.OptionManager;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The recognition rules behind every test object call, on a small Swing frame in this JVM: retry
 * until the find timeout, finds by properties.
 */
public class TestObjectMethodInvokerTest
{
    private JFrame frame;
    private JButton ok;
    /**
     * This button is kept in a field so that findByProperties can read its selection state after
     * clickRadio.
     */
    private JRadioButton radio = new JRadioButton("Express");
    private SpyMappedTestObject frameMto;

    @Before
    public void setUp() throws Exception
    {
        // Find retries stop after one second, with 0.2 seconds between tries, which keeps the
        // failing searches in notFound short.
        OptionManager.set("rt.time.maximum_find_object_time", Double.valueOf(1.0));
        OptionManager.set("rt.time.find_object_delay_between_retries", Double.valueOf(0.2));
        // The components are built and shown on the event dispatch thread, and invokeAndWait
        // blocks until that is done, so the fields are set before they are used.
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame("Object test");
            frame.getContentPane().setLayout(new FlowLayout());
            ok = new JButton("OK");
            ok.setName("ok");
            frame.getContentPane().add(new JTextField(10));
            frame.getContentPane().add(ok);
            frame.getContentPane().add(new JButton("Drop order"));
            frame.getContentPane().add(radio);
            frame.setBounds(40, 40, 400, 120);
            frame.setVisible(true);
        });
        // Showing the frame does not yet put the button on screen, so this polls every 50 ms until
        // it is showing, before any screen point or find depends on it.
        while (!ok.isShowing())
            Thread.sleep(50);
        // The frame is mapped with no parent, by its title at full weight; the missing check box
        // in notFound hangs from it.
        frameMto = mto(null, "javax.swing.JFrame", "title", "Object test", 100);
    }

    @After
    public void tearDown() throws Exception
    {
        OptionManager.resetAll();
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    /**
     * Records the class twice, as the class name and as the .class property at weight 100, plus
     * one optional extra property. The script name is prop_value, for example "text_Never" for the
     * missing check box.
     */
    private static SpyMappedTestObject mto(SpyMappedTestObject parent, String cls, String prop, Object value, int weight)
    {
        SpyMappedTestObject m = new SpyMappedTestObject();
        m.setDomainName("Java");
        m.setClassName(cls);
        m.setProperty(".class", cls, 100);
        if (prop != null)
            m.setProperty(prop, value, weight);
        m.setParent(parent);
        m.setNameInScript(prop + "_" + value);
        return m;
    }

    @Test
    public void findByProperties()
    {
        Anchor cancel = new Anchor(false, new Property[] { new Property("text", "Drop order") });
        TestObject[] found = RootTestObject.getRootTestObject().find(cancel, true);
        assertEquals(1, found.length);
        assertEquals("Drop order", found[0].getProperty("text"));
        GuiTestObject frameTo = new GuiTestObject(frameMto);
        // the buttons are not children of the frame but of its content pane
        assertEquals(0, frameTo.find(new Anchor(true, new Property[] { new Property("text", "Drop order") }), false).length);
        // With the Anchor flag false, the same search from the frame reaches the button through
        // the content pane.
        assertEquals(1, frameTo.find(cancel, true).length);
        // the content pane is Swing's own, not mappable
        Anchor panel = new Anchor(false, new Property[] { new Property(".class", "javax.swing.JPanel") });
        assertEquals(0, frameTo.find(panel, true).length);
        // The content pane is found only when find's second argument is false, so true leaves out
        // objects that cannot be mapped.
        assertEquals(1, frameTo.find(panel, false).length);
        // Finds the button named "ok" and calls getProperty("text") on its proxy in one step, so
        // the result is its label "OK".
        assertEquals("OK", frameTo.findAndInvokeProxy(new Anchor(false, new Property[] { new Property("name", "ok") }), "getProperty",
            null, new Object[] { "text" }, true));
        // The found button's screen point is passed back to objectAtPoint, which must resolve to
        // the same button by its text.
        java.awt.Point center = new GuiTestObject(found[0]).getScreenPoint();
        assertEquals("Drop order", RootTestObject.getRootTestObject().objectAtPoint(center).getProperty("text"));
        assertTrue(RootTestObject.getRootTestObject().getTopWindows().length >= 1);
        // clickRadio looks for the property and the role RadioButton
        frameTo.clickRadio(new Anchor(false, new Property[] { new Property("text", "Express") }));
        assertTrue(radio.isSelected());
        try
        {
            // "OK" labels a push button, not a radio button, so nothing matches both the property
            // and the role, and a SubitemNotFoundException is expected.
            frameTo.clickRadio(new Anchor(false, new Property[] { new Property("text", "OK") }));
            fail();
        }
        catch (SubitemNotFoundException e)
        {
        }
    }

    @Test
    public void notFound()
    {
        // A check box that the frame does not contain, mapped under the frame.
        GuiTestObject missing = new GuiTestObject(mto(frameMto, "javax.swing.JCheckBox", "text", "Never", 100));
        assertFalse(missing.exists());
        long t = System.currentTimeMillis();
        try
        {
            // Waits up to 1 second, retrying every 0.2 seconds; requiring at least 900 ms elapsed
            // shows that the wait ran until the timeout.
            missing.waitForExistence(1, 0.2);
            fail();
        }
        catch (ObjectNotFoundException e)
        {
            assertTrue(System.currentTimeMillis() - t >= 900);
        }
    }
}
