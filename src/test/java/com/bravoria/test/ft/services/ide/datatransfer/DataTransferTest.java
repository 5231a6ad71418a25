/*
 * Sets up a source datastore with three files to transfer and one that stays out, opens a session
 * on it, and points the shared configuration folder, a system property, at conf1. Export packs the
 * named files into a zip, whether given relative to the datastore or as absolute paths, together
 * with the configuration file. Import unpacks them into another datastore and writes the
 * configuration into whatever folder the property names at that moment. The second test builds
 * zips by hand to show what validation and import refuse.
 */
package com.bravoria.test.ft.services.ide.datatransfer;

import static org.junit.Assert.*;

import com.bravoria.test.ft.application.rational_ft_impl;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Data transfer files written and read through the session, as an IDE asks for them.
 */
public class DataTransferTest
{
	/** The install option naming the folder of the shared configuration. */
	private static final String CONFIG_DIR = "rational.test.ft.configuration.dir";
	private File dir, source, target;
	private rational_ft_impl ft;

	private static void write(File f, String text) throws Exception
	{
		// Parent folders are created first, so nested paths such as pkg/Script2.java can be
		// written.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	private static String read(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Before
	public void setUp() throws Exception
	{
		dir = Files.createTempDirectory("transfer").toFile();
		source = new File(dir, "Project1");
		target = new File(dir, "Project2");
		target.mkdirs();
		write(new File(source, "Script1.java"), "class Script1 {}");
		write(new File(source, "pkg/Script2.java"), "class Script2 {}");
		write(new File(source, "resources/Shared.rftmap"), "<map/>");
		write(new File(source, "Other.java"), "class Other {}");
		ft = new rational_ft_impl();
		ft.initSession(source.getPath());
		// A system property applies to the whole JVM, so tearDown clears it after each test.
		System.setProperty(CONFIG_DIR, new File(dir, "conf1").getPath());
	}

	@After
	public void tearDown()
	{
		System.clearProperty(CONFIG_DIR);
	}

	@Test
	public void exportValidateImportAndList() throws Exception
	{
		String zip = new File(dir, "out/transfer.zip").getPath();
		write(new File(dir, "conf1/configurations.rftcfg"), "the applications");
		// The names mix paths relative to the datastore with an absolute path inside it; both are
		// accepted.
		assertTrue(ft.exportFiles(new String[] {source.getPath()},
			new String[] {"Script1.java", new File(source, "pkg/Script2.java").getPath(), "resources/Shared.rftmap"}, zip));
		assertTrue(ft.validateDataTransferFile(zip));
		// The target is still empty, so no file in the zip matches a file there.
		assertEquals(0, ft.getMatchingDataTransferFiles(target.getPath(), zip).length);
		// the configuration comes along into the importing side's shared configuration
		System.setProperty(CONFIG_DIR, new File(dir, "conf2").getPath());
		assertTrue(ft.importFiles(zip, target.getPath(), null));
		assertEquals("the applications", read(new File(dir, "conf2/configurations.rftcfg")));
		assertEquals("class Script1 {}", read(new File(target, "Script1.java")));
		assertEquals("class Script2 {}", read(new File(target, "pkg/Script2.java")));
		assertEquals("<map/>", read(new File(target, "resources/Shared.rftmap")));
		// Other.java was not named in the export, so it never reached the zip.
		assertFalse(new File(target, "Other.java").exists());
		// After the import all three exported files exist in the target and match, listed relative
		// to the datastore with forward slashes.
		String[] matching = ft.getMatchingDataTransferFiles(target.getPath(), zip);
		Arrays.sort(matching);
		assertEquals(Arrays.asList("Script1.java", "pkg/Script2.java", "resources/Shared.rftmap"), Arrays.asList(matching));
		// only the files of the datastores asked for are imported
		File third = new File(dir, "Project3");
		third.mkdirs();
		// Naming only a datastore that the zip does not hold still succeeds but writes nothing.
		assertTrue(ft.importFiles(zip, third.getPath(), new String[] {"Elsewhere"}));
		assertEquals(0, third.list().length);
	}

	/** A zip of the entries given as name, text, name, text ... */
	private String zip(String... entries) throws Exception
	{
		// The file name carries the argument count, 2 for the plain zip and 4 for the hand-made
		// transfer file, so the two do not overwrite each other.
		File f = new File(dir, "plain" + entries.length + ".zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
		// Steps by two: entries[i] is the entry name and entries[i + 1] its text, so the arguments
		// must come in pairs.
		for (int i = 0; i < entries.length; i += 2)
		{
			out.putNextEntry(new ZipEntry(entries[i]));
			out.write(entries[i + 1].getBytes("UTF-8"));
		}
		out.close();
		return f.getPath();
	}

	@Test
	public void badFilesAreRefused() throws Exception
	{
		// A zip without the manifest entry is not a valid transfer file, even when its paths look
		// like a datastore's.
		String plain = zip("Project1/Script1.java", "class Script1 {}");
		assertFalse(ft.validateDataTransferFile(plain));
		assertFalse(ft.importFiles(plain, target.getPath(), null));
		assertFalse(ft.validateDataTransferFile(new File(dir, "missing.zip").getPath()));
		assertFalse(ft.importFiles(new File(dir, "missing.zip").getPath(), target.getPath(), null));
		// A named file that does not exist in the datastore makes the whole export fail.
		assertFalse(ft.exportFiles(new String[] {source.getPath()}, new String[] {"Missing.java"}, new File(dir, "x.zip").getPath()));
		// a file outside the datastores is not exported
		write(new File(dir, "Outside.java"), "x");
		assertFalse(ft.exportFiles(new String[] {source.getPath()}, new String[] {"../Outside.java"}, new File(dir, "y.zip").getPath()));
		// an entry that climbs out of the datastore is not written
		String evil = zip(ExportHelper.MANIFEST, "format=" + ExportHelper.FORMAT + "\ndatastores=P\n", "P/../../escaped.txt", "x");
		assertTrue(ft.validateDataTransferFile(evil));
		assertFalse(ft.importFiles(evil, target.getPath(), null));
		// P/../../escaped.txt under the target would resolve to dir/escaped.txt, which must not
		// exist after the refused import.
		assertFalse(new File(dir, "escaped.txt").exists());
	}
}
