package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.sys.TestContext;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.JavaSystemUtilities;
import com.bravoria.test.ft.util.Message;

import java.io.File;

/**
 * -updateplugins: reads the product's plug-ins again (JavaSystemUtilities.getCachedIvoryPlugins)
 * and puts those that are there on the test class loader. Prints each plug-in and the count.
 */
public class UpdatePluginsCmdLine implements ICmdLineObject
{
	private static FtDebug debug = new FtDebug("UpdatePlugins");

	public void run() throws RationalTestException
	{
		String[] plugins = JavaSystemUtilities.getCachedIvoryPlugins();
		int count = 0;
		for (int i = 0; i < plugins.length; ++i)
		{
			if (!new File(plugins[i]).exists())
				continue;
			try
			{
				TestContext.getClassLoader().append(plugins[i]);
			}
			catch (Exception e)
			{
				debug.warning("cannot add " + plugins[i] + ": " + e);
				continue;
			}
			++count;
			System.out.println(plugins[i]);
		}
		System.out.println(Message.fmt("updateplugins.done", Integer.valueOf(count)));
	}

	public String toString()
	{
		return "UpdatePlugins";
	}
}
