package com.bravoria.test.ft.sys;

import java.io.File;
import java.util.Vector;

/**
 * Searches the file system for files by name.
 */
public class FileSystem
{
	/* Set by stopSearch to end a running search early */
	private static volatile boolean stopped = false;

	/**
	 * Finds every file named fileName (compared without regard to case) under root.
	 * @return the full paths of the files found, in the order met; what was found so far when
	 *         stopSearch is called meanwhile
	 */
	public static String[] Search(String root, String fileName)
	{
		stopped = false;
		Vector found = new Vector();
		search(new File(root), fileName, found);
		String[] result = new String[found.size()];
		found.copyInto(result);
		return result;
	}

	/**
	 * Ends a running search.
	 */
	public static void stopSearch()
	{
		stopped = true;
	}

	private static void search(File dir, String fileName, Vector found)
	{
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length && !stopped; i++)
		{
			if (files[i].isDirectory())
				search(files[i], fileName, found);
			else if (files[i].getName().equalsIgnoreCase(fileName))
				found.addElement(files[i].getPath());
		}
	}
}
