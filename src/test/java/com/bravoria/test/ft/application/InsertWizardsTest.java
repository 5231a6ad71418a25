/*
 * Drives the insert commands' Swing wizards against a datastore prepared in setUp: a seven-line
 * Login.java script, a datapool with variables "user" and "pass word", and a script definition
 * naming a map, that datapool and test object button_OK. Each test runs a command on a
 * WindowDriver thread and fetches its window by name. It drives the wizard on the event thread
 * through WindowDriver.edt, then joins the command before rereading the script. Failures raised by
 * the command reach the test through join.
 */
package com.bravoria.test.ft.application;

import static org.junit.Assert.*;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.datapool.impl.Datapool;
import com.bravoria.test.ft.datapool.impl.DatapoolVariable;
import com.bravoria.test.ft.script.impl.ScriptDefinition;
import com.bravoria.test.ft.ui.DisplayStatusManager;
import com.bravoria.test.ft.ui.jfc.DatapoolDriverWizard;
import com.bravoria.test.ft.ui.jfc.ScriptCommandWizard;
import com.bravoria.test.ft.ui.jfc.VerificationPointWizard;
import com.bravoria.test.ft.ui.jfc.WindowDriver;
import com.bravoria.test.ft.vp.impl.FtVerificationPoint;
import com.ibm.rational.test.ft.extensions.ScriptRecordExtensionUtil;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * -insertbefore N with -insertscriptcommand, -insertvp and -insertdata: the wizard's choice is
 * written into the script before line N.
 */
public class InsertWizardsTest {
	/**
	 * A fresh folder for each test, used as the datastore.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Lines, counting from 1: class header, brace, testMain, brace, startApp (5), closing brace
	 * (6), closing brace (7). split("\n") drops the trailing empty string, so the script has 7
	 * entries.
	 */
	private static final String SCRIPT = "public class Login extends LoginHelper\n{\n"
			+ "\tpublic void testMain(Object[] args)\n\t{\n\t\tstartApp(\"Shop\");\n\t}\n}\n";
	private String ds;
	private File script;

	@Before
	public void setUp() throws Exception {
		// Plugin properties are loaded before the datastore and files are set up.
		IvoryPluginProperties.updateProperties();
		ds = tmp.getRoot().getPath();
		rational_ft_impl.resetDatastore(ds);
		script = WindowDriver.write(new File(ds, "Login.java"), SCRIPT);
		Datapool dp = new Datapool("logins");
		dp.appendVariable(new DatapoolVariable("user"));
		dp.appendVariable(new DatapoolVariable("pass word"));
		Datapool.store(dp, new File(ds, "logins.rftdp"));
		ScriptDefinition sd = new ScriptDefinition("Login");
		sd.setMapName("resources/Login.rftmap");
		sd.setDatapoolName("logins.rftdp");
		sd.addTestObject("button_OK", "1");
		ScriptDefinition.store(sd, ScriptDefinition.getFile(ds, "Login"));
	}

	@After
	public void closeAll() {
		// Closes any wizard a failed test left open, so it cannot be found by the next test.
		DisplayStatusManager.closeAllWindows();
	}

	private String[] lines() throws Exception {
		return WindowDriver.read(script).split("\n");
	}

	/** -insertbefore 5 -insertscriptcommand Login: each inserted command lands before line 5, indented. */
	@Test
	public void insertScriptCommand() throws Throwable {
		// The pseudo recorder for this script is a PseudoRecorder, which the insert commands are
		// run against.
		assertTrue(ScriptRecordExtensionUtil.getPseudoScriptRecord("Login", ds, 5, true, null) instanceof PseudoRecorder);
		WindowDriver command = new WindowDriver(new Runnable() {
			public void run() {
				new ScriptInsertCommand("Login", 5, true).run();
			}
		});
		final ScriptCommandWizard.Window wizard = (ScriptCommandWizard.Window) command.window("ScriptInsert");
		WindowDriver.edt(new Callable() {
			public Object call() {
				wizard.insert(ScriptCommandWizard.SLEEP, "2");
				wizard.insert(ScriptCommandWizard.LOG_INFO, "say \"hi\"");
				try {
					// A sleep of "soon" is refused, and nothing is written for it.
					wizard.insert(ScriptCommandWizard.SLEEP, "soon");
					fail();
				} catch (RationalTestException e) {
				}
				return null;
			}
		});
		wizard.close();
		command.join();
		String[] lines = lines();
		assertEquals("\t\tsleep(2.0);", lines[4]);
		assertEquals("\t\tlogInfo(\"say \\\"hi\\\"\");", lines[5]);
		assertEquals("\t\tstartApp(\"Shop\");", lines[6]);
		assertEquals(9, lines.length);
	}

	/** -insertvp: the baseline of the chosen property is stored, the VP defined and performed before the line. */
	@Test
	public void insertVerificationPoint() throws Throwable {
		WindowDriver command = new WindowDriver(new Runnable() {
			public void run() {
				new ScriptInsertVP("Login", 6, true).run();
			}
		});
		final VerificationPointWizard.Window wizard = (VerificationPointWizard.Window) command.window("ScriptInsertVP");
		// The wizard offers the test objects from the script definition.
		assertEquals(Arrays.asList("button_OK"), Arrays.asList(wizard.getTestObjects()));
		WindowDriver.edt(new Callable() {
			public Object call() {
				wizard.finish("ok_text", "button_OK", "text", "OK");
				return null;
			}
		});
		command.join();
		assertEquals("\t\tvp(\"ok_text\").performTest();", lines()[5]);
		String base = WindowDriver.read(FtVerificationPoint.getBaselineFile(ds, "Login", "ok_text"));
		// The baseline file holds the chosen test object and property value, and the VP name is
		// added to the script definition.
		assertEquals("testobject=button_OK\ntext=OK\n", base);
		ScriptDefinition sd = ScriptDefinition.load(ScriptDefinition.getFile(ds, "Login"));
		assertEquals(Arrays.asList("ok_text"), Arrays.asList(sd.getVPNames()));
	}

	/** -insertdata: a line reading each chosen datapool variable; a cancelled wizard changes nothing. */
	@Test
	public void insertDatapoolCommands() throws Throwable {
		WindowDriver command = new WindowDriver(new Runnable() {
			public void run() {
				new DatapoolDriver("Login", 5, true, null).run();
			}
		});
		final DatapoolDriverWizard.Window wizard = (DatapoolDriverWizard.Window) command.window("DatapoolDriver");
		assertEquals(Arrays.asList("user", "pass word"), Arrays.asList(wizard.getVariables()));
		WindowDriver.edt(new Callable() {
			public Object call() {
				wizard.finish(Arrays.asList(new Object[] { "pass word" }), "user");
				return null;
			}
		});
		command.join();
		String[] lines = lines();
		// "pass word" becomes the Java name pass_word; the datapool name is kept as written.
		assertEquals("\t\tString pass_word = dpString(\"pass word\");", lines[4]);
		assertEquals("\t\tString user = dpString(\"user\");", lines[5]);

		command = new WindowDriver(new Runnable() {
			public void run() {
				new DatapoolDriver("Login", 5, true, null).run();
			}
		});
		((DatapoolDriverWizard.Window) command.window("DatapoolDriver")).close();
		command.join();
		assertEquals(lines.length, lines().length);
	}

	/** The wizards refuse what they cannot write; the recorder refuses a line outside the script. */
	@Test
	public void refusals() throws Throwable {
		WindowDriver command = new WindowDriver(new Runnable() {
			public void run() {
				new ScriptInsertVP("Login", 5, true).run();
			}
		});
		final VerificationPointWizard.Window wizard = (VerificationPointWizard.Window) command.window("ScriptInsertVP");
		// Three triples of name, test object and property: an empty name, the name "1 vp", and an
		// empty test object. Each one must be refused.
		String[] bad = { "", "button_OK", "text", "1 vp", "button_OK", "text", "v", "", "text" };
		for (int i = 0; i < bad.length; i += 3) {
			final String[] b = { bad[i], bad[i + 1], bad[i + 2] };
			try {
				WindowDriver.edt(new Callable() {
					public Object call() {
						wizard.finish(b[0], b[1], b[2], "x");
						return null;
					}
				});
				fail(b[0]);
			} catch (RationalTestException e) {
			}
		}
		wizard.close();
		command.join();
		// None of the refused attempts changed the script.
		assertEquals(SCRIPT, WindowDriver.read(script));

		command = new WindowDriver(new Runnable() {
			public void run() {
				new ScriptInsertCommand("Login", 20, true).run();
			}
		});
		final ScriptCommandWizard.Window commands = (ScriptCommandWizard.Window) command.window("ScriptInsert");
		WindowDriver.edt(new Callable() {
			public Object call() {
				commands.insert(ScriptCommandWizard.COMMENT, "late");
				return null;
			}
		});
		commands.close();
		try {
			command.join();
			fail();
		} catch (RationalTestException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("20"));
		}
		assertEquals(SCRIPT, WindowDriver.read(script));
	}
}
