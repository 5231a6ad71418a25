package com.bravoria.test.ft.services;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import com.bravoria.test.ft.util.JavaSystemUtilities;

/**
 * The install folder and the install options of the product. An install option is a system
 * property of that name, else a line of <code>ftinstall.properties</code> in the install
 * folder.
 */
public class FtInstallOptions
{
	public static final String OPTIONS_FILE = "ftinstall.properties";

	private static String installDir = null;
	private static Properties options = null;

	/**
	 * The install folder: the one set, else the one IBM_RATIONAL_RFT_INSTALL_DIR names, else
	 * null.
	 */
	public static synchronized String getInstallDir()
	{
		if (installDir == null)
			installDir = JavaSystemUtilities.getInstallDir();
		return installDir;
	}

	public static synchronized void setInstallDir(String dir)
	{
		installDir = dir;
		options = null;
	}

	/**
	 * The value of install option <code>name</code>, or null.
	 */
	public static String getOption(String name)
	{
		String value = System.getProperty(name);
		if (value != null)
			return value;
		return getOptions().getProperty(name);
	}

	/**
	 * An install option read as true or false, <code>defaultValue</code> when not set.
	 */
	public static boolean getBooleanOption(String name, boolean defaultValue)
	{
		String value = getOption(name);
		return value == null ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
	}

	private static synchronized Properties getOptions()
	{
		if (options == null)
		{
			options = new Properties();
			String dir = getInstallDir();
			File f = dir == null ? null : new File(dir, OPTIONS_FILE);
			if (f != null && f.isFile())
			{
				try
				{
					InputStream in = new FileInputStream(f);
					try
					{
						options.load(in);
					}
					finally
					{
						in.close();
					}
				}
				catch (Exception e)
				{
				}
			}
		}
		return options;
	}
}
