package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.sys.TestContext;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.JavaSystemUtilities;
import com.bravoria.test.ft.util.Message;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * -startplugins: starts the product's extension registry and contributes to it the plugin.xml
 * of each plug-in jar of the installation not contributed yet (the jar joins the test class
 * loader). Prints each plug-in it started and its count of extensions.
 */
public class StartPluginsCmdLine implements ICmdLineObject
{
	private static FtDebug debug = new FtDebug("StartPlugins");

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
			String name = new File(plugins[i]).getName();
			name = name.substring(0, name.length() - ".jar".length());
			if (registry.getExtensions(name).length > 0 || registry.getExtensionPoints(name).length > 0)
				continue;
			try
			{
				ZipFile jar = new ZipFile(plugins[i]);
				try
				{
					ZipEntry xml = jar.getEntry("plugin.xml");
					if (xml == null)
						continue;
					TestContext.getClassLoader().append(plugins[i]);
					InputStream in = jar.getInputStream(xml);
					try
					{
						registry.addContribution(in, ContributorFactorySimple.createContributor(name), false, name, null, null);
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
			catch (Exception e)
			{
				debug.warning("cannot start " + plugins[i] + ": " + e);
				System.out.println(Message.fmt("startplugins.failed", name, e.toString()));
				continue;
			}
			++started;
			System.out.println(Message.fmt("startplugins.started", name,
				Integer.valueOf(registry.getExtensions(name).length)));
		}
		System.out.println(Message.fmt("startplugins.done", Integer.valueOf(started)));
	}

	public String toString()
	{
		return "StartPlugins";
	}
}
