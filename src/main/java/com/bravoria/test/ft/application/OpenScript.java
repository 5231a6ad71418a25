package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;

/**
 * -openscript: opens a script in the IDE's editor at the -line value (the first line when no
 * -line is given).
 */
public class OpenScript extends ScriptBase implements ICmdLineObject
{
	public OpenScript(String script)
	{
		setScript(script);
	}

	public void run() throws RationalTestException
	{
		IdeCommand.getIde("-openscript").openScript(script, getLine());
	}

	public String toString()
	{
		return "OpenScript " + script + " line " + getLine();
	}
}
