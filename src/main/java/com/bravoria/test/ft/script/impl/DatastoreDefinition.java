package com.bravoria.test.ft.script.impl;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.application.DatastoreVersionChecker;
import com.bravoria.test.ft.script.ITestProject;
import com.bravoria.test.ft.sys.TestContext;
import com.bravoria.test.ft.util.FileManager;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A datastore (test project): a folder holding the definition file <code>datastore.rftdsf</code>,
 * a properties file with
 * <pre>
 * version=7.0.0       (the version of the program that made the datastore)
 * subtype=            ("" for Java projects, "NET" for .NET ones)
 * templates=          (datastore-relative script template files, comma separated)
 * </pre>
 * Its scripts are the script definitions found under its resources folder. Script classes are
 * compiled in place and loaded from the datastore folder.
 */
public class DatastoreDefinition implements ITestProject
{
	private static final FtDebug debug = new FtDebug("def");

	/** The name of the definition file in the datastore folder. */
	public static final String DEFINITION_FILE = "datastore.rftdsf";

	private static Hashtable definitions = new Hashtable();

	private File location;
	private Properties properties = new Properties();
	private Vector scripts = new Vector();

	private DatastoreDefinition(File location)
	{
		this.location = location;
		read();
	}

	/**
	 * The definition of the datastore, or null when the folder holds none.
	 */
	public static synchronized DatastoreDefinition get(String datastore)
	{
		if (!isValidDatastore(datastore))
			return null;
		String key = new File(datastore).getAbsolutePath();
		DatastoreDefinition result = (DatastoreDefinition)definitions.get(key);
		if (result == null)
		{
			result = new DatastoreDefinition(new File(key));
			definitions.put(key, result);
		}
		return result;
	}

	/**
	 * Reads the definition of the datastore again and finds its scripts anew.
	 */
	public static synchronized void refresh(String datastore)
	{
		DatastoreDefinition result = datastore == null ? null
			: (DatastoreDefinition)definitions.get(new File(datastore).getAbsolutePath());
		if (result != null && isValidDatastore(datastore))
			result.read();
		else
			get(datastore);
	}

	/**
	 * Whether the folder holds a datastore definition.
	 */
	public static boolean isValidDatastore(String datastore)
	{
		return datastore != null && new File(datastore, DEFINITION_FILE).isFile();
	}

	/**
	 * Makes <code>datastore</code> a datastore of the current version (the folder is created if
	 * needed) and returns its definition.
	 */
	public static DatastoreDefinition create(String datastore)
	{
		File file = new File(datastore, DEFINITION_FILE);
		Properties p = new Properties();
		p.setProperty("version", DatastoreVersionChecker.CURRENT_VERSION);
		p.setProperty("subtype", "");
		p.setProperty("templates", "");
		try
		{
			FileManager.ensurePath(file);
			OutputStream out = new FileOutputStream(file);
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
			throw new RationalTestException(Message.fmt("datastore.create.error", file.getPath(), e.getMessage()));
		}
		refresh(datastore);
		return get(datastore);
	}

	private void read()
	{
		Properties p = new Properties();
		try
		{
			InputStream in = new FileInputStream(new File(location, DEFINITION_FILE));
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
			throw new RationalTestException(Message.fmt("datastore.load.error", location.getPath(), e.getMessage()));
		}
		properties = p;
		Vector found = new Vector();
		String suffix = "." + FileManager.getFileSuffix(FileManager.SCRIPT_DEFINITION);
		File resources = new File(location, FileManager.getFileDataStoreLocation(FileManager.SCRIPT_DEFINITION));
		Vector files = new Vector();
		listFiles(resources, suffix, files);
		for (int i = 0; i < files.size(); i++)
		{
			String relative = relative(resources, (File)files.elementAt(i));
			found.addElement(relative.substring(0, relative.length() - suffix.length()).replace('/', '.'));
		}
		Collections.sort(found);
		scripts = found;
		if (FtDebug.DEBUG)
			debug.verbose("DatastoreDefinition: " + location + " scripts=" + scripts);
	}

	private static void listFiles(File dir, String suffix, Vector result)
	{
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
		{
			if (files[i].isDirectory() && !files[i].getName().startsWith("."))
				listFiles(files[i], suffix, result);
			else if (files[i].getName().endsWith(suffix))
				result.addElement(files[i]);
		}
	}

	private static String relative(File dir, File file)
	{
		return file.getAbsolutePath().substring(dir.getAbsolutePath().length() + 1).replace(File.separatorChar, '/');
	}

	/**
	 * The folder of the datastore that holds <code>file</code> (the nearest one above it), in the
	 * form <code>file</code> was given; null when none does.
	 */
	public static String getDatastorePathForFile(File file)
	{
		for (File dir = file; dir != null; dir = dir.getParentFile())
			if (isValidDatastore(dir.getPath()))
				return dir.getPath();
		if (!file.isAbsolute())
			return getDatastorePathForFile(file.getAbsoluteFile());
		return null;
	}

	/**
	 * The name of <code>file</code> relative to its datastore ('/' separated), or its path when it
	 * is in none.
	 */
	public static String getDatastoreRelativeName(File file)
	{
		String datastore = getDatastorePathForFile(file.getAbsoluteFile());
		if (datastore == null)
			return file.getPath();
		return relative(new File(datastore), file);
	}

	public String getLocation()
	{
		return location.getPath();
	}

	public String getDatastoreDefinitionFileName()
	{
		return new File(location, DEFINITION_FILE).getPath();
	}

	public String getVersion()
	{
		return properties.getProperty("version", "");
	}

	public String getProjectSubType()
	{
		return properties.getProperty("subtype", "");
	}

	/**
	 * The names of the datastore's scripts (Java class names), sorted.
	 */
	public Enumeration getScripts()
	{
		return scripts.elements();
	}

	/**
	 * The datastore-relative names of the script templates of the datastore that exist.
	 */
	public Enumeration getTemplates()
	{
		Vector result = new Vector();
		StringTokenizer st = new StringTokenizer(properties.getProperty("templates", ""), ",");
		while (st.hasMoreTokens())
		{
			String name = st.nextToken().trim();
			if (name.length() > 0 && new File(location, name).exists())
				result.addElement(name);
		}
		return result.elements();
	}

	/**
	 * The datastore-relative names of the simplified-script models that exist.
	 */
	public Enumeration getSimplifiedScriptVisuals()
	{
		Vector result = new Vector();
		for (int i = 0; i < scripts.size(); i++)
		{
			File model = modelFile((String)scripts.elementAt(i));
			if (model.exists())
				result.addElement(relative(location, model));
		}
		return result.elements();
	}

	/**
	 * The datastore-relative names of the verification point files of the scripts that have a
	 * simplified-script model.
	 */
	public Enumeration getSimplifiedScriptVPs()
	{
		Vector result = new Vector();
		Vector vps = new Vector();
		listFiles(location, "." + FileManager.getFileSuffix(FileManager.VERIFICATION_POINT), vps);
		for (int i = 0; i < scripts.size(); i++)
		{
			File model = modelFile((String)scripts.elementAt(i));
			if (!model.exists())
				continue;
			String base = FileManager.stripFileSuffix(relative(location, model));
			for (int j = 0; j < vps.size(); j++)
			{
				String vp = relative(location, (File)vps.elementAt(j));
				if (vp.startsWith(base + "/") || vp.startsWith(base + "."))
					result.addElement(vp);
			}
		}
		return result.elements();
	}

	private File modelFile(String script)
	{
		ScriptDefinition sd = new ScriptDefinition(script);
		sd.setDatastore(location.getPath());
		return sd.getModelFile();
	}

	/**
	 * Loads a class of the datastore (a script or its helper) with a class loader made for this
	 * call, so classes compiled since are seen. Its parent is the test class loader.
	 */
	public Class loadClass(String className)
	{
		try
		{
			URLClassLoader loader = new URLClassLoader(new URL[] {location.toURI().toURL()},
				TestContext.getClassLoader());
			return loader.loadClass(className);
		}
		catch (Exception e)
		{
			throw new RationalTestException(Message.fmt("datastore.load_class.error", className, location.getPath()));
		}
	}

	public String toString()
	{
		return "DatastoreDefinition: " + location;
	}
}
