package com.bravoria.test.ft.object.interfaces;

import static org.junit.Assert.*;

import com.bravoria.test.ft.AmbiguousRecognitionException;
import com.bravoria.test.ft.ObjectNotFoundException;
import com.bravoria.test.ft.TargetGoneException;
import com.bravoria.test.ft.object.manager.ObjectManager;
import com.bravoria.test.ft.object.manager.ObjectManagerInternal;
import com.bravoria.test.ft.object.map.SpyMappedTestObject;
import com.bravoria.test.ft.script.Anchor;
import com.bravoria.test.ft.script.IObjectManagerEventListener;
import com.bravoria.test.ft.script.ITestObjectMethodState;
import com.bravoria.test.ft.script.Property;
import com.bravoria.test.ft.util.OptionManager;
import com.bravoria.test.ft.vp.IFtVerificationPoint;

import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A small Swing frame in this JVM, found and driven through mapped test objects as a script does.
 */
public class GuiTestObjectTest
{
    private JFrame frame;
    private JButton ok;
    private JTextField field;
    private AtomicInteger clicks = new AtomicInteger();
    private SpyMappedTestObject frameMto;

    @Before
    public void setUp() throws Exception
    {
        OptionManager.set("rt.time.maximum_find_object_time", Double.valueOf(1.0));
        OptionManager.set("rt.time.find_object_delay_between_retries", Double.valueOf(0.2));
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame("Object test");
            frame.getContentPane().setLayout(new FlowLayout());
            field = new JTextField(10);
            field.setName("field");
            ok = new JButton("OK");
            ok.setName("ok");
            ok.addActionListener(e -> clicks.incrementAndGet());
            frame.getContentPane().add(field);
            frame.getContentPane().add(ok);
            frame.getContentPane().add(new JButton("Cancel"));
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
    public void findTypeAndClick() throws Exception
    {
        GuiTestObject button = new GuiTestObject(mto(frameMto, "javax.swing.JButton", "text", "OK", 100));
        TestObject text = new GuiTestObject(mto(frameMto, "javax.swing.JTextField", "name", "field", 100));
        ObjectManager.findObjectAndInvoke(true, text, "inputChars", null, new Object[] { "Hello 42" });
        button.click();
        assertEquals("Hello 42", field.getText());
        assertEquals(1, clicks.get());
    }

    @Test
    public void propertiesExistenceAndPicture()
    {
        GuiTestObject button = new GuiTestObject(mto(frameMto, "javax.swing.JButton", "name", "ok", 100));
        assertEquals("OK", button.getProperty("text"));
        assertEquals("javax.swing.JButton", button.getRecognitionProperties().get(".class"));
        assertTrue(button.exists());
        button.waitForExistence(1, 0.2);
        BufferedImage img = button.getScreenSnapshot();
        Rectangle r = button.getScreenRectangle();
        assertEquals(r.width, img.getWidth());
        assertEquals(r.height, img.getHeight());
        TestObject[] found = RootTestObject.getRootTestObject().find(new Anchor(false, new Property[] { new Property("text", "Cancel") }), true);
        assertEquals(1, found.length);
        assertEquals("Cancel", found[0].getProperty("text"));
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
    public void ambiguousAndWarning() throws Exception
    {
        // both buttons match a button without text or name equally well
        try
        {
            new GuiTestObject(mto(frameMto, "javax.swing.JButton", null, null, 0)).click();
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
        new GuiTestObject(weak).click();
        assertEquals(2000, warned[0]);
        assertEquals(1, clicks.get());
    }

    @Test
    public void targetGone() throws Exception
    {
        TestObject bound = new GuiTestObject(mto(frameMto, "javax.swing.JButton", "text", "OK", 100)).find();
        assertTrue(bound.getObjectReference().isBound());
        SwingUtilities.invokeAndWait(() -> frame.dispose());
        try
        {
            new GuiTestObject(bound).click();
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
