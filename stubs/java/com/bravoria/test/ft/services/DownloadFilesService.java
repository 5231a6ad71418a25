// Stands for the download service of a remote execution agent: copies project files from the run's source project folder into the datastore and records each file it was sent.
package com.bravoria.test.ft.services;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.bravoria.test.util.ServiceBroker;

/**
 * Copies each file from the source folder to the same relative path in the datastore; appends
 * "file<TAB>ok" or "file<TAB>missing" to the record file (datastore/download.record).
 */
public class DownloadFilesService implements IDownloadFiles
{
	private File source;
	private File datastore;

	public DownloadFilesService(String source, String datastore)
	{
		this.source = new File(source);
		this.datastore = new File(datastore);
	}

	/** Makes this the program's download service. */
	public void register()
	{
		ServiceBroker.getServiceBroker().registerService(IDownloadFiles.class.getName(), this);
	}

	public boolean download(String[] projectRelativeFiles)
	{
		boolean all = true;
		for (int i = 0; i < projectRelativeFiles.length; ++i)
		{
			File from = new File(source, projectRelativeFiles[i]);
			boolean ok = from.isFile();
			if (ok)
			{
				try
				{
					File to = new File(datastore, projectRelativeFiles[i]);
					to.getParentFile().mkdirs();
					Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				catch (IOException e)
				{
					ok = false;
				}
			}
			all &= ok;
			try
			{
				FileWriter w = new FileWriter(new File(datastore, "download.record"), true);
				w.write(projectRelativeFiles[i] + "\t" + (ok ? "ok" : "missing") + "\n");
				w.close();
			}
			catch (IOException e)
			{
			}
		}
		return all;
	}
}
