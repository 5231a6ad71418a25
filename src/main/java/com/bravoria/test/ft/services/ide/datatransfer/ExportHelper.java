package com.bravoria.test.ft.services.ide.datatransfer;

import com.bravoria.test.ft.util.ConfigurationManager;
import com.bravoria.test.ft.util.FileManager;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a data transfer file: one zip holding chosen files of one or more datastores and the
 * shared application configuration they run with.
 * <p>
 * Entries: <code>META-INF/rational_ft.transfer</code> (properties: format, version, and
 * datastores, the comma-separated datastore names); <code>&lt;datastore name&gt;/&lt;path in
 * the datastore&gt;</code> for each file ('/' separators); and
 * <code>configuration/configurations.rftcfg</code>, the shared configuration, when there is one.
 */
public class ExportHelper
{
	static final String MANIFEST = "META-INF/rational_ft.transfer";
	static final String FORMAT = "rational_ft data transfer";
	static final String CONFIGURATION = "configuration/" + ConfigurationManager.CONFIGURATION_FILE;

	private static FtDebug debug = new FtDebug("ExportHelper");

	/**
	 * Exports the files into the zip <code>destination</code>.
	 *
	 * @param datastores the datastore folders the files come from
	 * @param exportFileNames the files: absolute paths inside one of the datastores, or paths
	 *        relative to a datastore (the first datastore that holds the file)
	 * @return true when the zip was written
	 * @throws FileNotFoundException when a file is in none of the datastores
	 */
	public static boolean exportFiles(String[] datastores, String[] exportFileNames, String destination) throws Exception
	{
		if (datastores == null || datastores.length == 0 || exportFileNames == null || destination == null)
			throw new IllegalArgumentException(Message.fmt("datatransfer.export.nothing"));
		File[] roots = new File[datastores.length];
		for (int i = 0; i < datastores.length; ++i)
			roots[i] = new File(datastores[i]).getCanonicalFile();

		Vector entries = new Vector();
		Vector files = new Vector();
		Vector names = new Vector();
		for (int i = 0; i < exportFileNames.length; ++i)
		{
			File file = null;
			File root = null;
			for (int d = 0; d < roots.length && file == null; ++d)
			{
				File f = new File(exportFileNames[i]);
				if (!f.isAbsolute())
					f = new File(roots[d], exportFileNames[i]);
				f = f.getCanonicalFile();
				if (f.isFile() && f.getPath().startsWith(roots[d].getPath() + File.separator))
				{
					file = f;
					root = roots[d];
				}
			}
			if (file == null)
				throw new FileNotFoundException(Message.fmt("datatransfer.export.no_file", exportFileNames[i]));
			String entry = root.getName() + "/" + FileManager.toUnixFileName(file.getPath().substring(root.getPath().length() + 1));
			if (!entries.contains(entry))
			{
				entries.addElement(entry);
				files.addElement(file);
			}
			if (!names.contains(root.getName()))
				names.addElement(root.getName());
		}

		StringBuffer dsNames = new StringBuffer();
		for (int i = 0; i < names.size(); ++i)
			dsNames.append(i > 0 ? "," : "").append(names.elementAt(i));
		Properties manifest = new Properties();
		manifest.setProperty("format", FORMAT);
		manifest.setProperty("version", "1");
		manifest.setProperty("datastores", dsNames.toString());

		File config = new File(ConfigurationManager.getSharedFileName());
		File dest = new File(destination);
		FileManager.ensurePath(dest);
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(dest));
		try
		{
			zip.putNextEntry(new ZipEntry(MANIFEST));
			manifest.store(zip, null);
			zip.closeEntry();
			for (int i = 0; i < entries.size(); ++i)
				add(zip, (String)entries.elementAt(i), (File)files.elementAt(i));
			if (config.isFile())
				add(zip, CONFIGURATION, config);
		}
		finally
		{
			zip.close();
		}
		if (FtDebug.DEBUG)
			debug.verbose("exported " + entries.size() + " files to " + destination);
		return true;
	}

	private static void add(ZipOutputStream zip, String entry, File file) throws IOException
	{
		zip.putNextEntry(new ZipEntry(entry));
		InputStream in = new FileInputStream(file);
		try
		{
			copy(in, zip);
		}
		finally
		{
			in.close();
		}
		zip.closeEntry();
	}

	static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
	}
}
