/*
 * Exercises the application configuration tool and ScriptUtilities.startApp against a
 * configuration kept under a temporary home folder. setUp points user.home at that folder, so the
 * shared configuration file is read and written there, and tearDown closes every open window and
 * restores the old home. Each test drives the tool's Window through WindowDriver, making its Swing
 * calls inside WindowDriver.edt. It then reloads the stored configuration from disk to check what
 * the tool saved.
 */
package com.bravoria.test.ft.application;

import static org.junit.Assert.*;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.config.Application;
import com.bravoria.test.ft.script.ScriptUtilities;
import com.bravoria.test.ft.ui.DisplayStatusManager;
import com.bravoria.test.ft.ui.jfc.WindowDriver;
import com.bravoria.test.ft.util.Configuration;
import com.bravoria.test.ft.util.ConfigurationManager;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppConfigToolTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Keeps the real user.home so tearDown can put it back; without it, later tests would go on
	 * using a deleted temporary folder as home.
	 */
	private String home;

	@Before
	public void setUp() {
		home = System.getProperty("user.home");
		// Must run before any ConfigurationManager call in the test, so that the shared file name
		// is resolved under the temporary folder.
		System.setProperty("user.home", tmp.getRoot().getPath());
	}

	@After
	public void tearDown() {
		// Closes windows left open by a failed assertion, so they do not carry over into the next
		// test.
		DisplayStatusManager.closeAllWindows();
		System.setProperty("user.home", home);
	}

	/**
	 * Loads from the shared file rather than using the current in-memory configuration, so
	 * assertions see only what was actually written to disk.
	 */
	private static Configuration stored() throws Exception {
		return ConfigurationManager.load(ConfigurationManager.getSharedFileName());
	}

	/** -appconfig: an application added and saved is in the configuration, and startApp starts it. */
	@Test
	public void addedApplicationStarts() throws Throwable {
		final File marker = new File(tmp.getRoot(), "started");
		// With false, run is started on a WindowDriver thread and joined only after the window is
		// closed. The other tests pass true, call run directly and fetch the window with
		// WindowDriver.openWindow.
		WindowDriver command = new WindowDriver(new Runnable() {
			public void run() {
				new AppConfigTool(null, false).run();
			}
		});
		final AppConfigTool.Window tool = (AppConfigTool.Window) command.window("AppConfigTool");
		WindowDriver.edt(new Callable() {
			public Object call() {
				// The second test's assertions on getArgs and getClasspath show the order: kind,
				// path, command, arguments, a fifth value, classpath. Here the argument is the
				// marker path, so the started touch creates the marker file.
				tool.setFields("executable", "/usr/bin", "touch", marker.getPath(), tmp.getRoot().getPath(), "");
				tool.add("Toucher");
				tool.save();
				return null;
			}
		});
		tool.close();
		command.join();
		Application app = stored().getApplicationList().getApplication("Toucher");
		assertEquals("executable", app.getKind());
		assertEquals("touch", app.getCommand());
		// Polls up to 100 times at 50 ms, about five seconds in all, because the started process
		// may create the marker after startApp has returned.
		ScriptUtilities.startApp("Toucher");
		for (int i = 0; i < 100 && !marker.exists(); i++)
			Thread.sleep(50);
		assertTrue(marker.exists());
	}

	/** -appconfig name opens on that application; it is edited, renamed and removed. */
	@Test
	public void openOnNamedApplicationAndEdit() throws Throwable {
		Application app = new Application("Shop");
		app.setKind("java");
		app.setCommand("shop.Main");
		// Stores the application before the tool opens, so "Shop" already exists for the tool to
		// select.
		ConfigurationManager.getCurrentConfig().getApplicationList().addApplication(app);
		ConfigurationManager.storeCurrentConfig();
		new AppConfigTool("Shop", true).run();
		final AppConfigTool.Window tool = (AppConfigTool.Window) WindowDriver.openWindow("AppConfigTool");
		assertEquals("Shop", tool.getSelected());
		WindowDriver.edt(new Callable() {
			public Object call() {
				tool.setFields("java", "/opt/shop", "shop.Main", "-demo", "", "lib/shop.jar");
				tool.apply();
				return null;
			}
		});
		// The stored file must hold the applied arguments and classpath once the window has
		// closed.
		DisplayStatusManager.closeWindow("AppConfigTool", true);
		assertEquals("-demo", stored().getApplicationList().getApplication("Shop").getArgs());
		assertEquals("lib/shop.jar", stored().getApplicationList().getApplication("Shop").getClasspath());

		new AppConfigTool("Shop", true).run();
		final AppConfigTool.Window again = (AppConfigTool.Window) WindowDriver.openWindow("AppConfigTool");
		WindowDriver.edt(new Callable() {
			public Object call() {
				// remove acts on the selected entry, "Shop", because the tool was opened on that
				// name; save then writes the shorter list.
				again.remove();
				again.save();
				return null;
			}
		});
		assertNull(stored().getApplicationList().getApplication("Shop"));
	}

	/** A SAP shortcut started without arguments is passed to sapgui.exe as /SHORTCUT=. */
	@Test
	public void sapShortcutWithoutArguments() throws Throwable {
		Application app = new Application("Logon");
		app.setKind("sap");
		app.setPath(tmp.getRoot().getPath());
		app.setCommand("logon.sap");
		app.setWorkingDir(tmp.getRoot().getPath());
		ConfigurationManager.getCurrentConfig().getApplicationList().addApplication(app);
		// The expected switch quotes the path and command joined by a slash.
		String shortcut = "/SHORTCUT=\"" + tmp.getRoot().getPath() + "/logon.sap\"";
		// null selects the one-argument startApp overload and an empty array the varargs one; both
		// cases must produce the same command line.
		for (String[] args : new String[][] {null, new String[0]}) {
			try {
				if (args == null)
					ScriptUtilities.startApp("Logon");
				else
					ScriptUtilities.startApp("Logon", args);
				// fail throws an AssertionError, which the catch below does not take, so a start
				// that succeeds fails the test.
				fail();
			} catch (RationalTestException e) {
				// no SAP GUI here: the run fails with the command line it tried
				assertTrue(e.getMessage(), e.getMessage().contains("sapgui.exe " + shortcut));
			}
		}
	}

	@Test
	public void refusals() throws Throwable {
		// Opening on a name that is not in the configuration leaves nothing selected.
		new AppConfigTool("None", true).run();
		final AppConfigTool.Window tool = (AppConfigTool.Window) WindowDriver.openWindow("AppConfigTool");
		assertNull(tool.getSelected());
		// Each of three cases must throw RationalTestException: a blank name, remove with nothing
		// selected, and a second add of "Twice", where the second call is the one expected to
		// throw.
		for (int i = 0; i < 3; i++) {
			// The loop index is copied into a final local so the anonymous Callable can read it.
			final int n = i;
			try {
				WindowDriver.edt(new Callable() {
					public Object call() {
						if (n == 0)
							tool.add("  ");
						else if (n == 1)
							tool.remove();
						else {
							tool.add("Twice");
							tool.add("Twice");
						}
						return null;
					}
				});
				fail("case " + n);
			} catch (RationalTestException e) {
			}
		}
	}
}
