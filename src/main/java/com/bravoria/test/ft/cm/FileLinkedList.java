package com.bravoria.test.ft.cm;

import com.bravoria.test.ft.util.FileManager;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The files a transaction works on.
 */
public class FileLinkedList extends LinkedList<File>
{
	/**
	 * Removes the files whose suffix is of the given FileManager file type.
	 */
	public void filter(int nFileType)
	{
		Iterator<File> i = iterator();
		while (i.hasNext()) {
			File file = i.next();
			if (FileManager.getFileType(FileManager.getFileSuffix(file.getPath())) == nFileType)
				i.remove();
		}
	}
}
