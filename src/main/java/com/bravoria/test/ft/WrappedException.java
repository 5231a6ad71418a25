package com.bravoria.test.ft;

/**
 * Wraps a throwable that is not an IRationalThrowable so that it can be given a context
 * description and thrown again unchecked. It reports the class name of what it wraps.
 */
public class WrappedException extends NestedException
{
	public WrappedException(Throwable wrapped)
	{
		super(wrapped);
	}

	public String getClassName()
	{
		return getNestedExceptionName();
	}
}
