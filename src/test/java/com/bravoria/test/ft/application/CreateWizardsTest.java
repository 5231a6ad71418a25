/*
 * Drives the create-test-object and create-verification-point commands for a script "shop.Login"
 * whose definition names the map resources/shop/Login.rftmap. setUp refreshes the plugin
 * properties, resets the temporary datastore and stores that definition. Each test runs a command
 * on a WindowDriver thread, finishes or closes its window on the event thread and joins. It then
 * reloads the definition, the map and the helper source to see what was written.
 */
package com.bravoria.test.ft.application;

import static org.junit.Assert.*;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.object.map.IMappedTestObject;
import com.bravoria.test.ft.object.map.ObjectMap;
import com.bravoria.test.ft.script.impl.ScriptDefinition;
import com.bravoria.test.ft.ui.DisplayStatusManager;
import com.bravoria.test.ft.ui.jfc.VerificationPointWizard;
import com.bravoria.test.ft.ui.jfc.WindowDriver;
import com.bravoria.test.ft.vp.impl.FtVerificationPoint;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * -createtestobject S and -createvp S add a test object or a verification point to the script's
 * map and definition.
 */
public class CreateWizardsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private String ds;

	@Before
	public void setUp() throws Exception {
		IvoryPluginProperties.updateProperties();
		ds = tmp.getRoot().getPath();
		rational_ft_impl.resetDatastore(ds);
		ScriptDefinition sd = new ScriptDefinition("shop.Login");
		sd.setMapName("resources/shop/Login.rftmap");
		// The map name is set before store so that created objects go into that map file.
		ScriptDefinition.store(sd, ScriptDefinition.getFile(ds, "shop.Login"));
	}

	@After
	public void closeAll() {
		DisplayStatusManager.closeAllWindows();
	}

	/**
	 * Finishes the wizard on the event thread with domain "Java" and class javax.swing.JButton;
	 * props holds one key=value pair per line.
	 */
	private static void finish(final CreateTestObject.Window w, final String name, final String props) {
		WindowDriver.edt(new Callable() {
			public Object call() {
				w.finish(name, "Java", "javax.swing.JButton", props);
				return null;
			}
		});
	}

	@Test
	public void createTestObject() throws Throwable {
		final CreateTestObject create = new CreateTestObject("shop.Login", -1, true);
		WindowDriver command = new WindowDriver(new Runnable() {
			public void run() {
				create.run();
			}
		});
		// "name = ok" is stored as "ok" under the key name, so spaces around "=" are trimmed.
		finish((CreateTestObject.Window) command.window("CreateTestObject"), "button_OK", "text=OK\nname = ok\n");
		command.join();
		assertEquals("button_OK", create.getTestObjectName());
		ScriptDefinition sd = ScriptDefinition.load(ScriptDefinition.getFile(ds, "shop.Login"));
		// The definition maps the object's name to an id, and that id selects the object in the
		// map file.
		String id = sd.getMapId("button_OK");
		IMappedTestObject mto = ObjectMap.load(new File(ds, "resources/shop/Login.rftmap")).get(id);
		assertEquals("javax.swing.JButton", mto.getClassName());
		assertEquals("OK", mto.getProperty("text"));
		assertEquals("ok", mto.getProperty("name"));
		String helper = WindowDriver.read(new File(ScriptDefinition.getScriptHelperFile(ds, "shop.Login", "java")));
		// The helper is regenerated with an accessor named after the new object.
		assertTrue(helper, helper.contains("button_OK()"));
	}

	@Test
	public void createTestObjectRefusals() throws Throwable {
		final CreateTestObject create = new CreateTestObject("shop.Login", -1, true);
		WindowDriver command = new WindowDriver(new Runnable() {
			public void run() {
				create.run();
			}
		});
		CreateTestObject.Window w = (CreateTestObject.Window) command.window("CreateTestObject");
		// Creates "first" so that the next window can be checked for duplicate-name refusal.
		finish(w, "first", "text=1");
		command.join();
		command = new WindowDriver(new Runnable() {
			public void run() {
				create.run();
			}
		});
		w = (CreateTestObject.Window) command.window("CreateTestObject");
		// Each input must be refused: the existing name "first", a name containing a space, and a
		// property line without "=". After each refusal the window stays open for the next
		// attempt.
		String[][] bad = { { "first", "text=2" }, { "not valid", "text=2" }, { "second", "text 2" } };
		for (int i = 0; i < bad.length; i++) {
			try {
				finish(w, bad[i][0], bad[i][1]);
				fail(bad[i][0]);
			} catch (RationalTestException e) {
			}
		}
		w.close();
		command.join();
		// The refused finishes wrote nothing, so "second" has no map id.
		ScriptDefinition sd = ScriptDefinition.load(ScriptDefinition.getFile(ds, "shop.Login"));
		assertNull(sd.getMapId("second"));
		try {
			// A script without a definition is refused with a message naming it.
			new CreateTestObject("shop.None", -1, true).run();
			fail();
		} catch (RationalTestException e) {
			assertTrue(e.getMessage().contains("shop.None"));
		}
	}

	@Test
	public void createVerificationPoint() throws Throwable {
		final CreateVP create = new CreateVP("shop.Login", -1, true);
		WindowDriver command = new WindowDriver(new Runnable() {
			public void run() {
				create.run();
			}
		});
		final VerificationPointWizard.Window w = (VerificationPointWizard.Window) command.window("CreateVP");
		WindowDriver.edt(new Callable() {
			public Object call() {
				// The assertions below show that the first two arguments are the verification
				// point's name and its test object.
				w.finish("title", "frame_Shop", "title", "Shop");
				return null;
			}
		});
		command.join();
		assertEquals("title", create.getVPName());
		assertEquals("frame_Shop", create.getTestObjectName());
		// The baseline file exists and the definition lists the new point first.
		assertTrue(FtVerificationPoint.getBaselineFile(ds, "shop.Login", "title").isFile());
		ScriptDefinition sd = ScriptDefinition.load(ScriptDefinition.getFile(ds, "shop.Login"));
		assertEquals("title", sd.getVPNames()[0]);

		final CreateVP again = new CreateVP("shop.Login", -1, true);
		command = new WindowDriver(new Runnable() {
			public void run() {
				again.run();
			}
		});
		((VerificationPointWizard.Window) command.window("CreateVP")).close();
		// A window closed without finishing leaves getVPName null.
		command.join();
		assertNull(again.getVPName());
	}
}
