package com.bravoria.test.ft;

/**
 * A RationalTestException that carries another throwable: its name, message and stack trace
 * are reported with it.
 */
public class NestedException extends RationalTestException
{
	private Throwable nested = null;

	public NestedException(Throwable nested)
	{
		this(nested == null ? null : nested.getMessage(), nested);
	}

	public NestedException(String message, Throwable nested)
	{
		super(message, nested);
		this.nested = nested;
	}

	public Throwable getNestedException()
	{
		return nested;
	}

	public String getNestedExceptionName()
	{
		return nested == null ? null : className(nested);
	}

	public String getNestedExceptionMessage()
	{
		return nested == null ? null : nested.getMessage();
	}

	public String getNestedExceptionStackTrace()
	{
		return nested == null ? null : stackTraceString(nested);
	}
}
