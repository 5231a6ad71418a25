package com.bravoria.test.ft.util;

import com.bravoria.test.ft.sys.OSProcessInformation;

/**
 * What starting an application gave: the process, a status (2 started, 1 started in a JVM that is
 * not enabled, 0 failed) and a description of any problem.
 */
public class StartAppInfo
{
	private OSProcessInformation process;
	private int status;
	private String description;

	public StartAppInfo(OSProcessInformation process, int status, String description)
	{
		this.process = process;
		this.status = status;
		this.description = description;
	}

	public OSProcessInformation getOSProcessInformation()
	{
		return process;
	}

	public int getStatus()
	{
		return status;
	}

	/**
	 * @return the description of the problem, or null
	 */
	public String getDescription()
	{
		return description;
	}
}
