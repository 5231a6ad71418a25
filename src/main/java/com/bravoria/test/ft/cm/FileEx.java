package com.bravoria.test.ft.cm;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A File that can copy itself and name a free keep file beside itself.
 */
public class FileEx extends File
{
	public FileEx(String sPath)
	{
		super(sPath);
	}

	public FileEx(File file)
	{
		super(file.getPath());
	}

	/**
	 * Returns the first of "name.keep", "name.keep.1", "name.keep.2"... that does not exist. The
	 * file is not created.
	 */
	public FileEx makeNewKeepFile()
	{
		FileEx keep = new FileEx(getPath() + ".keep");
		for (int i = 1; keep.exists(); ++i)
			keep = new FileEx(getPath() + ".keep." + i);
		return keep;
	}

	/**
	 * Copies the contents to the destination, replacing it.
	 */
	public void copyTo(File dest) throws IOException
	{
		Files.copy(toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
