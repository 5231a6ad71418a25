// Stands for the Windows registry: values by full key path, kept in a properties file (system property rational.test.ft.registry, else ~/.rational_ft/registry.properties).
package com.bravoria.test.ft.sys;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class WindowsRegistry
{
	private static File file()
	{
		String f = System.getProperty("rational.test.ft.registry");
		return f != null ? new File(f) : new File(System.getProperty("user.home"), ".rational_ft/registry.properties");
	}

	private static Properties load()
	{
		Properties p = new Properties();
		File f = file();
		if (f.isFile())
		{
			try (InputStream in = new FileInputStream(f))
			{
				p.load(in);
			}
			catch (Exception e)
			{
			}
		}
		return p;
	}

	/** The value at <code>key</code> (hive\path\name, case ignored), or null. */
	public static synchronized String getValue(String key)
	{
		return load().getProperty(key.toUpperCase());
	}

	/** Sets (or with a null value removes) the value at <code>key</code>; false when it cannot be stored. */
	public static synchronized boolean setValue(String key, String value)
	{
		Properties p = load();
		if (value == null)
			p.remove(key.toUpperCase());
		else
			p.setProperty(key.toUpperCase(), value);
		File f = file();
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f))
		{
			p.store(out, null);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
