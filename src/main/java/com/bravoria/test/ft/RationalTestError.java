package com.bravoria.test.ft;

/**
 * An error of the product: a state that a script cannot handle (no log, no script, a name set
 * twice).
 */
public class RationalTestError extends Error implements IRationalThrowable
{
	private String contextDescription = null;

	public RationalTestError()
	{
		super();
	}

	public RationalTestError(String message)
	{
		super(message);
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
}
