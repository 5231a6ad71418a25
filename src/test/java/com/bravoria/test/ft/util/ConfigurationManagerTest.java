/*
 * Tests ConfigurationManager on a temporary install and home set up by EnablerFixture. A current
 * configuration filled with a JVM, a browser, an Eclipse shell and an application is stored and
 * then loaded back with its values intact. The cached current configuration is reused until its
 * shared file is rewritten, and is then read again. Merging one configuration file into another
 * adds only the sections and keys that are missing. Each test calls newHome first so it works in a
 * home of its own.
 */
package com.bravoria.test.ft.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.bravoria.test.ft.config.Application;
import com.bravoria.test.ft.enabler.EnablerFixture;
import com.bravoria.test.ft.enabler.JVM;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The configuration file: stored and read back, read again when changed, merged.
 */
public class ConfigurationManagerTest {
	/**
	 * The install is set up once for the whole class and torn down after all tests.
	 */
	@BeforeClass
	public static void setUpInstall() throws Exception {
		EnablerFixture.setUp();
	}

	@AfterClass
	public static void tearDownInstall() {
		EnablerFixture.tearDown();
	}

	@Test
	public void configurationIsStoredAndReadBack() throws Exception {
		EnablerFixture.newHome();
		File jre = EnablerFixture.jre("jre");
		File ff = EnablerFixture.firefox36(EnablerFixture.eclipse("ff"), true);
		Configuration config = ConfigurationManager.getCurrentConfig();
		config.getJvmList().setDirs(new File[] { jre });
		JVM jvm = config.getJvmList().getJVM(0);
		// Run options containing a blank inside a -D value must come back unchanged after the
		// reload.
		jvm.setRunOptions("-Dx=a b -Xmx64m");
		config.setAsDefault(jvm);
		config.getBrowserList().setDirs(new String[] { ff.getPath() });
		config.getEclipseShellList().setDirs(new File[] { EnablerFixture.eclipse("eclipse") });
		Application app = new Application("OrderEntry");
		app.setKind("java");
		app.setPath("${user.home}/apps");
		app.setCommand("OrderEntry.jar");
		// The trailing blank and the empty working dir check that values are stored verbatim; the
		// classpath, never set, reads back as null.
		app.setArgs("-x 1 ");
		app.setWorkingDir("");
		config.getApplicationList().addApplication(app);
		ConfigurationManager.storeCurrentConfig();

		// load reads the shared file into a new Configuration, so the checks below test what was
		// written rather than the cached object.
		Configuration read = ConfigurationManager.load(ConfigurationManager.getSharedFileName());
		JVM jvm2 = read.getJvmList().getJVM(0);
		assertEquals(jvm.getName(), jvm2.getName());
		assertEquals(jvm.getPath(), jvm2.getPath());
		assertEquals("-Dx=a b -Xmx64m", jvm2.getRunOptions());
		assertEquals(jvm.getName(), read.getDefaults().getDefaultJVM());
		assertEquals(ff.getPath(), read.getBrowserList().getBrowser(0).getPath());
		assertEquals("firefox", read.getBrowserList().getBrowser(0).getCommand());
		assertEquals(1, read.getEclipseShellList().length());
		// The application is looked up as orderentry though it was added as OrderEntry, so
		// application names match without regard to case.
		Application app2 = read.getApplicationList().getApplication("orderentry");
		assertEquals("-x 1 ", app2.getArgs());
		assertEquals("", app2.getWorkingDir());
		assertNull(app2.getClasspath());
		// The ${user.home} placeholder expands against the system property, so a home of /home/x
		// gives /home/x/apps.
		assertEquals(System.getProperty("user.home") + "/apps", app2.getExpandedPath());
	}

	@Test
	public void currentConfigurationIsReadAgainWhenTheFileChanges() throws Exception {
		EnablerFixture.newHome();
		Configuration first = ConfigurationManager.getCurrentConfig();
		// While the file is unchanged, the same cached instance is returned.
		assertSame(first, ConfigurationManager.getCurrentConfig());
		File file = new File(ConfigurationManager.getSharedFileName());
		// Rewriting the shared file must make the next getCurrentConfig return a configuration
		// read from the new text.
		EnablerFixture.write(file, "[Application Notepad]\nkind=executable\n");
		assertEquals("executable",
				ConfigurationManager.getCurrentConfig().getApplicationList().getApplication("Notepad").getKind());
	}

	@Test
	public void mergeAddsOnlyWhatIsMissing() throws Exception {
		File home = EnablerFixture.newHome();
		File into = new File(home, "into.rftcfg");
		File from = new File(home, "from.rftcfg");
		// Worked merge: into has jvm=mine and an application A with command Mine. From contributes
		// browser=ff and application B, while its jvm=theirs and A's command Theirs are dropped
		// because into already has them.
		EnablerFixture.write(into, "[Defaults]\njvm=mine\n[Application A]\nkind=java\ncommand=Mine\n");
		EnablerFixture.write(from, "[Defaults]\njvm=theirs\nbrowser=ff\n[Application A]\ncommand=Theirs\n"
				+ "[Application B]\nkind=html\n");
		ConfigurationManager.mergeConfigurationFiles(into.getPath(), from.getPath());

		Configuration merged = ConfigurationManager.load(into.getPath());
		assertEquals(2, merged.getApplicationList().getApplications().size());
		assertEquals("Mine", merged.getApplicationList().getApplication("A").getCommand());
		assertEquals("html", merged.getApplicationList().getApplication("B").getKind());
		assertEquals("mine", merged.getDefaults().getDefaultJVM());
		assertEquals("ff", merged.getDefaults().getDefaultBrowser());
	}
}
