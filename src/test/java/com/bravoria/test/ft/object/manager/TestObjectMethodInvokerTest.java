package com.bravoria.test.ft.object.manager;

import static org.junit.Assert.*;

import com.bravoria.test.ft.AmbiguousRecognitionException;
import com.bravoria.test.ft.ObjectNotFoundException;
import com.bravoria.test.ft.TargetGoneException;
import com.bravoria.test.ft.SubitemNotFoundException;
import com.bravoria.test.ft.object.interfaces.GuiTestObject;
import com.bravoria.test.ft.object.interfaces.RootTestObject;
import com.bravoria.test.ft.object.interfaces.TestObject;
import com.bravoria.test.ft.object.map.SpyMappedTestObject;
import com.bravoria.test.ft.script.Anchor;
import com.bravoria.test.ft.script.IObjectManagerEventListener;
import com.bravoria.test.ft.script.ITestObjectMethodState;
import com.bravoria.test.ft.script.Property;
import com.bravoria.test.ft.util.OptionManager;
import com.bravoria.test.ft.vp.IFtVerificationPoint;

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
 * until the find timeout, ambiguity, weak matches, objects that are gone, finds by properties.
 */
public class TestObjectMethodInvokerTest
{
    private JFrame frame;
    private JButton ok;
    private JRadioButton radio = new JRadioButton("Express");
    private SpyMappedTestObject frameMto;

    @Before
    public void setUp() throws Exception
    {
        OptionManager.set("rt.time.maximum_find_object_time", Double.valueOf(1.0));
        OptionManager.set("rt.time.find_object_delay_between_retries", Double.valueOf(0.2));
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
        while (!ok.isShowing())
            Thread.sleep(50);
        frameMto = mto(null, "javax.swing.JFrame", "title", "Object test", 100);
    }

    @After
    public void tearDown() throws Exception
    {
        ObjectManagerInternal.setEventListener(null);
        OptionManager.resetAll();
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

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
        assertEquals(1, frameTo.find(cancel, true).length);
        // the content pane is Swing's own, not mappable
        Anchor panel = new Anchor(false, new Property[] { new Property(".class", "javax.swing.JPanel") });
        assertEquals(0, frameTo.find(panel, true).length);
        assertEquals(1, frameTo.find(panel, false).length);
        assertEquals("OK", frameTo.findAndInvokeProxy(new Anchor(false, new Property[] { new Property("name", "ok") }), "getProperty",
            null, new Object[] { "text" }, true));
        java.awt.Point center = new GuiTestObject(found[0]).getScreenPoint();
        assertEquals("Drop order", RootTestObject.getRootTestObject().objectAtPoint(center).getProperty("text"));
        assertTrue(RootTestObject.getRootTestObject().getTopWindows().length >= 1);
        // clickRadio looks for the property and the role RadioButton
        frameTo.clickRadio(new Anchor(false, new Property[] { new Property("text", "Express") }));
        assertTrue(radio.isSelected());
        try
        {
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
        GuiTestObject missing = new GuiTestObject(mto(frameMto, "javax.swing.JCheckBox", "text", "Never", 100));
        assertFalse(missing.exists());
        long t = System.currentTimeMillis();
        try
        {
            missing.waitForExistence(1, 0.2);
            fail();
        }
        catch (ObjectNotFoundException e)
        {
            assertTrue(System.currentTimeMillis() - t >= 900);
        }
    }

    @Test
    public void ambiguousAndWeakMatch() throws Exception
    {
        // both buttons match a button without text or name equally well
        try
        {
            new GuiTestObject(mto(frameMto, "javax.swing.JButton", null, null, 0)).getProperty("text");
            fail();
        }
        catch (AmbiguousRecognitionException e)
        {
        }
        // "OK!" misses the text (weight 20 gives 2000): found, with a warning above the warning threshold
        OptionManager.set("rt.recognition_threshold_warning", Integer.valueOf(1000));
        final int[] warned = { -1 };
        ObjectManagerInternal.setEventListener(new Listener() {
            public void onRecognitionWarning(ITestObjectMethodState s, TestObject found, int score)
            {
                warned[0] = score;
            }
        });
        SpyMappedTestObject weak = mto(frameMto, "javax.swing.JButton", "text", "OK!", 20);
        weak.setProperty("name", "ok", 100);
        assertEquals("OK", new GuiTestObject(weak).getProperty("text"));
        assertEquals(2000, warned[0]);
        // above rt.recognition_threshold it is taken only on the last chance, after the find timeout
        OptionManager.set("rt.recognition_threshold", Integer.valueOf(1000));
        long t = System.currentTimeMillis();
        assertEquals("OK", new GuiTestObject(weak).getProperty("text"));
        assertTrue(System.currentTimeMillis() - t >= 900);
        OptionManager.set("rt.recognition_threshold_lastchance", Integer.valueOf(1500));
        assertFalse(new GuiTestObject(weak).exists());
    }

    @Test
    public void targetGone() throws Exception
    {
        TestObject bound = new GuiTestObject(mto(frameMto, "javax.swing.JButton", "text", "OK", 100)).find();
        assertTrue(bound.getObjectReference().isBound());
        // a mapped object anchored to a bound one is searched below it only
        TestObject boundFrame = new GuiTestObject(frameMto).find();
        assertEquals("OK", new GuiTestObject(mto(null, "javax.swing.JButton", "name", "ok", 100), boundFrame).getProperty("text"));
        SwingUtilities.invokeAndWait(() -> frame.dispose());
        try
        {
            bound.getProperty("text");
            fail();
        }
        catch (TargetGoneException e)
        {
        }
        assertFalse(bound.exists());
    }

    private static class Listener implements IObjectManagerEventListener
    {
        public void onAmbiguousRecognition(ITestObjectMethodState s, TestObject[] choices, int[] scores) {}
        public void onObjectNotFound(ITestObjectMethodState s) {}
        public void onRecognitionWarning(ITestObjectMethodState s, TestObject found, int score) {}
        public void onSubitemNotFound(ITestObjectMethodState s, TestObject found, String d) {}
        public void onTestObjectMethodException(ITestObjectMethodState s, TestObject t) {}
        public void onVpFailure(IFtVerificationPoint vp) {}
    }
}
