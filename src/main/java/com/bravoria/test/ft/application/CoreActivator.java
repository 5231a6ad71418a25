package com.bravoria.test.ft.application;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Plugin;

/**
 * The core plug-in of the product. Inside an Eclipse workbench the platform creates it when
 * the plug-in starts; run from the command line it starts with the product's plug-in
 * properties (IvoryPluginProperties), with no bundle behind it.
 */
public class CoreActivator extends Plugin
{
	private static CoreActivator plugin = null;

	public CoreActivator()
	{
		plugin = this;
	}

	/**
	 * The running core plug-in, or null before it has started.
	 */
	public static Plugin getPlugin()
	{
		return plugin;
	}

	/**
	 * The log of the core plug-in, or null outside a workbench (no bundle to log for).
	 */
	public static ILog getCorePluginLog()
	{
		return plugin == null || plugin.getBundle() == null ? null : plugin.getLog();
	}
}
