package com.bravoria.test.ft.script.impl;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.object.map.ObjectMap;
import com.bravoria.test.ft.script.IScriptDefinition;
import com.bravoria.test.ft.util.FileManager;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * The definition of a script: its language, its object map, its datapool, its helper superclass,
 * its verification points and the table of its test object names to map ids. Storing it keeps
 * the script caches of its map and datapool (ObjectMapScriptCache, DatapoolScriptCache) listing it. It is kept in
 * <code>resources/&lt;package path&gt;/&lt;Name&gt;.rftdef</code> of the datastore as a properties
 * file:
 * <pre>
 * script=pkg.Name
 * language=java
 * map=resources/pkg/Name.rftmap          (datastore-relative; .rftmap private, .rftxmap shared)
 * datapool=pool.rftdp                    (datastore-relative; absent: none)
 * iterator=...                           (datapool iterator class; absent: the default)
 * helperSuperclass=...                   (absent: RationalTestScript)
 * testobject.&lt;name&gt;=&lt;map id&gt;
 * vp.&lt;name&gt;=
 * </pre>
 */
public class ScriptDefinition implements IScriptDefinition
{
	private static final FtDebug debug = new FtDebug("def");

	private static final String TESTOBJECT = "testobject.";
	private static final String VP = "vp.";

	private String scriptName;
	private String datastore = null;
	private File file = null;
	private String language = "java";
	private String mapName = null;
	private String datapoolName = null;
	private String iteratorClassName = null;
	private String helperSuperclass = null;
	private ScriptDefinitionNameMap testObjects = new ScriptDefinitionNameMap();
	private Vector vps = new Vector();

	public ScriptDefinition(String scriptName)
	{
		this.scriptName = scriptName;
	}

	// ---------------------------------------------------------------- file names

	private static String path(String script)
	{
		return script.replace('.', File.separatorChar);
	}

	private static String inDatastore(String datastore, String relative)
	{
		return datastore == null ? relative : new File(datastore, relative).getPath();
	}

	/**
	 * The definition file of <code>script</code> (a Java class name) in the datastore.
	 */
	public static File getFile(String datastore, String script)
	{
		return new File(inDatastore(datastore, FileManager.getFileDataStoreLocation(FileManager.SCRIPT_DEFINITION)
			+ File.separator + path(script) + "." + FileManager.getFileSuffix(FileManager.SCRIPT_DEFINITION)));
	}

	/**
	 * The source file of the script; relative to the datastore when <code>datastore</code> is null.
	 */
	public static String getScriptFile(String datastore, String script, String extension)
	{
		return inDatastore(datastore, path(script) + "." + extension);
	}

	/**
	 * The source file of the script's helper (package <code>resources.&lt;package&gt;</code>,
	 * class <code>&lt;Name&gt;Helper</code>); relative to the datastore when
	 * <code>datastore</code> is null.
	 */
	public static String getScriptHelperFile(String datastore, String script, String extension)
	{
		return inDatastore(datastore, FileManager.getFileDataStoreLocation(FileManager.HELPER)
			+ File.separator + path(script) + "Helper." + extension);
	}

	// ---------------------------------------------------------------- load and store

	/**
	 * Reads a definition file; null when it does not exist.
	 */
	public static ScriptDefinition load(File file)
	{
		if (file == null || !file.isFile())
			return null;
		Properties p = new Properties();
		try
		{
			InputStream in = new FileInputStream(file);
			try
			{
				p.load(new InputStreamReader(in, "UTF-8"));
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			throw new RationalTestException(Message.fmt("scriptdefinition.load.error", file.getPath(), e.getMessage()));
		}
		ScriptDefinition sd = new ScriptDefinition(p.getProperty("script"));
		sd.file = file;
		sd.datastore = datastoreOf(file, sd.scriptName);
		sd.language = p.getProperty("language", "java");
		sd.mapName = p.getProperty("map");
		sd.datapoolName = p.getProperty("datapool");
		sd.iteratorClassName = p.getProperty("iterator");
		sd.helperSuperclass = p.getProperty("helperSuperclass");
		Object[] keys = p.keySet().toArray();
		Arrays.sort(keys);
		for (int i = 0; i < keys.length; i++)
		{
			String key = (String)keys[i];
			if (key.startsWith(TESTOBJECT))
				sd.testObjects.put(key.substring(TESTOBJECT.length()), p.getProperty(key));
			else if (key.startsWith(VP))
				sd.vps.addElement(key.substring(VP.length()));
		}
		if (FtDebug.DEBUG)
			debug.verbose("ScriptDefinition.load: " + file + " map=" + sd.mapName + " datapool=" + sd.datapoolName);
		return sd;
	}

	/**
	 * Writes <code>sd</code> to <code>file</code>. A datastore that has no definition yet gets one.
	 */
	public static void store(ScriptDefinition sd, File file)
	{
		ScriptDefinition old = load(file);
		Properties p = new Properties();
		p.setProperty("script", sd.scriptName);
		p.setProperty("language", sd.language);
		put(p, "map", sd.mapName);
		put(p, "datapool", sd.datapoolName);
		put(p, "iterator", sd.iteratorClassName);
		put(p, "helperSuperclass", sd.helperSuperclass);
		for (Enumeration e = sd.testObjects.keys(); e.hasMoreElements();)
		{
			String name = (String)e.nextElement();
			p.setProperty(TESTOBJECT + name, (String)sd.testObjects.get(name));
		}
		for (int i = 0; i < sd.vps.size(); i++)
			p.setProperty(VP + sd.vps.elementAt(i), "");
		try
		{
			StringWriter text = new StringWriter();
			p.store(text, null);
			String[] lines = text.toString().split("\r?\n");
			Arrays.sort(lines);
			FileManager.ensurePath(file);
			Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try
			{
				for (int i = 0; i < lines.length; i++)
					if (!lines[i].startsWith("#"))
						w.write(lines[i] + "\n");
			}
			finally
			{
				w.close();
			}
		}
		catch (Exception e)
		{
			throw new RationalTestException(Message.fmt("scriptdefinition.store.error", file.getPath(), e.getMessage()));
		}
		sd.file = file;
		if (sd.datastore == null)
			sd.datastore = datastoreOf(file, sd.scriptName);
		if (sd.datastore != null && !DatastoreDefinition.isValidDatastore(sd.datastore))
			DatastoreDefinition.create(sd.datastore);
		if (sd.datastore != null)
			updateScriptCaches(sd, old);
	}

	/**
	 * Lists the script in the script caches of its map and its datapool, and takes it from those
	 * of the map and datapool its stored definition named before. A cache left empty is deleted.
	 */
	private static void updateScriptCaches(ScriptDefinition sd, ScriptDefinition old)
	{
		String ds = sd.datastore;
		String name = sd.scriptName;
		if (old != null && old.mapName != null && !old.mapName.equals(sd.mapName))
		{
			ObjectMapScriptCache cache = ObjectMapScriptCache.load(ds, old.mapName);
			cache.removeScript(name);
			if (cache.getScriptCount() == 0)
				ObjectMapScriptCache.delete(ds, old.mapName);
			else
				ObjectMapScriptCache.store(cache, ds, old.mapName);
		}
		if (sd.mapName != null)
		{
			ObjectMapScriptCache cache = ObjectMapScriptCache.load(ds, sd.mapName);
			if (!cache.containsScript(name))
			{
				cache.addScript(name);
				ObjectMapScriptCache.store(cache, ds, sd.mapName);
			}
		}
		if (old != null && old.datapoolName != null && !old.datapoolName.equals(sd.datapoolName))
		{
			DatapoolScriptCache cache = DatapoolScriptCache.load(ds, old.datapoolName);
			cache.removeScript(name);
			if (cache.getScriptCount() == 0)
				DatapoolScriptCache.delete(ds, old.datapoolName);
			else
				DatapoolScriptCache.store(cache, ds, old.datapoolName);
		}
		if (sd.datapoolName != null)
		{
			DatapoolScriptCache cache = DatapoolScriptCache.load(ds, sd.datapoolName);
			if (!cache.containsScript(name))
			{
				cache.addScript(name);
				DatapoolScriptCache.store(cache, ds, sd.datapoolName);
			}
		}
	}

	private static void put(Properties p, String key, String value)
	{
		if (value != null)
			p.setProperty(key, value);
	}

	/**
	 * The datastore a definition file of that script sits in, or null when it is not where
	 * getFile puts it.
	 */
	private static String datastoreOf(File file, String script)
	{
		if (script == null)
			return null;
		String path = file.getAbsolutePath();
		String relative = getFile(null, script).getPath();
		if (!path.endsWith(File.separator + relative))
			return null;
		return path.substring(0, path.length() - relative.length() - 1);
	}

	// ---------------------------------------------------------------- the definition

	public String getScriptName() { return scriptName; }
	public String getLanguage() { return language; }
	public void setLanguage(String language) { this.language = language == null ? "java" : language; }
	public String getMapName() { return mapName; }
	public void setMapName(String mapName) { this.mapName = mapName; }
	public String getDatapoolName() { return datapoolName; }
	public void setDatapoolName(String datapoolName) { this.datapoolName = datapoolName; }
	public String getDatapoolIteratorClassName() { return iteratorClassName; }
	public void setDatapoolIteratorClassName(String name) { this.iteratorClassName = name; }
	public String getHelperSuperclass() { return helperSuperclass; }
	public void setHelperSuperclass(String helperSuperclass) { this.helperSuperclass = helperSuperclass; }
	public String getDatastore() { return datastore; }
	public void setDatastore(String datastore) { this.datastore = datastore; }

	/**
	 * The file the definition was read from or stored to, else its place in its datastore.
	 */
	public File getScriptDefinitionFile()
	{
		return file != null ? file : getFile(datastore, scriptName);
	}

	/**
	 * The simplified-script model of the script (a file that need not exist).
	 */
	public File getModelFile()
	{
		return new File(inDatastore(datastore, FileManager.getFileDataStoreLocation(FileManager.SCRIPT_DEFINITION)
			+ File.separator + path(scriptName) + ".xmi"));
	}

	/**
	 * The map id of a test object name (case ignored), or null.
	 */
	public String getMapId(String testObjectName)
	{
		return testObjectName == null ? null : (String)testObjects.get(testObjectName);
	}

	public void setMapId(String testObjectName, String mapId)
	{
		testObjects.put(testObjectName, mapId);
	}

	public void addTestObject(String testObjectName, String mapId)
	{
		setMapId(testObjectName, mapId);
	}

	public void removeTestObject(String testObjectName)
	{
		testObjects.remove(testObjectName);
	}

	/**
	 * The test object names, sorted (case ignored).
	 */
	public Enumeration getTestObjectNames()
	{
		return testObjects.keys();
	}

	public String[] getVPNames()
	{
		String[] result = new String[vps.size()];
		vps.copyInto(result);
		return result;
	}

	public void addVP(String vpName)
	{
		if (!vps.contains(vpName))
			vps.addElement(vpName);
	}

	/**
	 * Whether the script has a private map (.rftmap) of its own.
	 */
	public boolean isPrivateMap()
	{
		return mapName != null
			&& FileManager.getFileType(FileManager.getFileSuffix(mapName)) == FileManager.PRIVATE_MAP;
	}

	/**
	 * Deletes the script's private map file (<code>privateMapName</code>, or the map the
	 * definition names when null) with the script cache of that map; the definition then names
	 * no map.
	 */
	public void removePrivateMap(String privateMapName)
	{
		String name = privateMapName != null ? privateMapName : mapName;
		if (name == null || FileManager.getFileType(FileManager.getFileSuffix(name)) != FileManager.PRIVATE_MAP)
			return;
		File map = datastore == null ? new File(name) : new File(datastore, name);
		if (map.exists() && !map.delete())
			throw new RationalTestException(Message.fmt("scriptdefinition.remove_private_map.error", map.getPath()));
		if (datastore != null)
		{
			ObjectMap.deleteObjectMapState(datastore, name);
			ObjectMapScriptCache.delete(datastore, name);
		}
		if (name.equals(mapName))
			mapName = null;
	}

	public String toString()
	{
		return "ScriptDefinition: " + scriptName;
	}
}
