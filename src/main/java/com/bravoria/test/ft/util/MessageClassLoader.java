package com.bravoria.test.ft.util;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Loads message bundles from the folders and jars of a path (entries separated by the path
 * separator), then from the loader of the product.
 */
public class MessageClassLoader extends URLClassLoader
{
	public MessageClassLoader(String path)
	{
		super(toURLs(path), Message.class.getClassLoader());
	}

	private static URL[] toURLs(String path)
	{
		ArrayList urls = new ArrayList();
		StringTokenizer st = new StringTokenizer(path, File.pathSeparator);
		while (st.hasMoreTokens())
		{
			try
			{
				urls.add(new File(st.nextToken()).toURI().toURL());
			}
			catch (Exception e)
			{
			}
		}
		return (URL[])urls.toArray(new URL[urls.size()]);
	}
}
