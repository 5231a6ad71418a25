/*
 * Checks enabling and disabling of Java runtimes and Eclipse platforms, and listing of a Firefox
 * folder, against folders laid out by EnablerFixture. The install is set up once per class and a
 * new home is made before each test. Assertions read the files written into those folders and the
 * configuration reloaded from the shared file. Enabler takes a path or the words ALL or
 * DISABLE_ALL, EnableName takes a path, and refusals arrive as CommandLineProcessingException
 * carrying an exact message.
 */
package com.bravoria.test.ft.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bravoria.test.ft.enabler.EnablerFixture;
import com.bravoria.test.ft.enabler.EnablerSupport;
import com.bravoria.test.ft.enabler.JVM;
import com.bravoria.test.ft.util.Configuration;
import com.bravoria.test.ft.util.ConfigurationManager;
import com.bravoria.test.ft.util.Message;

import java.io.File;

import org.junit.Before;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The -enable, -enablename and -disableall commands on folders laid out like a Java runtime,
 * a Firefox 3.6 and an Eclipse platform; each test starts from an empty configuration.
 */
public class EnablerTest {
	/**
	 * The class name written into accessibility.properties as an assistive technology.
	 */
	private static final String BOOTSTRAP = "com.bravoria.test.ft.bootstrap.Bootstrap";
	/**
	 * Folder name used under both plugins and features of an Eclipse layout.
	 */
	private static final String PLUGIN = "com.bravoria.test.ft.enabler.wsw_7.0.0";

	@BeforeClass
	public static void setUpInstall() throws Exception {
		EnablerFixture.setUp();
	}

	@AfterClass
	public static void tearDownInstall() {
		EnablerFixture.tearDown();
	}

	@Before
	public void setUpHome() throws Exception {
		EnablerFixture.newHome();
	}

	private static Configuration saved() throws Exception {
		return ConfigurationManager.load(ConfigurationManager.getSharedFileName());
	}

	/**
	 * A runtime counts as enabled only if the bootstrap jar is in lib/ext and the properties file
	 * exists and names BOOTSTRAP; if any one is missing, it returns false.
	 */
	private static boolean enabledOnDisk(File jre) throws Exception {
		File props = new File(jre, "lib/accessibility.properties");
		return new File(jre, "lib/ext/rational_ft_bootstrap.jar").isFile() && props.isFile()
				&& EnablerFixture.read(props).contains(BOOTSTRAP);
	}

	@Test
	public void enableNameEnablesJre() throws Exception {
		File jre = EnablerFixture.jre("jre");
		new EnableName(jre.getPath()).run();

		assertTrue(new File(jre, "lib/ext/rational_ft_bootstrap.jar").isFile());
		// With no earlier properties file, the file holds exactly this one line ending in CRLF.
		assertEquals("assistive_technologies=" + BOOTSTRAP + "\r\n",
				EnablerFixture.read(new File(jre, "lib/accessibility.properties")));
		// The runtime is recorded by its lib folder, not its root. It is marked enabled and
		// becomes the default, since no default was set.
		JVM jvm = saved().getJvmList().getJVMByPath(new File(jre, "lib").getPath());
		assertNotNull(jvm);
		assertTrue(jvm.isEnabled());
		assertEquals(jvm.getName(), saved().getDefaults().getDefaultJVM());
	}

	@Test
	public void enableAllEnablesListedJresAndEnableOneAddsAnother() throws Exception {
		File j1 = EnablerFixture.jre("j1");
		File j2 = EnablerFixture.jre("j2");
		// The pre-written configuration lists only j1, under the name "first"; ALL enables listed
		// runtimes only, so j2 stays off.
		EnablerFixture.write(new File(ConfigurationManager.getSharedFileName()),
				"[JVM first]\npath=" + new File(j1, "lib").getPath() + "\n");

		new Enabler("ALL", false).run();
		assertTrue(enabledOnDisk(j1));
		assertFalse(enabledOnDisk(j2));
		assertEquals("first", saved().getDefaults().getDefaultJVM());

		// Enabling j2 by path adds a second entry and leaves "first" as the default.
		new Enabler(j2.getPath(), false).run();
		assertTrue(enabledOnDisk(j2));
		assertEquals(2, saved().getJvmList().length());
		assertEquals("first", saved().getDefaults().getDefaultJVM());
	}

	@Test
	public void disableAllUndoesEveryEnablement() throws Exception {
		File j1 = EnablerFixture.jre("j1");
		File j2 = EnablerFixture.jre("j2");
		// An existing properties file holds a comment with a non-ASCII character and another
		// technology, foo.Bar. Enabling puts BOOTSTRAP in front of foo.Bar, separated by a comma.
		EnablerFixture.write(new File(j1, "lib/accessibility.properties"), "# caf\u00e9\nassistive_technologies=foo.Bar\n");
		File eclipse = EnablerFixture.eclipse("eclipse");
		new Enabler(j1.getPath(), false).run();
		new EnableName(j2.getPath()).run();
		new EnableName(eclipse.getPath()).run();
		assertTrue(EnablerFixture.read(new File(j1, "lib/accessibility.properties"))
				.endsWith("\nassistive_technologies=" + BOOTSTRAP + ",foo.Bar\n"));

		// Disabling removes both jars, strips BOOTSTRAP back to foo.Bar and deletes the plugin and
		// feature folders. It keeps both runtime entries but marks them and the Eclipse shell not
		// enabled.
		new Enabler("DISABLE_ALL", false).run();

		assertFalse(new File(j1, "lib/ext/rational_ft_bootstrap.jar").exists());
		assertFalse(new File(j2, "lib/ext/rational_ft_bootstrap.jar").exists());
		String props = EnablerFixture.read(new File(j1, "lib/accessibility.properties"));
		assertTrue(props.endsWith("\nassistive_technologies=foo.Bar\n"));
		// Rewriting the file with the non-ASCII comment must not leave any NUL character in it.
		assertEquals(-1, props.indexOf('\0'));
		assertFalse(new File(eclipse, "plugins/" + PLUGIN).exists());
		assertFalse(new File(eclipse, "features/" + PLUGIN).exists());
		Configuration config = saved();
		assertEquals(2, config.getJvmList().length());
		assertFalse(config.getJvmList().getJVM(0).isEnabled());
		assertFalse(config.getJvmList().getJVM(1).isEnabled());
		assertFalse(config.getEclipseShellList().getEclipseShell(0).isEnabled());
	}

	@Test
	public void enableNameOfFirefoxListsItAndOfEclipseEnablesIt() throws Exception {
		// A Firefox layout built inside a folder named browsers is listed with kind "Firefox", and
		// its enabler extension is not installed.
		File ff = EnablerFixture.firefox36(EnablerFixture.eclipse("browsers"), true);
		new EnableName(ff.getPath()).run();
		// a Firefox folder is listed for the tool window to enable, not enabled here
		assertEquals("Firefox", saved().getBrowserList().getBrowser(0).getKind());
		assertFalse(new File(ff, "extensions/rtxff35enabler.xpi").exists());

		File eclipse = EnablerFixture.eclipse("eclipse");
		new EnableName(eclipse.getPath()).run();
		// Enabling an Eclipse layout writes the jar and plugin.xml under plugins and feature.xml
		// under features, and marks the shell enabled.
		assertTrue(new File(eclipse, "plugins/" + PLUGIN + "/rational_ft_bootstrap.jar").isFile());
		assertTrue(new File(eclipse, "plugins/" + PLUGIN + "/plugin.xml").isFile());
		assertTrue(new File(eclipse, "features/" + PLUGIN + "/feature.xml").isFile());
		assertTrue(saved().getEclipseShellList().getEclipseShell(0).isEnabled());
	}

	@Test
	public void folderThatIsNoEnvironmentIsRefusedWithItsMessage() throws Exception {
		File plain = EnablerFixture.eclipse("plain");
		// Without its plugins folder the layout is not recognized (message 5); a path that does
		// not exist gives message 1. Neither refusal writes a configuration file.
		new File(plain, "plugins").delete();
		assertRefused(new Enabler(plain.getPath(), false), Message.fmt("enabler.filechoosermsg5", plain.getPath()));
		File missing = new File(plain, "missing");
		assertRefused(new EnableName(missing.getPath()), Message.fmt("enabler.filechoosermsg1", missing.getPath()));
		assertFalse(new File(ConfigurationManager.getSharedFileName()).exists());
	}

	@Test
	public void enablerFileThatCannotBeWrittenIsRefused() throws Exception {
		File jre = EnablerFixture.jre("jre");
		File jar = new File(jre, "lib/ext/rational_ft_bootstrap.jar");
		// A directory in place of the jar cannot be written as a file; the refusal names that
		// path. plugin.xml below is tested the same way.
		jar.mkdirs();
		assertRefused(new Enabler(jre.getPath(), false), Message.fmt("enabler.cantwritefile", jar.getPath()));

		File eclipse = EnablerFixture.eclipse("eclipse");
		File xml = new File(eclipse, "plugins/" + PLUGIN + "/plugin.xml");
		xml.mkdirs();
		assertRefused(new EnableName(eclipse.getPath()), Message.fmt("enabler.cantwritefile", xml.getPath()));
	}

	@Test
	public void defaultJreWhoseFolderIsGoneGivesWayToTheRunningOne() throws Exception {
		File jre = EnablerFixture.jre("running");
		// The default "gone" points at a lib folder that does not exist. java.home is pointed at
		// the fixture runtime so that it counts as the running one, and the finally block restores
		// it.
		EnablerFixture.write(new File(ConfigurationManager.getSharedFileName()),
				"[Defaults]\njvm=gone\n\n[JVM gone]\npath=" + new File(jre, "gone/lib").getPath() + "\n");
		String javaHome = System.getProperty("java.home");
		System.setProperty("java.home", jre.getPath());
		try {
			EnablerSupport.getEnablerSupport().enableDefaultJRE();
		} finally {
			System.setProperty("java.home", javaHome);
		}
		Configuration config = saved();
		// The gone entry is replaced, leaving one entry: the running runtime, enabled on disk and
		// made the default.
		assertEquals(1, config.getJvmList().length());
		assertTrue(enabledOnDisk(jre));
		assertEquals(config.getJvmList().getJVM(0).getName(), config.getDefaults().getDefaultJVM());
	}

	/**
	 * fail sits inside the try, but its AssertionError is not caught here, so a command that is
	 * not refused fails the test; a refusal must carry exactly the expected message.
	 */
	private static void assertRefused(ICmdLineObject command, String message) {
		try {
			command.run();
			fail("not refused: " + command);
		} catch (CommandLineProcessingException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
