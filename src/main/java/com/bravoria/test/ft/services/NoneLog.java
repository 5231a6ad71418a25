package com.bravoria.test.ft.services;

import java.util.Vector;

/**
 * No log (rt.log_format none): messages are only counted for the script and test results;
 * no file is written.
 */
public class NoneLog extends BaseLog
{
	public NoneLog(String directory)
	{
		super(directory, null, "none");
	}

	protected void writeEntry(String time, int result, int event, String headline, Vector properties)
	{
	}
}
