package com.bravoria.test.ft.util;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import com.bravoria.test.ft.sys.OperatingSystem;

/**
 * Facts about the installed product and the Java system it runs on.
 */
public class JavaSystemUtilities
{
	/** The version of the product, used when its jar carries none. */
	public static final String VERSION = "7.0.0";

	/**
	 * The install folder named by the variable IBM_RATIONAL_RFT_INSTALL_DIR, or null.
	 */
	public static String getInstallDir()
	{
		String dir = getenv("IBM_RATIONAL_RFT_INSTALL_DIR");
		return dir == null || dir.trim().length() == 0 ? null : dir;
	}

	/**
	 * The value of an environment variable, including those the session set.
	 */
	public static String getenv(String name)
	{
		return OperatingSystem.getenv(name);
	}

	/**
	 * The plug-ins of the product: outside an Eclipse workbench these are the entries of the
	 * class path the program runs with, including those a jar on it names in the Class-Path of
	 * its manifest (a launcher jar that only lists the real class path).
	 */
	public static String[] getCachedIvoryPlugins()
	{
		String cp = System.getProperty("java.class.path");
		ArrayList list = new ArrayList();
		String[] entries = cp == null || cp.length() == 0 ? new String[0] : cp.split(File.pathSeparator);
		for (int i = 0; i < entries.length; i++)
		{
			list.add(entries[i]);
			File f = new File(entries[i]);
			if (!f.isFile())
				continue;
			try
			{
				JarFile jar = new JarFile(f);
				try
				{
					Manifest mf = jar.getManifest();
					String more = mf == null ? null : mf.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
					String[] names = more == null || more.trim().length() == 0 ? new String[0] : more.trim().split("\\s+");
					for (int j = 0; j < names.length; j++)
						list.add(new File(new URL(f.getAbsoluteFile().getParentFile().toURI().toURL(), names[j]).toURI()).getPath());
				}
				finally
				{
					jar.close();
				}
			}
			catch (Exception e)
			{
			}
		}
		return (String[])list.toArray(new String[list.size()]);
	}

	/**
	 * The version of the product's core jar: the version in the manifest of
	 * <code>jar</code>, or of the jar this class was loaded from when <code>jar</code> is
	 * null; the product version when no manifest tells it.
	 */
	public static String getCoreJarVersion(String jar)
	{
		String version = null;
		try
		{
			File f = jar != null ? new File(jar)
				: new File(JavaSystemUtilities.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			if (f.isFile())
				version = FileManager.getManifestVersion(f);
		}
		catch (Exception e)
		{
		}
		return version != null ? version : VERSION;
	}
}
