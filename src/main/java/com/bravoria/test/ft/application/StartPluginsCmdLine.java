package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.JavaSystemUtilities;
import com.bravoria.test.ft.util.Message;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * -startplugins: starts the product's extension registry and contributes to it the plugin.xml
 * of each plug-in (JavaSystemUtilities.getCachedIvoryPlugins: jars or folders) that is not in
 * it yet. A plug-in is named by the Bundle-SymbolicName of its manifest, else by its file name.
 * Prints each plug-in it started with its count of extensions, then the count of plug-ins.
 */
public class StartPluginsCmdLine implements ICmdLineObject
{
	private static FtDebug debug = new FtDebug("StartPlugins");

	private static final Pattern EXTENSION_POINT = Pattern.compile("<extension-point\\s[^>]*id\\s*=\\s*\"([^\"]+)\"");

	public void run() throws RationalTestException
	{
		try
		{
			IvoryPluginProperties.updateProperties();
		}
		catch (Exception e)
		{
			throw new RationalTestException(Message.fmt("startplugins.no_registry", e.toString()));
		}
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		if (registry == null)
			throw new RationalTestException(Message.fmt("startplugins.no_registry", ""));
		String[] plugins = JavaSystemUtilities.getCachedIvoryPlugins();
		int started = 0;
		for (int i = 0; i < plugins.length; ++i)
		{
			File plugin = new File(plugins[i]);
			String name = plugin.getName().replaceFirst("\\.jar$", "");
			try
			{
				byte[] xml = read(plugin, "plugin.xml");
				if (xml == null)
					continue;
				byte[] mf = read(plugin, "META-INF/MANIFEST.MF");
				if (mf != null)
				{
					String symbolic = new Manifest(new ByteArrayInputStream(mf)).getMainAttributes().getValue("Bundle-SymbolicName");
					if (symbolic != null)
						name = symbolic.split(";")[0].trim();
				}
				if (registry.getExtensions(name).length > 0 || registry.getExtensionPoints(name).length > 0 || isProducts(registry, xml))
					continue;
				if (!registry.addContribution(new ByteArrayInputStream(xml), ContributorFactorySimple.createContributor(name), false,
					name, null, null))
				{
					// the registry refused the plug-in's plugin.xml
					System.out.println(Message.fmt("startplugins.failed", name, "plugin.xml"));
					continue;
				}
			}
			catch (Exception e)
			{
				debug.warning("cannot start " + plugins[i] + ": " + e);
				System.out.println(Message.fmt("startplugins.failed", name, e.toString()));
				continue;
			}
			++started;
			System.out.println(Message.fmt("startplugins.started", name, Integer.valueOf(registry.getExtensions(name).length)));
		}
		System.out.println(Message.fmt("startplugins.done", Integer.valueOf(started)));
	}

	/** True for the product's own plugin.xml, which IvoryPluginProperties has contributed. */
	private static boolean isProducts(IExtensionRegistry registry, byte[] xml) throws Exception
	{
		Matcher m = EXTENSION_POINT.matcher(new String(xml, "UTF-8"));
		while (m.find())
			if (registry.getExtensionPoint(IvoryPluginProperties.NAMESPACE + "." + m.group(1)) != null)
				return true;
		return false;
	}

	/** The content of a file of a plug-in jar or folder, or null when it has none. */
	private static byte[] read(File plugin, String path) throws Exception
	{
		if (plugin.isDirectory())
		{
			File f = new File(plugin, path);
			return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		}
		if (!plugin.isFile())
			return null;
		ZipFile jar = new ZipFile(plugin);
		try
		{
			ZipEntry entry = jar.getEntry(path);
			if (entry == null)
				return null;
			InputStream in = jar.getInputStream(entry);
			try
			{
				return in.readAllBytes();
			}
			finally
			{
				in.close();
			}
		}
		finally
		{
			jar.close();
		}
	}

	public String toString()
	{
		return "StartPlugins";
	}
}
