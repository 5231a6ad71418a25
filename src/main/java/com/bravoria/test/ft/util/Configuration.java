package com.bravoria.test.ft.util;

import com.bravoria.test.ft.config.ApplicationList;
import com.bravoria.test.ft.enabler.Browser;
import com.bravoria.test.ft.enabler.BrowserList;
import com.bravoria.test.ft.enabler.EclipseShellList;
import com.bravoria.test.ft.enabler.JVM;
import com.bravoria.test.ft.enabler.JVMList;

/**
 * The configuration: the applications to test, the Java environments, browsers and Eclipse
 * platforms known to the enabler, and the defaults. ConfigurationManager loads and stores it.
 */
public class Configuration
{
	private ApplicationList applicationList = new ApplicationList();
	private JVMList jvmList = new JVMList();
	private BrowserList browserList = new BrowserList();
	private EclipseShellList eclipseShellList = new EclipseShellList();
	private Defaults defaults = new Defaults();

	public ApplicationList getApplicationList()
	{
		return applicationList;
	}

	public JVMList getJvmList()
	{
		return jvmList;
	}

	public BrowserList getBrowserList()
	{
		return browserList;
	}

	public EclipseShellList getEclipseShellList()
	{
		return eclipseShellList;
	}

	public Defaults getDefaults()
	{
		return defaults;
	}

	/**
	 * Makes the JVM the default one.
	 */
	public void setAsDefault(JVM jvm)
	{
		defaults.setDefaultJVM(jvm.getName());
	}

	/**
	 * Makes the browser the default one.
	 */
	public void setAsDefault(Browser browser)
	{
		defaults.setDefaultBrowser(browser.getName());
	}

	public boolean isJvmDefined(String name)
	{
		return name != null && jvmList.getJVM(name) != null;
	}

	public boolean isBrowserDefined(String name)
	{
		return name != null && browserList.getBrowser(name) != null;
	}

	public boolean isApplicationDefined(String name)
	{
		return applicationList.getApplication(name) != null;
	}
}
