/*
 * Checks that ImportConfigHelper.importFiles unpacks a zip archive into the configuration and
 * customization folders named by two system properties, limited to the folder chosen by the
 * selection argument ("all", "configuration" or "customization"). Each test builds an archive in a
 * fresh temp folder with zip(), imports it, then reads the written files back and uses isOpen() to
 * assert that the archive is no longer held open. Entry names use backslash separators behind a
 * "configuration" or "customization" prefix. An entry that climbs out of its folder is expected to
 * stop the import with an IOException.
 */
package com.bravoria.test.ft.config;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ImportConfigHelperTest
{
	/**
	 * dir is a new temp folder for each test; conf and cust lie inside it but are not created
	 * here, so the import has to create them.
	 */
	private File dir, conf, cust;

	@Before
	public void setUp() throws Exception
	{
		dir = Files.createTempDirectory("import").toFile();
		conf = new File(dir, "conf");
		cust = new File(dir, "cust");
		// Set before each test so the helper writes under dir; tearDown clears both so later tests
		// do not see these temp paths.
		System.setProperty("rational.test.ft.configuration.dir", conf.getPath());
		System.setProperty("rational.test.ft.customization.dir", cust.getPath());
	}

	@After
	public void tearDown()
	{
		System.clearProperty("rational.test.ft.configuration.dir");
		System.clearProperty("rational.test.ft.customization.dir");
	}

	/**
	 * Arguments alternate entry name and entry text, e.g. zip("a", "X", "b", "Y") gives two
	 * entries; an odd count reads past the end of the array. The archive is always dir/export.zip,
	 * so a second call in one test overwrites it.
	 */
	private String zip(String... namesAndTexts) throws Exception
	{
		File z = new File(dir, "export.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(z));
		for (int i = 0; i < namesAndTexts.length; i += 2)
		{
			out.putNextEntry(new ZipEntry(namesAndTexts[i]));
			out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
			out.closeEntry();
		}
		out.close();
		return z.getPath();
	}

	private static String read(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/** Whether this process holds the file open. */
	private static boolean isOpen(String path) throws Exception
	{
		// Works on Linux: each /proc/self/fd entry is a link to the file behind one open
		// descriptor. The target is compared with the canonical path because the temp folder may
		// be reached through a link; links that cannot be read are ignored.
		for (File fd : new File("/proc/self/fd").listFiles())
		{
			try
			{
				if (Files.readSymbolicLink(fd.toPath()).toString().equals(new File(path).getCanonicalPath()))
					return true;
			}
			catch (IOException e)
			{
			}
		}
		return false;
	}

	@Test
	public void importsExportIntoConfigurationAndCustomizationFolders() throws Exception
	{
		// proxy.jar has no folder prefix, yet it is expected in the customization folder.
		String z = zip("configuration\\configurations.rftcfg", "CFG",
			"customization\\ui.rftcust", "CUST",
			"proxy.jar", "JAR");
		ImportConfigHelper.importFiles(z, "all", false, false);
		assertEquals("CFG", read(new File(conf, "configurations.rftcfg")));
		assertEquals("CUST", read(new File(cust, "ui.rftcust")));
		assertEquals("JAR", read(new File(cust, "proxy.jar")));
		// All three entries are counted, including the one without a folder prefix.
		assertEquals(3, ImportConfigHelper.getJarFileEntries(z).length);
		assertFalse(isOpen(z));
		// an archive whose name has no suffix
		File plain = new File(dir, "export");
		assertTrue(new File(z).renameTo(plain));
		ImportConfigHelper.importFiles(plain.getPath(), "all", false, false);
	}

	@Test
	public void importsOnlyTheSelectedFolder() throws Exception
	{
		String z = zip("configuration\\configurations.rftcfg", "CFG", "customization\\ui.rftcust", "CUST");
		// Selecting "configuration" must leave the customization entry unwritten.
		ImportConfigHelper.importFiles(z, "configuration", false, false);
		assertTrue(new File(conf, "configurations.rftcfg").exists());
		assertFalse(new File(cust, "ui.rftcust").exists());
		// Backups are on, but only customization files are touched, so the configuration file from
		// the first import gets no .bak.
		ImportConfigHelper.importFiles(z, "customization", false, true);
		assertEquals("CUST", read(new File(cust, "ui.rftcust")));
		assertFalse(new File(conf, "configurations.rftcfg.bak").exists());
	}

	@Test
	public void keepsABackupAndRefusesEntriesOutsideTheFolder() throws Exception
	{
		cust.mkdirs();
		Files.write(new File(cust, "ui.rftcust").toPath(), "OLD".getBytes("UTF-8"));
		// Entries are handled in archive order: ui.rftcust is replaced first, "../evil.txt" then
		// aborts the import, so late.rftcust is never written.
		String z = zip("customization\\ui.rftcust", "NEW", "customization\\../evil.txt", "BAD", "customization\\late.rftcust", "LATE");
		try
		{
			// The last argument true keeps the replaced file as name.bak, which holds "OLD"
			// afterwards.
			ImportConfigHelper.importFiles(z, "all", false, true);
			fail();
		}
		catch (IOException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("evil.txt"));
		}
		// The archive must be closed on the failing path as well.
		assertFalse(isOpen(z));
		assertEquals("NEW", read(new File(cust, "ui.rftcust")));
		assertEquals("OLD", read(new File(cust, "ui.rftcust.bak")));
		assertFalse(new File(dir, "evil.txt").exists());
		assertFalse(new File(cust, "late.rftcust").exists());
	}
}
