package com.bravoria.test.ft.services;

import java.util.HashMap;

/**
 * The table of strings shared by the session: each distinct text is kept once, and
 * getString hands out that one instance.
 */
public class StringTableService
{
	private static HashMap table = new HashMap();

	/**
	 * The table's instance of <code>s</code>, added to the table the first time.
	 */
	public static synchronized String getString(String s)
	{
		if (s == null)
			return null;
		String shared = (String)table.get(s);
		if (shared == null)
		{
			table.put(s, s);
			shared = s;
		}
		return shared;
	}
}
