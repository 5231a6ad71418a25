package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.object.map.IMappedTestObject;
import com.bravoria.test.ft.object.map.ObjectMap;
import com.bravoria.test.ft.script.IScriptDefinition;
import com.bravoria.test.ft.script.RationalTestScript;
import com.bravoria.test.ft.script.impl.DatastoreDefinition;
import com.bravoria.test.ft.script.impl.ScriptDefinition;
import com.bravoria.test.ft.services.IMonitor;
import com.bravoria.test.ft.util.FileManager;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;
import com.ibm.rational.test.ft.extensions.IKeywordScriptRecordParams;
import com.ibm.rational.test.ft.extensions.IScriptRecord;
import com.ibm.rational.test.ft.extensions.IScriptRecordParams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;

/**
 * The default script record (-record, -kwrecord, -create, -helper, -createhelpersuper and the
 * utility class). It writes Java scripts, their helpers, helper superclasses and utility
 * classes from the templates in /templates, and the script definitions.
 * <p>
 * A script pkg.Name is written to the datastore at ScriptDefinition.getScriptFile and extends
 * its helper (at ScriptDefinition.getScriptHelperFile); the helper extends the helper
 * superclass, or RationalTestScript, has one getter per test object of the script definition
 * (every object of the script's map is named there) and calls setScriptName("pkg.Name").
 * Recording itself needs the operating system's event hooks, which this program does not have.
 */
public class ScriptRecord extends ScriptRecordBase implements ICmdLineObject, IScriptRecord
{
	private static FtDebug debug = new FtDebug("rational_ft");

	private static final String JAVA = "java";
	private static final String SCRIPT_BASE = "com.bravoria.test.ft.script.RationalTestScript";

	private String language = null;

	public ScriptRecord()
	{
	}

	/**
	 * Only the script name and its language are used: recording, which would use the rest, is
	 * not available.
	 */
	public void initParams(IScriptRecordParams params)
	{
		setScript(params.getScriptName());
		language = params.getLanguage();
	}

	public void initKWParams(IKeywordScriptRecordParams params)
	{
		initParams(params);
	}

	/**
	 * Records a new script, or into an existing one before the given line.
	 */
	public void run() throws RationalTestException
	{
		start(script, rational_ft_impl.getDatastore());
	}

	public void start(String pForModuleName, String pForDataStore)
	{
		throw new RationalTestException(Message.fmt("scriptrecord.no_event_hooks", pForModuleName));
	}

	public void stop()
	{
	}

	public void pause()
	{
	}

	public void resume()
	{
	}

	public IMonitor getMonitor()
	{
		return null;
	}

	/**
	 * Creates an empty script, its helper and its definition. The arguments are, in the order
	 * ScriptCreate passes them: script name, datastore, shared map, shared datapool, helper
	 * superclass, keyword file, keyword name, keyword steps (each becomes a comment of the test
	 * method) and whether the script has no simplified-script model.
	 */
	public void createScript(String scriptName, String datastore, String mapName, String datapool,
			String helperSuper, String kwFileName, String keyword, String[] steps, boolean notModel)
		throws Exception
	{
		checkLanguage(language);
		checkClassName(scriptName);
		File defFile = ScriptDefinition.getFile(datastore, scriptName);
		if (defFile.exists() || new File(ScriptDefinition.getScriptFile(datastore, scriptName, JAVA)).exists())
			throw new RationalTestException(Message.fmt("scriptrecord.script_exists", scriptName));
		if (helperSuper != null)
			checkClassName(helperSuper);

		ScriptDefinition def = new ScriptDefinition(scriptName);
		def.setLanguage(JAVA);
		if (mapName != null)
			def.setMapName(existingFile(datastore, mapName, FileManager.SHARED_MAP));
		if (datapool != null)
			def.setDatapoolName(existingFile(datastore, datapool, FileManager.SHARED_DATAPOOL));
		def.setHelperSuperclass(helperSuper);

		StringBuffer body = new StringBuffer();
		if (keyword != null)
			body.append("\t\t// " + keyword + (kwFileName != null ? " (" + kwFileName + ")" : "") + "\n");
		for (int i = 0; steps != null && i < steps.length; i++)
			body.append("\t\t// " + steps[i] + "\n");
		if (body.length() == 0)
			body.append("\t\t// TODO Insert code here\n");

		String helperPath = ScriptDefinition.getScriptHelperFile(null, scriptName, JAVA);
		String helperName = className(helperPath);
		String helperPackage = packageName(helperPath);
		String source = template("script.java.tmpl")
			.replace("${packageLine}", packageLine(packageOf(scriptName)))
			.replace("${helperImport}", helperPackage.length() == 0 || helperPackage.equals(packageOf(scriptName))
				? "" : "import " + helperPackage + "." + helperName + ";\n")
			.replace("${scriptName}", scriptName)
			.replace("${className}", simpleName(scriptName))
			.replace("${helperClass}", helperName)
			.replace("${date}", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
			.replace("${body}", body.toString());

		ScriptDefinition.store(def, defFile);
		writeHelper(def, datastore);
		writeFile(new File(ScriptDefinition.getScriptFile(datastore, scriptName, JAVA)), source);
		DatastoreDefinition.refresh(datastore);
	}

	/**
	 * Regenerates the helper of a script from its definition: the arguments are the script
	 * name and the datastore.
	 */
	public void createHelper(String scriptName, String datastore) throws Exception
	{
		File defFile = ScriptDefinition.getFile(datastore, scriptName);
		ScriptDefinition def = defFile.exists() ? ScriptDefinition.load(defFile) : null;
		if (def == null)
			throw new RationalTestException(Message.fmt("scriptrecord.no_script_definition", scriptName, defFile.getPath()));
		writeHelper(def, datastore);
	}

	public void regenerateHelper(IScriptDefinition pToDefinition, String GUIDforScript) throws Exception
	{
		createHelper(pToDefinition.getScriptName(), rational_ft_impl.getDatastore());
	}

	/**
	 * Writes a helper superclass: the arguments are its full class name, the datastore and the
	 * language.
	 */
	public void createHelperSuper(String className, String datastore, String lang) throws Exception
	{
		writeClass("helpersuper.java.tmpl", className, datastore, lang);
	}

	/**
	 * Writes a utility class: the arguments are its full class name, the datastore and the
	 * language.
	 */
	public void createLibrary(String className, String datastore, String lang) throws Exception
	{
		writeClass("library.java.tmpl", className, datastore, lang);
	}

	private void writeClass(String templateName, String className, String datastore, String lang) throws IOException
	{
		checkLanguage(lang);
		checkClassName(className);
		File file = new File(datastore, className.replace('.', File.separatorChar) + "." + JAVA);
		if (file.exists())
			throw new RationalTestException(Message.fmt("scriptrecord.class_exists", className, file.getPath()));
		writeFile(file, template(templateName)
			.replace("${packageLine}", packageLine(packageOf(className)))
			.replace("${fullName}", className)
			.replace("${className}", simpleName(className)));
	}

	private void writeHelper(ScriptDefinition def, String datastore) throws IOException
	{
		String scriptName = def.getScriptName();
		if (addMapObjects(def, datastore))
			ScriptDefinition.store(def, ScriptDefinition.getFile(datastore, scriptName));
		String helperPath = ScriptDefinition.getScriptHelperFile(null, scriptName, JAVA);
		StringBuffer getters = new StringBuffer();
		String getter = template("helper_getter.tmpl");
		for (Enumeration names = def.getTestObjectNames(); names != null && names.hasMoreElements(); )
		{
			String name = (String)names.nextElement();
			getters.append(getter.replace("${objectName}", name).replace("${methodName}", methodName(name)));
		}
		String superclass = def.getHelperSuperclass();
		String source = template("helper.java.tmpl")
			.replace("${packageLine}", packageLine(packageName(helperPath)))
			.replace("${scriptName}", scriptName)
			.replace("${className}", className(helperPath))
			.replace("${superclass}", superclass != null && superclass.length() > 0 ? superclass : SCRIPT_BASE)
			.replace("${getters}", getters.toString());
		writeFile(new File(ScriptDefinition.getScriptHelperFile(datastore, scriptName, JAVA)), source);
	}

	/**
	 * Names every object of the script's map that the definition does not name yet, after its
	 * descriptive name (made unique with a number).
	 * 
	 * @return true when the definition changed
	 */
	private static boolean addMapObjects(ScriptDefinition def, String datastore)
	{
		String mapName = def.getMapName();
		if (mapName == null || mapName.length() == 0 || !new File(datastore, mapName).isFile())
			return false;
		ObjectMap map = ObjectMap.load(new File(datastore, mapName));
		HashSet ids = new HashSet();
		for (Enumeration names = def.getTestObjectNames(); names != null && names.hasMoreElements(); )
			ids.add(def.getMapId((String)names.nextElement()));
		boolean changed = false;
		for (Enumeration objects = map.elements(); objects.hasMoreElements(); )
		{
			IMappedTestObject mto = (IMappedTestObject)objects.nextElement();
			if (ids.contains(mto.getId()))
				continue;
			String desc = mto.getDescriptiveName();
			String base = methodName(desc == null || desc.length() == 0 ? "testObject" : desc);
			String name = base;
			for (int i = 2; def.getMapId(name) != null || isScriptMethod(name); i++)
				name = base + i;
			def.addTestObject(name, mto.getId());
			changed = true;
		}
		return changed;
	}

	/**
	 * A getter may not take the name of a method every script has (e.g. find or stop).
	 */
	private static boolean isScriptMethod(String name)
	{
		for (Class c = RationalTestScript.class; c != null; c = c.getSuperclass())
		{
			java.lang.reflect.Method[] methods = c.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++)
				if (methods[i].getName().equals(name))
					return true;
		}
		return false;
	}

	/**
	 * A map or datapool name may be given without its suffix; the file must exist.
	 */
	private static String existingFile(String datastore, String name, int type)
	{
		String suffix = "." + FileManager.getFileSuffix(type);
		if (new File(name).getName().indexOf('.') < 0)
			name = name + suffix;
		if (!new File(datastore, name).exists())
			throw new RationalTestException(Message.fmt("scriptrecord.file_not_found", name, datastore));
		return name;
	}

	private static void checkLanguage(String lang)
	{
		if (lang != null && lang.length() > 0 && !lang.equalsIgnoreCase(JAVA))
			throw new RationalTestException(Message.fmt("scriptrecord.language_not_supported", lang));
	}

	private static void checkClassName(String name)
	{
		boolean valid = name != null && name.length() > 0 && !name.startsWith(".") && !name.endsWith(".");
		for (int i = 0; valid && i < name.length(); i++)
		{
			char c = name.charAt(i);
			boolean start = (i == 0 || name.charAt(i - 1) == '.');
			valid = (c == '.' && !start) || (start ? Character.isJavaIdentifierStart(c) : Character.isJavaIdentifierPart(c));
		}
		if (!valid)
			throw new RationalTestException(Message.fmt("scriptrecord.invalid_name", name));
	}

	private static String methodName(String objectName)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < objectName.length(); i++)
		{
			char c = objectName.charAt(i);
			sb.append((i == 0 ? Character.isJavaIdentifierStart(c) : Character.isJavaIdentifierPart(c)) ? c : '_');
		}
		return sb.toString();
	}

	private static String packageOf(String className)
	{
		int ix = className.lastIndexOf('.');
		return ix < 0 ? "" : className.substring(0, ix);
	}

	private static String simpleName(String className)
	{
		return className.substring(className.lastIndexOf('.') + 1);
	}

	/**
	 * The package of a source file from its datastore-relative path.
	 */
	private static String packageName(String relativePath)
	{
		String path = relativePath.replace('\\', '/');
		int ix = path.lastIndexOf('/');
		return ix < 0 ? "" : path.substring(0, ix).replace('/', '.');
	}

	private static String className(String relativePath)
	{
		String name = new File(relativePath).getName();
		return name.substring(0, name.lastIndexOf('.'));
	}

	private static String packageLine(String pkg)
	{
		return pkg.length() == 0 ? "" : "package " + pkg + ";\n\n";
	}

	private static String template(String name) throws IOException
	{
		InputStream in = ScriptRecord.class.getResourceAsStream("/templates/" + name);
		if (in == null)
			throw new RationalTestException(Message.fmt("scriptrecord.no_template", name));
		try
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		finally
		{
			in.close();
		}
	}

	private static void writeFile(File file, String text) throws IOException
	{
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		if (FtDebug.DEBUG)
			debug.verbose("wrote " + file);
	}

	public String toString()
	{
		return "ScriptRecord: " + script;
	}
}
