package com.bravoria.test.util.regex;

/**
 * A regular expression that cannot be compiled.
 */
public class RegexSyntaxException extends Exception
{
	public RegexSyntaxException(String message)
	{
		super(message);
	}
}
