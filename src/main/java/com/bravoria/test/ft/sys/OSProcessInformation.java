package com.bravoria.test.ft.sys;

/**
 * A process the product started (or found): its id, and once it has ended its exit code. A
 * process that could not be started has an error message.
 */
public class OSProcessInformation
{
	public long processId = 0;
	public int exitCode = 0;
	public String errorMessage = null;

	/** The running process when this program started it. */
	Process process = null;

	public OSProcessInformation()
	{
	}

	public String toString()
	{
		return "OSProcessInformation[pid=" + processId + ", exitCode=" + exitCode
			+ (errorMessage != null ? ", error=" + errorMessage : "") + "]";
	}
}
