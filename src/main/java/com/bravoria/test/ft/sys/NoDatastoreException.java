package com.bravoria.test.ft.sys;

import com.bravoria.test.ft.RationalTestException;

/**
 * Thrown when a session is started on a datastore that is not there.
 */
public class NoDatastoreException extends RationalTestException
{
	private static final long serialVersionUID = 1L;

	public NoDatastoreException(String message)
	{
		super(message);
	}
}
