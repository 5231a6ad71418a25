package com.bravoria.test.ft.cm;

/**
 * The running source-control operation was interrupted before all of its actions were applied.
 */
public class RationalCMInterruptedException extends ClearCaseException
{
	public RationalCMInterruptedException()
	{
		super();
	}
}
