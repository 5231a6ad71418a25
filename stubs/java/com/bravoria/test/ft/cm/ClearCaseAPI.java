// Stands for the Windows ClearCase automation API, which is not present here: it finds no install.
package com.bravoria.test.ft.cm;

public class ClearCaseAPI
{
	/**
	 * Returns the ClearCase install folder, or null when ClearCase is not installed.
	 */
	public static String getClearCasePath()
	{
		return null;
	}
}
