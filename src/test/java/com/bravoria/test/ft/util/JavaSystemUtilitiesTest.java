/*
 * Checks that getCachedIvoryPlugins expands java.class.path through a jar's manifest Class-Path. A
 * booter jar whose manifest names a file-URL directory and a relative lib.jar yields the booter
 * itself, then those two entries as paths, then the remaining class path entry.
 */
package com.bravoria.test.ft.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Test;

public class JavaSystemUtilitiesTest
{
	@Test
	public void classPathOfALauncherJarIsFollowed() throws Exception
	{
		File dir = Files.createTempDirectory("cp").toFile();
		File classes = new File(dir, "my classes");
		classes.mkdirs();
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// The directory name has a blank, which toURI encodes as %20, and the result must still
		// equal the plain path. The relative lib.jar resolves against the jar's own folder.
		mf.getMainAttributes().put(Attributes.Name.CLASS_PATH, classes.toURI().toString() + " lib.jar");
		File booter = new File(dir, "booter.jar");
		new JarOutputStream(new FileOutputStream(booter), mf).close();
		String saved = System.getProperty("java.class.path");
		try
		{
			// java.class.path is a global property, so it is restored in finally.
			System.setProperty("java.class.path", booter.getPath() + File.pathSeparator + "other");
			List<String> cp = Arrays.asList(JavaSystemUtilities.getCachedIvoryPlugins());
			assertEquals(Arrays.asList(booter.getPath(), classes.getPath(), new File(dir, "lib.jar").getPath(), "other"), cp);
		}
		finally
		{
			System.setProperty("java.class.path", saved);
		}
	}
}
