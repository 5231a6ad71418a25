package com.bravoria.test.ft.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * The class loader of a session: the product's own loader, to which folders and jars
 * (customization jars, script folders) can be appended while it runs.
 */
public class FtClassLoader extends URLClassLoader
{
	private static FtDebug debug = new FtDebug("classloader");

	public FtClassLoader()
	{
		this(FtClassLoader.class.getClassLoader());
	}

	public FtClassLoader(ClassLoader parent)
	{
		super(new URL[0], parent);
	}

	/**
	 * Appends a folder or jar to the places classes and resources are looked for.
	 */
	public void append(String path) throws MalformedURLException
	{
		URL url = new File(path).toURI().toURL();
		URL[] urls = getURLs();
		for (int i = 0; i < urls.length; i++)
			if (urls[i].equals(url))
				return;
		if (FtDebug.DEBUG)
			debug.verbose("append " + url);
		addURL(url);
	}
}
