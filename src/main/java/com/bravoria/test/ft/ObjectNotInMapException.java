package com.bravoria.test.ft;

/**
 * Thrown when a test object name or map id is not in the object map.
 */
public class ObjectNotInMapException extends RationalTestException
{
	public ObjectNotInMapException(String message)
	{
		super(message);
	}
}
