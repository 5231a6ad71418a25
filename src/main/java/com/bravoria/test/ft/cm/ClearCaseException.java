package com.bravoria.test.ft.cm;

/**
 * A source-control operation failed. The text is the error output of the tool or a message of
 * our own; toString gives that text alone, since callers build user messages from it.
 */
public class ClearCaseException extends RuntimeException
{
	public ClearCaseException()
	{
		super("");
	}

	public ClearCaseException(String sMessage)
	{
		super(sMessage);
	}

	public String toString()
	{
		String sMessage = getMessage();
		return sMessage == null ? "" : sMessage;
	}
}
