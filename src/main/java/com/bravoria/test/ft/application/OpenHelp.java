/*
 * Asks the IDE, found through IdeCommand.getIde("-openhelp"), to show the topic given to the
 * constructor.
 */
package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;

/**
 * -openhelp: shows a help topic in the IDE.
 */
public class OpenHelp implements ICmdLineObject
{
	private String topic;

	public OpenHelp(String topic)
	{
		this.topic = topic;
	}

	public void run() throws RationalTestException
	{
		IdeCommand.getIde("-openhelp").openHelp(topic);
	}

	public String toString()
	{
		return "OpenHelp " + topic;
	}
}
