package com.bravoria.test.ft.application;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Plugin;

/**
 * The core plug-in of the product. Inside an Eclipse workbench the platform creates it when
 * the plug-in starts; run from the command line nothing does, and getPlugin gives null.
 */
public class CoreActivator extends Plugin
{
	private static CoreActivator plugin = null;

	public CoreActivator()
	{
		plugin = this;
	}

	/**
	 * The running core plug-in, or null outside a workbench.
	 */
	public static Plugin getPlugin()
	{
		return plugin;
	}

	/**
	 * The log of the core plug-in, or null outside a workbench.
	 */
	public static ILog getCorePluginLog()
	{
		return plugin == null ? null : plugin.getLog();
	}
}
