package com.bravoria.test.ft;

/**
 * Thrown to stop the running script at the user's request.
 */
public class UserStoppedScriptError extends RationalTestError
{
	public UserStoppedScriptError(String message)
	{
		super(message);
	}
}
