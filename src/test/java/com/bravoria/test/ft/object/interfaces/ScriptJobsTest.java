/*
 * datastore() runs once: it creates a temp datastore, sets the log and find-time options, and
 * stores the object map Gui.rftxmap, which holds a frame titled "Orders" and five children under
 * the ids in NAMES. play() creates a script against that map, adds each id as a test object,
 * generates the helper and splices the test's body into the generated source between opening and
 * closing OrdersFrame. It then compiles the script, plays it back and returns the text log. Each
 * test asserts on lines the script logs and on exception names in the log; a "not reached" marker
 * after the step that should fail proves playback stopped there.
 */
package com.bravoria.test.ft.object.interfaces;

import static org.junit.Assert.assertTrue;

import com.bravoria.test.ft.application.ICmdLineObject;
import com.bravoria.test.ft.application.IvoryPluginProperties;
import com.bravoria.test.ft.application.ScriptCompile;
import com.bravoria.test.ft.application.ScriptCreate;
import com.bravoria.test.ft.application.ScriptHelper;
import com.bravoria.test.ft.application.rational_ft_impl;
import com.bravoria.test.ft.object.map.MappedTestObject;
import com.bravoria.test.ft.object.map.ObjectMap;
import com.bravoria.test.ft.script.impl.DatastoreDefinition;
import com.bravoria.test.ft.script.impl.ScriptDefinition;
import com.bravoria.test.ft.util.OptionManager;
import com.ibm.rational.test.ft.extensions.IScriptPlayback;
import com.ibm.rational.test.ft.extensions.ScriptPlaybackExtensionUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The object jobs as a played-back script does them: the script opens OrdersFrame and works on it
 * through the test objects of its object map (helper methods okButton(), field(), ...).
 */
public class ScriptJobsTest
{
    /**
     * Datastore path shared by all tests; the playback logs go to its logs folder.
     */
    private static String ds;
    private static File logs;
    /**
     * Counter giving each play() call a distinct script name gui.JobN and log name jobN within the
     * shared datastore.
     */
    private static int n = 0;
    /**
     * Order must match the children array below: OK button, text field, a button with only its
     * class, a check box "Never" that the frame lacks, and the weakly matched OK button.
     */
    private static final String[] NAMES = { "okButton", "field", "anyButton", "missing", "weakOk" };

    @BeforeClass
    public static void datastore() throws Exception
    {
        IvoryPluginProperties.updateProperties();
        ds = Files.createTempDirectory("objds").toString();
        logs = new File(ds, "logs");
        DatastoreDefinition.create(ds);
        rational_ft_impl.resetDatastore(ds);
        OptionManager.set("rt.log_format", "text");
        // At most 1 s of searching, retried every 0.2 s, so lookups of objects that are not there
        // fail quickly.
        OptionManager.set("rt.time.maximum_find_object_time", Double.valueOf(1.0));
        OptionManager.set("rt.time.find_object_delay_between_retries", Double.valueOf(0.2));
        ObjectMap map = new ObjectMap();
        MappedTestObject frame = mto(map, null, "javax.swing.JFrame", "title", "Orders", 100);
        // weakOk's text "OK!" at weight 20 does not match the real button, while its name "ok" at
        // weight 100 does, so it finds the OK button through a partial match.
        MappedTestObject weak = mto(map, frame, "javax.swing.JButton", "text", "OK!", 20);
        weak.setProperty("name", "ok", 100);
        MappedTestObject[] children = { mto(map, frame, "javax.swing.JButton", "text", "OK", 100),
            mto(map, frame, "javax.swing.JTextField", "name", "field", 100), mto(map, frame, "javax.swing.JButton", null, null, 0),
            mto(map, frame, "javax.swing.JCheckBox", "text", "Never", 100), weak };
        // Assigns the ids in NAMES and adds each child to the map; the frame was already added as
        // a top-level element in mto().
        for (int i = 0; i < NAMES.length; i++)
        {
            children[i].setId(NAMES[i]);
            map.addElement(children[i], false);
        }
        ObjectMap.store(map, new File(ds, "Gui.rftxmap"));
    }

    @AfterClass
    public static void reset()
    {
        OptionManager.resetAll();
    }

    /**
     * Every object gets its class at weight 100; with a null prop nothing else is set, which is
     * how anyButton matches any JButton.
     */
    private static MappedTestObject mto(ObjectMap map, MappedTestObject parent, String cls, String prop, Object value, int weight)
    {
        MappedTestObject m = new MappedTestObject();
        m.setDomainName("Java");
        m.setClassName(cls);
        m.setProperty(".class", cls, 100);
        if (prop != null)
            m.setProperty(prop, value, weight);
        m.setParent(parent);
        if (parent == null)
            map.addElement(m, true);
        return m;
    }

    /** Creates, compiles and plays a script with the given body; returns its text log. */
    private static String play(String body) throws Exception
    {
        String name = "gui.Job" + (++n);
        // The script is created bound to Gui.rftxmap.
        new ScriptCreate(name, "Gui.rftxmap", null, null, "java", false).run();
        ScriptDefinition def = ScriptDefinition.load(ScriptDefinition.getFile(ds, name));
        for (int i = 0; i < NAMES.length; i++)
            def.addTestObject(NAMES[i], NAMES[i]);
        ScriptDefinition.store(def, ScriptDefinition.getFile(ds, name));
        // Regenerates the helper class so the added test objects are available as okButton(),
        // field() and so on.
        new ScriptHelper(name).run();
        File source = new File(ScriptDefinition.getScriptFile(ds, name, "java"));
        // The body sits inside try so the frame is closed even when a step throws.
        String code = "\t\tOrdersFrame f = OrdersFrame.open();\n\t\ttry {\n" + body + "\t\t} finally { f.close(); }\n";
        // Both replace calls only take effect if the generated source contains exactly that
        // placeholder line and that import line.
        String text = new String(Files.readAllBytes(source.toPath()), StandardCharsets.UTF_8)
            .replace("\t\t// TODO Insert code here\n", code)
            .replace("import com.bravoria.test.ft.*;", "import com.bravoria.test.ft.*;\nimport " + OrdersFrame.class.getName() + ";\n"
                + "import com.bravoria.test.ft.object.manager.ObjectManager;");
        Files.write(source.toPath(), text.getBytes(StandardCharsets.UTF_8));
        new ScriptCompile(name).run();
        IScriptPlayback pb = ScriptPlaybackExtensionUtil.getScriptPlayback(ds, name, new Object[] { "-playback", name }, 0);
        pb.setLogFolder(logs.getPath());
        pb.setLogName("job" + n);
        try
        {
            ((ICmdLineObject)pb).run();
        }
        catch (RuntimeException e)
        {
            // a failing script ends the playback with an exception; the log tells why
        }
        finally
        {
            // Cleared in finally so it happens whether or not the script failed.
            pb.setLogName(null);
        }
        // The ".txt" log file exists because the log format was set to text in datastore().
        return new String(Files.readAllBytes(new File(logs, "job" + n + ".txt").toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void findTypeAndClick() throws Exception
    {
        // Types through ObjectManager, then clicks OK twice, so the logged line must read "clicks
        // 2".
        String log = play("\t\t\tObjectManager.findObjectAndInvoke(true, field(), \"inputChars\", null, new Object[] {\"Hello 42\"});\n"
            + "\t\t\tokButton().click();\n\t\t\tokButton().click(new java.awt.Point(3, 3));\n"
            + "\t\t\tlogInfo(\"typed \" + f.field.getText() + \" clicks \" + f.clicks);\n");
        assertTrue(log, log.contains("typed Hello 42 clicks 2"));
    }

    @Test
    public void propertiesAndExistence() throws Exception
    {
        // okButton exists and missing does not; waiting for missing ends the script with
        // ObjectNotFoundException after about a second.
        String log = play("\t\t\tlogInfo(\"text \" + okButton().getProperty(\"text\") + \" class \" "
            + "+ okButton().getRecognitionProperties().get(\".class\"));\n"
            + "\t\t\tlogInfo(\"exists \" + okButton().exists() + \" \" + missing().exists());\n"
            + "\t\t\tokButton().waitForExistence(1, 0.2);\n\t\t\tmissing().waitForExistence(1, 0.2);\n"
            + "\t\t\tlogInfo(\"not reached\");\n");
        assertTrue(log, log.contains("text OK class javax.swing.JButton"));
        assertTrue(log, log.contains("exists true false"));
        assertTrue(log, log.contains("ObjectNotFoundException"));
        assertTrue(log, !log.contains("not reached"));
    }

    @Test
    public void ambiguousAndWeakMatch() throws Exception
    {
        // With the warning threshold raised to 1000, the weak match on weakOk still clicks OK once
        // but logs a WARNING naming it; anyButton matches both OK and Cancel, giving
        // AmbiguousRecognitionException.
        String log = play("\t\t\tsetOption(\"rt.recognition_threshold_warning\", 1000);\n\t\t\tweakOk().click();\n"
            + "\t\t\tlogInfo(\"clicks \" + f.clicks);\n\t\t\tanyButton().click();\n\t\t\tlogInfo(\"not reached\");\n");
        assertTrue(log, log.contains("clicks 1"));
        assertTrue(log, log.matches("(?s).*WARNING.*ObjectLookedFor = weakOk.*"));
        assertTrue(log, log.contains("AmbiguousRecognitionException"));
        assertTrue(log, !log.contains("not reached"));
    }

    @Test
    public void pictureAndTargetGone() throws Exception
    {
        String image = new File(ds, "ok.jpg").getPath();
        // Takes a snapshot, saves an image file and reads the button's rectangle, then keeps a
        // bound object, closes the frame and clicks it, which must raise TargetGoneException.
        String log = play("\t\t\tjava.awt.image.BufferedImage img = okButton().getScreenSnapshot();\n"
            + "\t\t\tjava.awt.image.BufferedImage saved = okButton().getImage(\"" + image + "\");\n"
            + "\t\t\tlogInfo(\"picture \" + img.getWidth() + \" \" + saved.getWidth() + \" \" + okButton().getScreenRectangle().width);\n"
            + "\t\t\tTestObject bound = okButton().find();\n\t\t\tf.close();\n"
            + "\t\t\tnew GuiTestObject(bound).click();\n\t\t\tlogInfo(\"not reached\");\n");
        // Captures the snapshot width, the saved image width and the rectangle width; all three
        // must be equal.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("picture (\\d+) (\\d+) (\\d+)").matcher(log);
        assertTrue(log, m.find() && m.group(1).equals(m.group(3)) && m.group(2).equals(m.group(3)));
        assertTrue(log, new File(image).length() > 0);
        assertTrue(log, log.contains("TargetGoneException"));
        assertTrue(log, !log.contains("not reached"));
    }
}
