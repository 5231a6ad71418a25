/*
 * Uses EnablerFixture's temp install and folder builders to drive BrowserList and EclipseShellList
 * by index, as the enabler window does, and SearchBrowsers.doSearch. The fixture is set up once
 * for the class and undone after all tests. Each test makes its own fresh folders under the
 * fixture root through eclipse(), even when the folder is only a parent for a browser, so the
 * tests share no files.
 */
package com.bravoria.test.ft.enabler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Enabling and disabling through the lists, as the enabler window does: a Firefox 3.6 folder
 * and an Eclipse folder; and how browsers are found.
 */
public class EnablerListsTest {
	/**
	 * Folder name that enabling is expected to create under both plugins and features.
	 */
	private static final String PLUGIN = "com.bravoria.test.ft.enabler.wsw_7.0.0";
	/**
	 * Feature folder the test creates itself; it must stay when enabling and be gone after
	 * disabling.
	 */
	private static final String GEF_FEATURE = "com.bravoria.test.ft.gef_7.0.0";

	@BeforeClass
	public static void setUpInstall() throws Exception {
		EnablerFixture.setUp();
	}

	@AfterClass
	public static void tearDownInstall() {
		EnablerFixture.tearDown();
	}

	@Test
	public void firefox36IsEnabledAndDisabled() throws Exception {
		// The eclipse() folder serves only as a fresh parent for the Firefox folder.
		File ff = EnablerFixture.firefox36(EnablerFixture.eclipse("ff"), true);
		BrowserList browsers = new BrowserList();
		browsers.setDirs(new String[] { ff.getPath() });
		// The kind is expected to come from Name in application.ini.
		assertEquals("Firefox", browsers.getBrowser(0).getKind());

		// Indexes refer to the entries in the order given to setDirs.
		browsers.enable(new int[] { 0 });
		// Enabling adds this extension file to the browser's extensions folder; disabling deletes
		// it.
		File xpi = new File(ff, "extensions/rtxff35enabler.xpi");
		assertTrue(xpi.isFile());
		assertTrue(browsers.getBrowser(0).isEnabled());

		browsers.disable(new int[] { 0 });
		assertFalse(xpi.exists());
		assertFalse(browsers.getBrowser(0).isEnabled());
	}

	@Test
	public void firefoxWithoutLauncherIsNotEnabled() throws Exception {
		// a Firefox 3.0 in .../lib/firefox with no .../bin/firefox beside it
		File ff = EnablerFixture.firefox36(new File(EnablerFixture.eclipse("usr"), "lib"), false);
		// Replaces the 3.6.28 version with 3.0.19; with no launcher file in the folder, enabling
		// must leave the browser not enabled.
		EnablerFixture.write(new File(ff, "application.ini"), "[App]\nName=Firefox\nVersion=3.0.19\n");
		BrowserList browsers = new BrowserList();
		browsers.setDirs(new String[] { ff.getPath() });
		browsers.enable(new int[] { 0 });
		assertFalse(browsers.getBrowser(0).isEnabled());
	}

	@Test
	public void eclipseIsEnabledAndDisabled() throws Exception {
		File eclipse = EnablerFixture.eclipse("eclipse");
		File gefFeature = new File(eclipse, "features/" + GEF_FEATURE);
		gefFeature.mkdirs();
		EclipseShellList shells = new EclipseShellList();
		shells.setDirs(new File[] { eclipse });
		assertTrue(shells.anyNeedEnabling(new int[] { 0 }));

		shells.enable(new int[] { 0 });
		assertTrue(gefFeature.isDirectory());
		String[] pluginFiles = new File(eclipse, "plugins/" + PLUGIN).list();
		java.util.Arrays.sort(pluginFiles);
		// Sorted because File.list() guarantees no order.
		assertEquals("[plugin.xml, rational_ft_bootstrap.jar]", java.util.Arrays.toString(pluginFiles));
		assertEquals(4, new File(eclipse, "features/" + PLUGIN).list().length);
		assertTrue(shells.anyEnabled(new int[] { 0 }));

		shells.disable(new int[] { 0 });
		// Disabling removes every folder under plugins and features, including the GEF feature
		// made by the test.
		assertEquals(0, new File(eclipse, "plugins").list().length);
		assertEquals(0, new File(eclipse, "features").list().length);
		assertFalse(shells.anyEnabled(new int[] { 0 }));
	}

	@Test
	public void eclipseWhosePluginsFolderIsGoneIsLeftAsItIs() throws Exception {
		File eclipse = EnablerFixture.eclipse("gone");
		EclipseShellList shells = new EclipseShellList();
		shells.setDirs(new File[] { eclipse });
		// plugins is deleted after setDirs; disable and enable must then run without throwing and
		// the shell stays not enabled.
		new File(eclipse, "plugins").delete();
		shells.disable(new int[] { 0 });
		shells.enable(new int[] { 0 });
		assertFalse(shells.anyEnabled(new int[] { 0 }));
	}

	@Test
	public void searchFindsEveryBrowserUnderTheRoot() throws Exception {
		File root = EnablerFixture.eclipse("search");
		File a = EnablerFixture.firefox36(new File(root, "a"), true);
		File b = EnablerFixture.firefox36(new File(root, "b"), true);
		// Results are expected in folder order, a before b.
		BrowserList found = SearchBrowsers.doSearch(root.getPath());
		assertEquals(2, found.length());
		assertEquals(a.getPath(), found.getBrowser(0).getPath());
		assertEquals(b.getPath(), found.getBrowser(1).getPath());
	}
}
