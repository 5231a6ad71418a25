package com.bravoria.test.ft.sys;

/**
 * A process running on the machine: its name (the file name of its program) and its id.
 */
public class OSProcess
{
	public String processName;
	public long processId;

	public OSProcess(String processName, long processId)
	{
		this.processName = processName;
		this.processId = processId;
	}

	public String toString()
	{
		return processName + "(" + processId + ")";
	}
}
