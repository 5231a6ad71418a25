package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.sys.TestContext;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.JavaSystemUtilities;
import com.bravoria.test.ft.util.Message;

/**
 * -updateplugins: reads the plug-in jars of the installation again (the plugins folder of the
 * install folder) and adds those not yet there to the test class loader. Prints each jar and
 * the count.
 */
public class UpdatePluginsCmdLine implements ICmdLineObject
{
	private static FtDebug debug = new FtDebug("UpdatePlugins");

	public void run() throws RationalTestException
	{
		String[] plugins = JavaSystemUtilities.getCachedIvoryPlugins();
		for (int i = 0; i < plugins.length; ++i)
		{
			try
			{
				TestContext.getClassLoader().append(plugins[i]);
			}
			catch (Exception e)
			{
				debug.warning("cannot add " + plugins[i] + ": " + e);
			}
			System.out.println(plugins[i]);
		}
		System.out.println(Message.fmt("updateplugins.done", Integer.valueOf(plugins.length)));
	}

	public String toString()
	{
		return "UpdatePlugins";
	}
}
