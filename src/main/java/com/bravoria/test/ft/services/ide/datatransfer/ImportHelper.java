package com.bravoria.test.ft.services.ide.datatransfer;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.util.ConfigurationManager;
import com.bravoria.test.ft.util.FileManager;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the data transfer files that ExportHelper writes: checks them, tells which of their
 * files a datastore already holds, and imports them into a datastore.
 */
public class ImportHelper
{
	private static FtDebug debug = new FtDebug("ImportHelper");

	/**
	 * True when the file is a data transfer file: a zip with the transfer manifest, whose other
	 * entries all belong to a datastore it names or are the configuration.
	 */
	public static boolean validateFile(File importFile)
	{
		try
		{
			ZipFile zip = new ZipFile(importFile);
			try
			{
				return getDatastores(zip) != null;
			}
			finally
			{
				zip.close();
			}
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/** The datastore names of the manifest, or null when the zip is not a valid transfer file. */
	private static List getDatastores(ZipFile zip) throws IOException
	{
		ZipEntry m = zip.getEntry(ExportHelper.MANIFEST);
		if (m == null)
			return null;
		Properties manifest = new Properties();
		InputStream in = zip.getInputStream(m);
		try
		{
			manifest.load(in);
		}
		finally
		{
			in.close();
		}
		if (!ExportHelper.FORMAT.equals(manifest.getProperty("format")) || manifest.getProperty("datastores") == null)
			return null;
		List names = Arrays.asList(manifest.getProperty("datastores").split(","));
		for (Enumeration e = zip.entries(); e.hasMoreElements(); )
		{
			ZipEntry entry = (ZipEntry)e.nextElement();
			String name = entry.getName();
			if (entry.isDirectory() || name.equals(ExportHelper.MANIFEST) || name.equals(ExportHelper.CONFIGURATION))
				continue;
			int slash = name.indexOf('/');
			if (slash <= 0 || !names.contains(name.substring(0, slash)))
				return null;
		}
		return names;
	}

	private static ZipFile open(String importFileName) throws IOException
	{
		if (importFileName == null || !new File(importFileName).isFile())
			throw new RationalTestException(Message.fmt("datatransfer.import.no_file", importFileName));
		ZipFile zip = new ZipFile(importFileName);
		if (getDatastores(zip) == null)
		{
			zip.close();
			throw new RationalTestException(Message.fmt("datatransfer.import.not_valid", importFileName));
		}
		return zip;
	}

	/**
	 * Imports the files of the transfer file into the datastore: those of the datastores named
	 * (all when importedDatastores is null or empty) go to the same path in the datastore, and
	 * the configuration is merged into the shared configuration.
	 */
	public static void importFiles(String importFileName, String datastore, String[] importedDatastores) throws IOException
	{
		File root = new File(datastore).getCanonicalFile();
		if (!root.isDirectory())
			throw new RationalTestException(Message.fmt("datatransfer.import.no_datastore", datastore));
		List wanted = (importedDatastores != null && importedDatastores.length > 0 ? Arrays.asList(importedDatastores) : null);
		ZipFile zip = open(importFileName);
		try
		{
			for (Enumeration e = zip.entries(); e.hasMoreElements(); )
			{
				ZipEntry entry = (ZipEntry)e.nextElement();
				String name = entry.getName();
				if (entry.isDirectory() || name.equals(ExportHelper.MANIFEST))
					continue;
				if (name.equals(ExportHelper.CONFIGURATION))
				{
					importConfiguration(zip, entry);
					continue;
				}
				int slash = name.indexOf('/');
				if (wanted != null && !wanted.contains(name.substring(0, slash)))
					continue;
				File target = new File(root, name.substring(slash + 1)).getCanonicalFile();
				if (!target.getPath().startsWith(root.getPath() + File.separator))
					throw new IOException(Message.fmt("datatransfer.import.outside", name));
				write(zip, entry, target);
				if (FtDebug.DEBUG)
					debug.verbose("imported " + name + " to " + target);
			}
		}
		finally
		{
			zip.close();
		}
	}

	private static void importConfiguration(ZipFile zip, ZipEntry entry) throws IOException
	{
		File shared = new File(ConfigurationManager.getSharedFileName());
		if (!shared.exists())
		{
			write(zip, entry, shared);
			return;
		}
		File temp = File.createTempFile("configurations", ".rftcfg");
		try
		{
			write(zip, entry, temp);
			ConfigurationManager.mergeConfigurationFiles(shared.getPath(), temp.getPath());
		}
		finally
		{
			temp.delete();
		}
	}

	private static void write(ZipFile zip, ZipEntry entry, File target) throws IOException
	{
		FileManager.ensurePath(target);
		InputStream in = zip.getInputStream(entry);
		try
		{
			OutputStream out = new FileOutputStream(target);
			try
			{
				ExportHelper.copy(in, out);
			}
			finally
			{
				out.close();
			}
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * The files of the transfer file that the datastore already holds (the ones an import would
	 * replace), as paths in the datastore with '/' separators.
	 */
	public static String[] getMatchingDataTransferFiles(String datastore, String importFileName)
	{
		Vector matching = new Vector();
		try
		{
			ZipFile zip = open(importFileName);
			try
			{
				for (Enumeration e = zip.entries(); e.hasMoreElements(); )
				{
					ZipEntry entry = (ZipEntry)e.nextElement();
					String name = entry.getName();
					if (entry.isDirectory() || name.equals(ExportHelper.MANIFEST) || name.equals(ExportHelper.CONFIGURATION))
						continue;
					String path = name.substring(name.indexOf('/') + 1);
					if (new File(datastore, path).isFile() && !matching.contains(path))
						matching.addElement(path);
				}
			}
			finally
			{
				zip.close();
			}
		}
		catch (IOException e)
		{
			throw new RationalTestException(Message.fmt("datatransfer.import.not_valid", importFileName));
		}
		String[] result = new String[matching.size()];
		matching.copyInto(result);
		return result;
	}
}
