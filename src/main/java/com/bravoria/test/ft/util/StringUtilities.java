package com.bravoria.test.ft.util;

/**
 * String helpers.
 */
public class StringUtilities
{
	/**
	 * A command-line argument as the program uses it. Arguments are passed as plain text, so the
	 * text comes back as it is.
	 */
	public static String getUnencodedString(String s)
	{
		return s;
	}
}
