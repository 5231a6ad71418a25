package com.bravoria.test.ft.util;

import com.bravoria.test.ft.RationalTestException;

/**
 * Thrown when an option name is not one the product knows.
 */
public class OptionNotFoundException extends RationalTestException
{
	public OptionNotFoundException(String message)
	{
		super(message);
	}
}
