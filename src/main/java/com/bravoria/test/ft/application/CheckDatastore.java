package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;

/**
 * Queued by -datastore after -startide: has the IDE open the session's datastore.
 */
public class CheckDatastore implements ICmdLineObject
{
	public void run() throws RationalTestException
	{
		IdeCommand.getIde("-datastore").checkDatastore(rational_ft_impl.getDatastore());
	}

	public String toString()
	{
		return "CheckDatastore";
	}
}
