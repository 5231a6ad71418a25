package com.bravoria.test.ft;

/**
 * Raised when playback is switched to manual mode after a failure; carries the failure that
 * caused the switch.
 */
public class ManualModeError extends Error implements IRationalThrowable
{
	private Throwable realException;
	private String contextDescription = null;

	public ManualModeError(Throwable realException, String message)
	{
		super(message);
		this.realException = realException;
	}

	public Throwable getRealException()
	{
		return realException;
	}

	/**
	 * The stack trace of the real exception, or of this error when there is none.
	 */
	public String getStackTraceString()
	{
		return RationalTestException.stackTraceString(realException != null ? realException : this);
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
