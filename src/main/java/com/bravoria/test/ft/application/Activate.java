package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;

/**
 * -activate: brings the IDE window to the front.
 */
public class Activate implements ICmdLineObject
{
	public void run() throws RationalTestException
	{
		IdeCommand.getIde("-activate").activate();
	}

	public String toString()
	{
		return "Activate";
	}
}
