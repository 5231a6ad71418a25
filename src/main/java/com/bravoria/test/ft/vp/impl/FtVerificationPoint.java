package com.bravoria.test.ft.vp.impl;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.object.interfaces.GuiTestObject;
import com.bravoria.test.ft.object.interfaces.TestObject;
import com.bravoria.test.ft.object.map.ObjectMap;
import com.bravoria.test.ft.script.IScriptDefinition;
import com.bravoria.test.ft.script.RationalTestScript;
import com.bravoria.test.ft.services.ILog;
import com.bravoria.test.ft.services.ILogMessage;
import com.bravoria.test.ft.util.FileManager;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;
import com.bravoria.test.ft.vp.IFtVerificationPoint;
import com.bravoria.test.ft.vp.ITestData;
import com.bravoria.test.ft.vp.VpUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.hyades.execution.runtime.datapool.IDatapoolRecord;

/**
 * A verification point of a running script. Kind 0 is automatic, 1 manual, 2 dynamic. The data
 * slots are 1 expected, 2 actual and 4 the object under test.
 * <p>
 * The baseline of a verification point is the file
 * &lt;datastore&gt;/resources/&lt;script path&gt;/&lt;vp name&gt;.rftvp (UTF-8). A manual verification point
 * without expected data compares with the baseline's text; without a baseline it stores the
 * actual data as the baseline and passes. An automatic or dynamic verification point compares
 * the properties of a test object of the script with its baseline, written by storeBaseline:
 * a line "testobject=&lt;name&gt;", then one "property=value" line per property (a line break in a
 * value written as \n).
 */
public class FtVerificationPoint implements IFtVerificationPoint
{
  private static FtDebug debug = new FtDebug("vp");

  private static final String TEST_OBJECT = "testobject";

  // results written to the log
  private static final int RESULT_FAIL = 0;
  private static final int RESULT_PASS = 2;

  private int kind;
  private String datastore;
  private String scriptName;
  private String vpName;
  private ILog log;
  private int instance;

  private Object expected = null;
  private Object actual = null;
  private Object objectUnderTest = null;

  /**
   * The object map, script definition, anchor and datapool record of the script are not
   * needed by the comparisons made here.
   */
  public FtVerificationPoint(int kind, String datastore, String scriptName, String vpName, ObjectMap map,
                             IScriptDefinition scriptDefinition, ILog log, TestObject anchor,
                             IDatapoolRecord record, int instance)
  {
    this.kind = kind;
    this.datastore = datastore;
    this.scriptName = scriptName;
    this.vpName = vpName;
    this.log = log;
    this.instance = instance;
  }

  /**
   * @return the baseline file of a verification point of a script
   */
  public static File getBaselineFile(String datastore, String script, String vpName)
  {
    return new File(datastore, FileManager.RESOURCES + File.separator + script.replace('.', File.separatorChar)
                    + File.separator + vpName + "." + FileManager.getFileSuffix(FileManager.VERIFICATION_POINT));
  }

  /**
   * Writes the baseline of a properties verification point: the test object's name and the
   * expected value of each property.
   */
  public static void storeBaseline(String datastore, String script, String vpName, String testObjectName,
                                   Hashtable properties)
  {
    StringBuffer sb = new StringBuffer(TEST_OBJECT + "=" + testObjectName + "\n");
    Vector names = new Vector(properties.keySet());
    Collections.sort(names);
    for (int i = 0; i < names.size(); i++)
      sb.append(names.elementAt(i) + "=" + encode(String.valueOf(properties.get(names.elementAt(i)))) + "\n");
    writeBaseline(getBaselineFile(datastore, script, vpName), sb.toString());
  }

  private static String encode(String value)
  {
    return value.replace("\\", "\\\\").replace("\n", "\\n");
  }

  private static String decode(String value)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      if (c == '\\' && i + 1 < value.length())
        sb.append(value.charAt(++i) == 'n' ? '\n' : value.charAt(i));
      else
        sb.append(c);
    }
    return sb.toString();
  }

  private static void writeBaseline(File file, String text)
  {
    try
    {
      file.getParentFile().mkdirs();
      Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
    catch (IOException e)
    {
      throw new RationalTestException(Message.fmt("vp.baseline_error", file.getPath(), e.getMessage()));
    }
  }

  private static String readBaseline(File file)
  {
    try
    {
      return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
    catch (IOException e)
    {
      throw new RationalTestException(Message.fmt("vp.baseline_error", file.getPath(), e.getMessage()));
    }
  }

  /**
   * Sets a data slot: 1 expected, 2 actual, 4 the object under test.
   */
  public void setData(int slot, Object data)
  {
    if (slot == 1)
      expected = data;
    else if (slot == 2)
      actual = data;
    else if (slot == 4)
      objectUnderTest = data;
  }

  public String getVPName()
  {
    return vpName;
  }

  public Object getExpectedData()
  {
    return expected;
  }

  public Object getActualData()
  {
    return actual;
  }

  public File getBaselineFile()
  {
    return getBaselineFile(datastore, scriptName, vpName);
  }

  public boolean performTest()
  {
    File baseline = getBaselineFile();
    if (kind == 1)
    {
      if (expected == null && baseline.exists())
      {
        expected = VpUtil.getTestData(readBaseline(baseline));
        // the baseline is text, so the actual value is compared as text
        if (!(actual instanceof ITestData))
          actual = VpUtil.getTestData(String.valueOf(actual));
      }
      if (expected == null)
      {
        // the first run records the baseline
        writeBaseline(baseline, String.valueOf(actual));
        expected = actual;
      }
    }
    else
    {
      if (!baseline.exists())
        throw new RationalTestException(Message.fmt("vp.no_baseline", vpName, baseline.getPath()));
      readProperties(baseline);
    }
    boolean passed = (expected == null ? actual == null : expected.equals(actual));

    if (FtDebug.DEBUG)
      debug.debug("vp " + vpName + " (" + instance + "): " + passed);

    ILogMessage message = log.createVPMessage(passed ? RESULT_PASS : RESULT_FAIL, vpName,
                                              text(actual), text(expected));
    message.setProperty(ILog.PROP_SCRIPT_NAME, scriptName);
    int line = RationalTestScript.getTopScriptLineNumber();
    if (line > 0)
      message.setProperty(ILog.PROP_LINENUMBER, new Integer(line));
    message.setProperty(ILog.PROP_ITERATION_COUNT, new Integer(instance));
    log.write(message);

    if (!passed && RationalTestScript.getTopScript() != null)
      RationalTestScript.getTopScript().onVpFailure(this);
    return passed;
  }

  /**
   * Reads a properties baseline into the expected data, and the same properties of the test
   * object (the one set as object under test, else the named test object of the script) into
   * the actual data.
   */
  private void readProperties(File baseline)
  {
    Hashtable expectedProps = new Hashtable();
    String objectName = null;
    String[] lines = readBaseline(baseline).split("\n");
    for (int i = 0; i < lines.length; i++)
    {
      int ix = lines[i].indexOf('=');
      if (ix < 0)
        continue;
      String name = lines[i].substring(0, ix);
      if (i == 0 && name.equals(TEST_OBJECT))
        objectName = lines[i].substring(ix + 1);
      else
        expectedProps.put(name, decode(lines[i].substring(ix + 1)));
    }
    TestObject testObject = (objectUnderTest instanceof TestObject) ? (TestObject)objectUnderTest : null;
    if (testObject == null && objectName != null && RationalTestScript.getTopScript() != null)
      testObject = new GuiTestObject(RationalTestScript.getTopScript().getMappedTestObject(objectName));
    if (testObject == null)
      throw new RationalTestException(Message.fmt("vp.no_test_object", vpName));
    Hashtable actualProps = new Hashtable();
    for (Enumeration names = expectedProps.keys(); names.hasMoreElements(); )
    {
      String name = (String)names.nextElement();
      actualProps.put(name, String.valueOf(testObject.getProperty(name)));
    }
    expected = expectedProps;
    actual = actualProps;
  }

  private static String text(Object data)
  {
    if (!(data instanceof Hashtable))
      return String.valueOf(data);
    Vector names = new Vector(((Hashtable)data).keySet());
    Collections.sort(names);
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < names.size(); i++)
      sb.append(names.elementAt(i) + "=" + ((Hashtable)data).get(names.elementAt(i)) + "\n");
    return sb.toString();
  }
}
