/*
 * Command-line -createscript object: run asks the IDE found for that flag to create a script.
 */
package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;

/**
 * -createscript: runs the IDE's create-script wizard.
 */
public class CreateScript implements ICmdLineObject
{
	public void run() throws RationalTestException
	{
		IdeCommand.getIde("-createscript").createScript();
	}

	public String toString()
	{
		return "CreateScript";
	}
}
