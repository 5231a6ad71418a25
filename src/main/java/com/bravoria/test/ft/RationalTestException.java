package com.bravoria.test.ft;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The base of the product's exceptions. It is unchecked: callers throw it without a throws
 * clause.
 */
public class RationalTestException extends RuntimeException implements IRationalThrowable
{
	private String contextDescription = null;

	public RationalTestException()
	{
		super();
	}

	public RationalTestException(String message)
	{
		super(message);
	}

	public RationalTestException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public String getClassName()
	{
		return getClass().getName();
	}

	public String getContextDescription()
	{
		return contextDescription;
	}

	public void setContextDescription(String description)
	{
		contextDescription = description;
	}

	public void throwIt()
	{
		throw this;
	}

	/**
	 * The stack trace of <code>e</code> as printStackTrace writes it (lines of the form
	 * <code>\tat a.b.C.m(F.java:N)</code>).
	 */
	public static String stackTraceString(Throwable e)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	/**
	 * The class name to report for <code>e</code>: the one an IRationalThrowable names, else its own.
	 */
	public static String className(Throwable e)
	{
		if (e instanceof IRationalThrowable)
			return ((IRationalThrowable)e).getClassName();
		return e.getClass().getName();
	}
}
