package com.bravoria.test.ft.util;

import java.io.File;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * The kinds of files a datastore holds: for each file type its suffix and the folder of the
 * datastore it is kept in, plus small file-name helpers.
 */
public class FileManager
{
	public static final int SCRIPT = 1;
	public static final int HELPER = 2;
	public static final int SCRIPT_DEFINITION = 3;
	public static final int PRIVATE_MAP = 4;
	public static final int SHARED_MAP = 5;
	public static final int VERIFICATION_POINT = 6;
	public static final int SHARED_DATAPOOL = 21;
	public static final int PRIVATE_DATAPOOL = 22;
	public static final int MAP_SCRIPT_CACHE = 25;
	public static final int DATAPOOL_SCRIPT_CACHE = 29;
	public static final int VISUAL_MAP = 39;
	public static final int IMAGE = 40;

	/** The folder of a datastore that holds what belongs to its scripts. */
	public static final String RESOURCES = "resources";

	// type, suffix, folder in the datastore; the first type of a suffix is the one getFileType gives
	private static final Object[][] TYPES = {
		{Integer.valueOf(SCRIPT), "java", ""},
		{Integer.valueOf(HELPER), "java", RESOURCES},
		{Integer.valueOf(SCRIPT_DEFINITION), "rftdef", RESOURCES},
		{Integer.valueOf(PRIVATE_MAP), "rftmap", RESOURCES},
		{Integer.valueOf(SHARED_MAP), "rftxmap", RESOURCES},
		{Integer.valueOf(VERIFICATION_POINT), "rftvp", RESOURCES},
		{Integer.valueOf(SHARED_DATAPOOL), "rftdp", ""},
		{Integer.valueOf(PRIVATE_DATAPOOL), "rftdp", RESOURCES},
		{Integer.valueOf(MAP_SCRIPT_CACHE), "rftsmap", RESOURCES},
		{Integer.valueOf(DATAPOOL_SCRIPT_CACHE), "rftsdp", RESOURCES},
		{Integer.valueOf(VISUAL_MAP), "rftvmap", RESOURCES},
		{Integer.valueOf(IMAGE), "png", RESOURCES},
	};

	private static Object[] row(int type)
	{
		for (int i = 0; i < TYPES.length; i++)
			if (((Integer)TYPES[i][0]).intValue() == type)
				return TYPES[i];
		throw new IllegalArgumentException("file type " + type);
	}

	/**
	 * The suffix (without the dot) of files of <code>type</code>.
	 */
	public static String getFileSuffix(int type)
	{
		return (String)row(type)[1];
	}

	/**
	 * The folder, relative to the datastore, where files of <code>type</code> are kept ("" for
	 * the datastore itself).
	 */
	public static String getFileDataStoreLocation(int type)
	{
		return (String)row(type)[2];
	}

	/**
	 * The text after the last '.' of the file name in <code>path</code>, or "" when it has none.
	 */
	public static String getFileSuffix(String path)
	{
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/**
	 * The file type of a suffix (case ignored), or -1 when no type has it.
	 */
	public static int getFileType(String suffix)
	{
		for (int i = 0; suffix != null && i < TYPES.length; i++)
			if (((String)TYPES[i][1]).equalsIgnoreCase(suffix))
				return ((Integer)TYPES[i][0]).intValue();
		return -1;
	}

	/**
	 * <code>name</code> without its last suffix: "a/b.rftmap" gives "a/b".
	 */
	public static String stripFileSuffix(String name)
	{
		int dot = name.lastIndexOf('.');
		int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return dot > sep ? name.substring(0, dot) : name;
	}

	/**
	 * Whether <code>path</code> is a script helper of <code>datastore</code>: a
	 * <code>&lt;Script&gt;Helper.java</code> under its resources folder.
	 */
	public static boolean isHelper(String datastore, String path)
	{
		File resources = new File(datastore, getFileDataStoreLocation(HELPER)).getAbsoluteFile();
		File file = new File(path).getAbsoluteFile();
		String name = file.getName();
		if (!getFileSuffix(name).equals(getFileSuffix(HELPER)) || !stripFileSuffix(name).endsWith("Helper"))
			return false;
		return file.getPath().startsWith(resources.getPath() + File.separator);
	}

	/**
	 * <code>name</code> with '/' for every '\'.
	 */
	public static String toUnixFileName(String name)
	{
		return name == null ? null : name.replace('\\', '/');
	}

	/**
	 * Creates the folders above <code>file</code> that are missing.
	 */
	public static void ensurePath(File file)
	{
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
	}

	/**
	 * The version a jar's manifest gives (Bundle-Version, else Implementation-Version), or
	 * null.
	 */
	public static String getManifestVersion(File jar)
	{
		try
		{
			JarFile jf = new JarFile(jar);
			try
			{
				Manifest mf = jf.getManifest();
				if (mf == null)
					return null;
				Attributes a = mf.getMainAttributes();
				String v = a.getValue("Bundle-Version");
				return v != null ? v : a.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
			}
			finally
			{
				jf.close();
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
