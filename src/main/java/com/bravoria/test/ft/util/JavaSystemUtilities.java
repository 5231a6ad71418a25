package com.bravoria.test.ft.util;

import java.io.File;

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
	 * class path the program runs with.
	 */
	public static String[] getCachedIvoryPlugins()
	{
		String cp = System.getProperty("java.class.path");
		if (cp == null || cp.length() == 0)
			return new String[0];
		return cp.split(File.pathSeparator);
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
