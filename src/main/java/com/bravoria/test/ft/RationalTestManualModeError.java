/*
 * Extends the manual-mode error with the error name, script name and line given at construction,
 * and with a stack-trace string that is passed in instead of being built from the real exception.
 */
package com.bravoria.test.ft;

/**
 * A manual-mode error reported against the script and line where it happened.
 */
public class RationalTestManualModeError extends ManualModeError
{
	private String errorName;
	private String scriptName;
	private int line;
	private String stackTrace;

	public RationalTestManualModeError(Throwable realException, String errorName, String message,
			String scriptName, int line, String stackTrace)
	{
		super(realException, message);
		this.errorName = errorName;
		this.scriptName = scriptName;
		this.line = line;
		this.stackTrace = stackTrace;
	}

	public String getErrorName()
	{
		return errorName;
	}

	public String getScriptName()
	{
		return scriptName;
	}

	public int getLine()
	{
		return line;
	}

	/**
	 * Overrides ManualModeError's version, so no trace is formatted here; a null stackTrace
	 * argument returns null.
	 */
	public String getStackTraceString()
	{
		return stackTrace;
	}
}
