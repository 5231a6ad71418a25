package com.bravoria.test.ft.enabler;

import com.bravoria.test.ft.util.Configuration;
import com.bravoria.test.ft.util.ConfigurationManager;

import java.awt.Component;
import java.util.Vector;

/**
 * The enabler as the rest of the product sees it: the names of the configured JVMs and
 * browsers, the window that enabler dialogs belong to, and the choices made in that window.
 */
public class EnablerTool
{
	/* The open enabler window, or null */
	private Component window = null;

	public EnablerTool()
	{
	}

	/**
	 * @return the open enabler window, the parent of the enabler's dialogs; null when none is open
	 */
	public synchronized Component getEnablerStaticInstance()
	{
		return window;
	}

	/**
	 * Records the enabler window that is open (null once it is closed).
	 */
	public synchronized void setEnablerStaticInstance(Component window)
	{
		this.window = window;
	}

	/**
	 * @return true when the user works in the enabler window, so questions are asked in dialogs
	 */
	public boolean getEenableShowDialogs()
	{
		return getEnablerStaticInstance() != null;
	}

	/**
	 * @return true when the GEF enabler is to be added to Eclipse platforms; the window offers
	 *         no GEF enabler, so false
	 */
	public boolean getgefFlag()
	{
		return false;
	}

	/**
	 * @return the names of the JVMs of the current configuration
	 */
	public String[] callStaticGetJVMs()
	{
		Configuration config = ConfigurationManager.getCurrentConfig();
		if (config == null)
			return new String[0];
		Vector jvms = config.getJvmList().getJVMs();
		String[] names = new String[jvms.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = ((JVM)jvms.elementAt(i)).getName();
		return names;
	}

	/**
	 * @return the names of the browsers of the current configuration
	 */
	public String[] callStaticGetBrowsers()
	{
		Configuration config = ConfigurationManager.getCurrentConfig();
		if (config == null)
			return new String[0];
		Vector browsers = config.getBrowserList().getBrowsers();
		String[] names = new String[browsers.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = ((Browser)browsers.elementAt(i)).getName();
		return names;
	}
}
