// Stands for the TPTP test-suite assets of a project: writes one <script>.testsuite file per script of the datastore, naming the script.
package com.bravoria.test.ft.script.impl;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.util.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;

public class HyadesAssetManager
{
	private static HyadesAssetManager instance = null;

	public static synchronized HyadesAssetManager get()
	{
		if (instance == null)
			instance = new HyadesAssetManager();
		return instance;
	}

	private static File suiteFile(String project, String script)
	{
		return new File(project, script.replace('.', File.separatorChar) + ".testsuite");
	}

	private static void write(String project, String script)
	{
		File file = suiteFile(project, script);
		try
		{
			FileManager.ensurePath(file);
			Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try
			{
				w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<testSuite name=\""
					+ script.substring(script.lastIndexOf('.') + 1) + "\" script=\"" + script + "\"/>\n");
			}
			finally
			{
				w.close();
			}
		}
		catch (Exception e)
		{
			throw new RationalTestException(e.toString());
		}
	}

	/**
	 * Writes the test suite of every script of the project that has none.
	 */
	public void createTestSuites(String project)
	{
		DatastoreDefinition.refresh(project);
		DatastoreDefinition dd = DatastoreDefinition.get(project);
		if (dd == null)
			return;
		for (Enumeration e = dd.getScripts(); e.hasMoreElements();)
		{
			String script = (String)e.nextElement();
			if (!suiteFile(project, script).exists())
				write(project, script);
		}
	}

	/**
	 * Moves the test suite of a renamed script to its new name.
	 */
	public void update(String project, String oldScriptName, String newScriptName)
	{
		suiteFile(project, oldScriptName).delete();
		write(project, newScriptName);
	}
}
