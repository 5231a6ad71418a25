package com.bravoria.test.ft.util;

import java.io.File;

import com.bravoria.test.ft.sys.OperatingSystem;

/**
 * The class path pieces that scripts are compiled and run with.
 */
public class ClasspathManager
{
	/**
	 * The user's own class path (the variable CLASSPATH), which scripts may use, or null.
	 */
	public static String getInputFiles()
	{
		String cp = OperatingSystem.getenv("CLASSPATH");
		return cp == null || cp.trim().length() == 0 ? null : cp;
	}

	/**
	 * The jars and zips of the customization folder, separated by the path separator, or null
	 * when there are none.
	 */
	public static String getCustomizationDirJars()
	{
		String dir = OperatingSystem.getCustomizationDir();
		File[] files = dir == null ? null : new File(dir).listFiles();
		if (files == null)
			return null;
		java.util.Arrays.sort(files);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < files.length; i++)
		{
			String name = files[i].getName().toLowerCase();
			if (files[i].isFile() && (name.endsWith(".jar") || name.endsWith(".zip")))
			{
				if (sb.length() > 0)
					sb.append(File.pathSeparator);
				sb.append(files[i].getPath());
			}
		}
		return sb.length() == 0 ? null : sb.toString();
	}
}
