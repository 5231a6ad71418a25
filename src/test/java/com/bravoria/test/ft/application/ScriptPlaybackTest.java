/*
 * Drives scripts of a datastore through the jobs the command line chains. Each test makes a fresh
 * datastore in a temporary folder and writes a two-row datapool. It creates scripts from the java
 * template with code spliced in, compiles them with ScriptCompile and plays them back through the
 * IScriptPlayback extension. It then reads the log file back as text and asserts on its lines. The
 * class-level setup must run first, so that the extension utilities hand out this package's
 * ScriptPlayback and ScriptRecord. The log format option is shared state: play picks the file
 * suffix from it, and datastore() sets it back to text before each test.
 */
package com.bravoria.test.ft.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bravoria.test.ft.RationalTestException;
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

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The script jobs as the command line joins them: create, helpers, compile and playback.
 */
public class ScriptPlaybackTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The default datapool iterator, which scripts load by name. */
	static final Class ITERATOR = com.bravoria.test.ft.datapool.impl.DatapoolSequentialIterator.class;

	/**
	 * Path of the datastore folder that every helper and job in a test works on; set again before
	 * each test.
	 */
	private String ds;
	/**
	 * Folder that play points each playback's logs at; tests read log files from here, also after
	 * a playback that threw.
	 */
	private File logs;

	@BeforeClass
	public static void startRegistry() throws Exception
	{
		// Loads the extension registry first; the two asserts check that the lookups then return
		// this package's playback and record classes, which every test depends on.
		IvoryPluginProperties.updateProperties();
		assertTrue(ScriptPlaybackExtensionUtil.getCurrentScriptPlayback() instanceof ScriptPlayback);
		assertTrue(ScriptRecordExtensionUtil_current() instanceof ScriptRecord);
	}

	@Before
	public void datastore() throws Exception
	{
		ds = tmp.newFolder("ds").getPath();
		logs = tmp.newFolder("logs");
		// Creates the datastore definition and makes it the session's current datastore, so jobs
		// given only a script name find the script here.
		DatastoreDefinition.create(ds);
		rational_ft_impl.resetDatastore(ds);
		// Plain text logs unless a test switches the option, so play reads the .txt file by
		// default.
		OptionManager.set("rt.log_format", "text");
		// Datapool dp has one variable, name, and two records, ann then bob; a script bound to it
		// reads one record per iteration.
		write(new File(ds, "dp.rftdp"), "<Datapool name=\"dp\" default=\"0\"><Variable name=\"name\"/>"
			+ "<EquivalenceClass name=\"Default\"><Record><Cell>ann</Cell></Record><Record><Cell>bob</Cell></Record>"
			+ "</EquivalenceClass></Datapool>");
	}

	private static void write(File f, String text) throws Exception
	{
		// Missing parent folders are created, so callers can write nested paths such as
		// mylib/Greeter.java directly.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** Creates a script (with an optional datapool) whose test method is the given code. */
	private File script(String name, String datapool, String code) throws Exception
	{
		new ScriptCreate(name, null, datapool, null, "java", false).run();
		File source = new File(ScriptDefinition.getScriptFile(ds, name, "java"));
		// The placeholder must match exactly, tabs and newline included; otherwise replace changes
		// nothing, the script keeps an empty body, and the later asserts fail without any compile
		// error.
		write(source, read(source).replace("\t\t// TODO Insert code here\n", code));
		return source;
	}

	private String play(String name, int iterations, String logName, String... args) throws Exception
	{
		// Each extra argument is added afterwards and reaches the script's args, so play(name, 2,
		// "main", "a", "b") gives args of length 2 holding a and b.
		IScriptPlayback pb = ScriptPlaybackExtensionUtil.getScriptPlayback(ds, name, new Object[] {"-playback", name}, 0);
		for (String a : args)
			pb.addArg(a);
		// Tests pass 2 or 3 for that many runs, 0 for scripts without a datapool, and -1 to run
		// over all datapool records.
		pb.setIterationCount(iterations);
		pb.setLogFolder(logs.getPath());
		pb.setLogName(logName);
		try
		{
			((ICmdLineObject)pb).run();
		}
		finally
		{
			// In finally, so the log name is cleared even when run throws; the errors test still
			// reads the log file of such a failed run.
			pb.setLogName(null);
		}
		// The suffix follows the current log format option: html gives logName.html and anything
		// else gives logName.txt, so play("pkg.Main", 2, "main") reads main.txt.
		return read(new File(logs, logName + "." + ("html".equals(OptionManager.getString("rt.log_format")) ? "html" : "txt")));
	}

	@Test
	public void createCompileAndPlayBack() throws Exception
	{
		// One body logs its arguments, a warning, a test result, a passing manual verification
		// point and the current row with the iteration count, so a single log covers each kind of
		// entry.
		script("pkg.Main", "dp", "\t\tlogInfo(\"args \" + args.length + \" \" + args[0] + \" \" + args[1]);\n"
			+ "\t\tlogWarning(\"careful\");\n\t\tlogTestResult(\"result\", true);\n"
			+ "\t\tvpManual(\"check\", \"abc\", \"abc\").performTest();\n"
			+ "\t\tlogInfo(\"row \" + dpString(\"name\") + \" run \" + getCurrentScriptIterationCount());\n");
		// Creating the script also writes the helper, which sets the script name, and the
		// definition file, both before any compile.
		String helper = read(new File(ScriptDefinition.getScriptHelperFile(ds, "pkg.Main", "java")));
		assertTrue(helper, helper.contains("setScriptName(\"pkg.Main\")"));
		assertTrue(ScriptDefinition.getFile(ds, "pkg.Main").exists());

		new ScriptCompile("pkg.Main").run();
		String log = play("pkg.Main", 2, "main", "a", "b");
		// Counts script starts by splitting on the start line with limit -1, which keeps trailing
		// pieces: two starts give three pieces, and 3 - 1 = 2.
		assertEquals(log, 2, log.split("SCRIPT START: Script start \\[pkg.Main\\]", -1).length - 1);
		assertTrue(log, log.contains("INFO GENERAL: args 2 a b"));
		assertTrue(log, log.contains("WARNING GENERAL: careful"));
		assertTrue(log, log.contains("PASS TEST RESULT: result"));
		assertTrue(log, log.contains("PASS VERIFICATION POINT: Verification point [check] passed"));
		// Row and iteration advance together: run 0 reads ann and run 1 reads bob.
		assertTrue(log, log.contains("row ann run 0"));
		assertTrue(log, log.contains("row bob run 1"));
		assertTrue(log, log.contains("PASS SCRIPT END"));
		// all records; the instance number of the script goes on counting
		log = play("pkg.Main", -1, "again", "c", "d");
		assertTrue(log, log.contains("row ann run 2") && log.contains("row bob run 3"));
	}

	@Test
	public void failingVpShowsInHtmlLog() throws Exception
	{
		// Html here makes play read vp.html; datastore() sets text again for the next test.
		OptionManager.set("rt.log_format", "html");
		script("pkg.Vp", null, "\t\tvpManual(\"total\", \"10\", \"11\").performTest();\n");
		String log = play("pkg.Vp", 0, "vp");
		// A failing verification point appears as a table row with status and type cells, and its
		// expected and actual values on separate lines.
		assertTrue(log, log.contains("<td>FAIL</td><td>VERIFICATION POINT</td><td>Verification point [total] failed"));
		assertTrue(log, log.contains("expected = 10<br>actual = 11"));
		assertTrue(log, log.trim().endsWith("<p>FAIL</p>\n</body>\n</html>"));
	}

	@Test
	public void manualVpComparesAValueWithItsBaselineAsText() throws Exception
	{
		script("pkg.Count", null, "\t\tvpManual(\"count\", Integer.valueOf(5)).performTest();\n");
		// The first playback's log is not read; only the second run of the same verification point
		// must pass.
		play("pkg.Count", 0, "first");
		String log = play("pkg.Count", 0, "second");
		assertTrue(log, log.contains("PASS VERIFICATION POINT: Verification point [count] passed"));
	}

	@Test
	public void callScriptSleepOptionsAndApplication() throws Exception
	{
		File marker = new File(tmp.getRoot(), "started.txt");
		File app = new File(tmp.getRoot(), "app.sh");
		// This program writes its arguments to the marker file; the configuration gives it
		// args=hello, so the marker should end up holding hello.
		write(app, "#!/bin/sh\necho \"$@\" > " + marker.getPath() + "\n");
		app.setExecutable(true);
		File page = new File(tmp.getRoot(), "page.txt");
		// a browser folder as the configuration accepts one; its program records the page
		File browserDir = tmp.newFolder("browser");
		new File(browserDir, "chrome").mkdir();
		new File(browserDir, "components").mkdir();
		write(new File(browserDir, "libxpcom.so"), "");
		File browser = new File(browserDir, "firefox-bin");
		write(browser, "#!/bin/sh\necho \"$1\" > " + page.getPath() + "\n");
		browser.setExecutable(true);
		File config = new File(tmp.getRoot(), "apps.rftcfg");
		// The configuration names the application Writer and the browser Recorder, the names that
		// startApp and startBrowser use in the caller.
		write(config, "[Defaults]\njvm=\nbrowser=\n\n[Application Writer]\nkind=executable\npath=" + tmp.getRoot().getPath()
			+ "\ncommand=app.sh\nargs=hello\nworkingDir=" + tmp.getRoot().getPath() + "\n\n[Browser Recorder]\nkind=Firefox\npath="
			+ browserDir.getPath() + "\ncommand=firefox-bin\n");
		script("pkg.Called", null, "\t\tlogInfo(\"called with \" + args[0]);\n");
		script("pkg.Caller", null, "\t\tcallScript(\"pkg.Called\", new Object[] {\"x\"});\n\t\tsleep(0.2);\n"
			+ "\t\tsetOption(\"rt.interactive\", true);\n\t\tlogInfo(\"option \" + getOption(\"rt.interactive\"));\n"
			+ "\t\tstartApp(\"Writer\");\n\t\tstartBrowser(\"Recorder\", \"http://localhost/page\");\n");
		new ScriptCompile("pkg.Called").run();
		// Points the configuration at the file written above; it is set back to null in finally so
		// that later tests don't see it.
		com.bravoria.test.ft.util.ConfigurationManager.setConfigFile(config.getPath());
		try
		{
			String log = play("pkg.Caller", 0, "caller");
			assertTrue(log, log.contains("CALL SCRIPT: Call script [pkg.Called]"));
			assertTrue(log, log.contains("called with x"));
			assertTrue(log, log.contains("option true"));
			assertTrue(log, log.contains("APPLICATION START: Start application [Writer]"));
		}
		finally
		{
			com.bravoria.test.ft.util.ConfigurationManager.setConfigFile(null);
			// The script set rt.interactive through the shared option manager, so it is reset here
			// as well.
			OptionManager.reset("rt.interactive");
		}
		// The started programs run on their own, so this polls up to 50 times 100 ms, five
		// seconds, for both files before reading them.
		for (int i = 0; i < 50 && !(marker.exists() && page.exists()); i++)
			Thread.sleep(100);
		assertEquals("hello", read(marker).trim());
		assertEquals("http://localhost/page", read(page).trim());
	}

	@Test
	public void compileAddsToAUserClassPathWithAHyphen() throws Exception
	{
		File lib = tmp.newFolder("my-lib");
		File greeter = new File(lib, "mylib/Greeter.java");
		write(greeter, "package mylib;\npublic class Greeter {}\n");
		// Compiles the library class with the platform compiler first; 0 means success.
		assertEquals(0, javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, greeter.getPath()));
		script("pkg.Uses", null, "\t\tlogInfo(\"\" + new mylib.Greeter());\n");
		// The class path inside the javac options holds the hyphenated my-lib folder; the test
		// passes when ScriptCompile returns without throwing, which needs mylib.Greeter found
		// there.
		System.setProperty("rational.test.ft.javac.options", "-cp " + lib.getPath() + " -g");
		try
		{
			new ScriptCompile("pkg.Uses").run();
		}
		finally
		{
			// Cleared in finally, so that these options do not reach later compiles in the same
			// JVM.
			System.clearProperty("rational.test.ft.javac.options");
		}
	}

	@Test
	public void helpersHelperSuperclassAndUtilityClass() throws Exception
	{
		new ScriptHelperSuper("lib.Base", "java").run();
		ObjectMap map = new ObjectMap();
		MappedTestObject button = new MappedTestObject();
		button.setDescriptiveName("button ok");
		map.addElement(button, true);
		ObjectMap.store(map, new File(ds, "shared.rftxmap"));
		new ScriptCreate("pkg.Sub", "shared", null, "lib.Base", "java", false).run();
		ScriptDefinition def = ScriptDefinition.load(ScriptDefinition.getFile(ds, "pkg.Sub"));
		// The space in the descriptive name becomes an underscore, so "button ok" gives button_ok,
		// and the definition maps that name to the object's id.
		assertEquals(button.getId(), def.getMapId("button_ok"));
		File helperFile = new File(ScriptDefinition.getScriptHelperFile(ds, "pkg.Sub", "java"));
		String helper = read(helperFile);
		assertTrue(helper, helper.contains("extends lib.Base"));
		assertTrue(helper, helper.contains("protected GuiTestObject button_ok()"));
		new ScriptCompile("pkg.Sub").run();

		// Overwrites the helper with text that is not Java; running ScriptHelper writes it again,
		// so button_ok() is back.
		write(helperFile, "broken");
		new ScriptHelper().run();
		assertTrue(read(helperFile).contains("button_ok()"));

		new UtilityClass("lib.Util", "java").run();
		// The utility class is placed under the datastore by its package path, so lib.Util goes to
		// lib/Util.java.
		assertTrue(read(new File(ds, "lib/Util.java")).contains("public class Util"));
	}

	private static com.ibm.rational.test.ft.extensions.IScriptRecord ScriptRecordExtensionUtil_current()
	{
		return com.ibm.rational.test.ft.extensions.ScriptRecordExtensionUtil.getCurrentScriptRecord();
	}

	@Test
	public void errors() throws Exception
	{
		// compile failure
		script("pkg.Bad", null, "\t\tthis is not java\n");
		try
		{
			// Compiling must throw ScriptCompileException; the empty catch counts as the pass.
			new ScriptCompile("pkg.Bad").run();
			fail("compiled");
		}
		catch (ScriptCompileException e)
		{
		}
		// the same script can not be created twice, nor a script of another language
		try
		{
			// pkg.Bad exists after the first create even though it does not compile, so a second
			// create is refused with "exists already".
			new ScriptCreate("pkg.Bad", null, null, null, "java", false).run();
			fail("created twice");
		}
		catch (RationalTestException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("exists already"));
		}
		try
		{
			// An empty browser name is refused with the browser_not_found message formatted for
			// the empty name.
			com.bravoria.test.ft.script.RationalTestScript.setCurrentBrowser("");
			fail("no browser");
		}
		catch (com.bravoria.test.ft.script.CurrentBrowserException e)
		{
			assertEquals(com.bravoria.test.ft.util.Message.fmt("rationaltestscript.browser_not_found", ""), e.getMessage());
		}
		// missing script
		try
		{
			play("pkg.Missing", 0, "missing");
			fail("played");
		}
		catch (ScriptPlaybackException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("does not exist"));
		}
		// the datapool ends before the iterations do; an exception in the script is logged
		script("pkg.Rows", "dp", "\t\tlogInfo(\"row \" + dpString(\"name\"));\n");
		try
		{
			// The datapool has two records, so a third iteration must make the playback fail.
			play("pkg.Rows", 3, "rows");
			fail("played 3 rows");
		}
		catch (ScriptPlaybackException e)
		{
		}
		script("pkg.Throws", null, "\t\tthrow new IllegalStateException(\"broken state\");\n");
		try
		{
			play("pkg.Throws", 0, "throws");
			fail("no failure");
		}
		catch (ScriptPlaybackException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("broken state"));
		}
		// The log is written even though play threw: it names the exception class and ends with a
		// failing script end, never a passing one.
		String log = read(new File(logs, "throws.txt"));
		assertTrue(log, log.contains("exception_name = java.lang.IllegalStateException"));
		assertTrue(log, log.contains("FAIL SCRIPT END"));
		assertFalse(log, log.contains("PASS SCRIPT END"));
	}
}
