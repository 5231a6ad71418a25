package com.bravoria.test.ft.object.map;

import com.bravoria.test.ft.RationalTestException;

/**
 * An object map file (or the script definition naming it) that does not exist.
 */
public class ObjectMapNotFoundException extends RationalTestException
{
	public ObjectMapNotFoundException(String message)
	{
		super(message);
	}
}
