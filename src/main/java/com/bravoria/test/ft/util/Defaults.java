package com.bravoria.test.ft.util;

/**
 * The defaults of the configuration: the names of the JVM and the browser used when an
 * application names none.
 */
public class Defaults
{
	private String defaultJVM = null;
	private String defaultBrowser = null;

	/**
	 * @return the name of the default JVM, or null
	 */
	public String getDefaultJVM()
	{
		return defaultJVM;
	}

	public void setDefaultJVM(String name)
	{
		defaultJVM = name;
	}

	/**
	 * @return the name of the default browser, or null
	 */
	public String getDefaultBrowser()
	{
		return defaultBrowser;
	}

	public void setDefaultBrowser(String name)
	{
		defaultBrowser = name;
	}
}
