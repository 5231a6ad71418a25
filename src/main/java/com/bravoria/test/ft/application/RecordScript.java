package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;

/**
 * -recordscript (Windows only): asks the IDE to record a new script, of the given name or of a
 * name the IDE asks for.
 */
public class RecordScript extends ScriptBase implements ICmdLineObject
{
	public RecordScript(String script)
	{
		setScript(script);
	}

	public void run() throws RationalTestException
	{
		IdeCommand.getIde("-recordscript").recordScript(script);
	}

	public String toString()
	{
		return "RecordScript " + script;
	}
}
