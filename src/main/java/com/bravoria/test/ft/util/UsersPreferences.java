/*
 * Stores named groups of preferences in one properties file in the configuration folder. Each call
 * loads the whole file again, and setPreferences rewrites the file while keeping lines that belong
 * to other names. Both public methods are synchronized on the class, so a read and a rewrite never
 * overlap within this JVM.
 */
package com.bravoria.test.ft.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import com.bravoria.test.ft.sys.HashtableEx;
import com.bravoria.test.ft.sys.OperatingSystem;

/**
 * The user's stored preferences (font preferences), by name. They are kept in
 * preferences.properties of the configuration folder, one line per value:
 * <code>&lt;name&gt;.&lt;key&gt;=s:&lt;text&gt;</code> or <code>=i:&lt;number&gt;</code>.
 */
public class UsersPreferences
{
	public static final String FILE = "preferences.properties";

	/**
	 * The preferences stored under <code>name</code>, or null when none are.
	 */
	public static synchronized Object getPreferences(String name)
	{
		Properties p = load();
		HashtableEx table = null;
		// The dot is part of the prefix, so the name "ed" does not pick up the line "editor.size".
		String prefix = name + ".";
		for (Enumeration e = p.propertyNames(); e.hasMoreElements();)
		{
			String key = (String)e.nextElement();
			String value = p.getProperty(key);
			// Values shorter than the two-character tag are skipped; a value of just "s:" gives
			// empty text.
			if (!key.startsWith(prefix) || value.length() < 2)
				continue;
			if (table == null)
				table = new HashtableEx();
			String text = value.substring(2);
			// Example: under the name "editor", "editor.size=i:12" stores key "size" with Integer
			// 12, and "editor.face=s:Mono" stores "Mono"; any tag other than "i:" is read as text.
			table.put(key.substring(prefix.length()), value.startsWith("i:") ? (Object)Integer.valueOf(text) : text);
		}
		return table == null ? null : new FontPreferences(table);
	}

	/**
	 * Stores <code>preferences</code> under <code>name</code>, replacing what was there.
	 */
	public static synchronized void setPreferences(String name, FontPreferences preferences)
	{
		Properties p = load();
		String prefix = name + ".";
		// Existing keys are removed first, so a key missing from preferences does not survive the
		// rewrite.
		for (Iterator it = p.keySet().iterator(); it.hasNext();)
			if (((String)it.next()).startsWith(prefix))
				it.remove();
		for (Iterator it = preferences.preferences.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry e = (Map.Entry)it.next();
			p.setProperty(prefix + e.getKey(), (e.getValue() instanceof Integer ? "i:" : "s:") + e.getValue());
		}
		File f = file();
		FileManager.ensurePath(f);
		try
		{
			OutputStream out = new FileOutputStream(f);
			try
			{
				p.store(out, null);
			}
			finally
			{
				out.close();
			}
		}
		catch (Exception e)
		{
			new FtDebug("prefs").warning("cannot store preferences in " + f + ": " + e);
		}
	}

	private static File file()
	{
		return new File(OperatingSystem.getConfigurationDir(), FILE);
	}

	private static Properties load()
	{
		Properties p = new Properties();
		File f = file();
		// A missing file gives empty properties; read errors are ignored and keep whatever was
		// loaded before them.
		if (f.isFile())
		{
			try
			{
				InputStream in = new FileInputStream(f);
				try
				{
					p.load(in);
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
		return p;
	}
}
