package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;

/**
 * A command parsed from the rational_ft command line. RationalFtMain queues one object per
 * command and runs them in the order they were given.
 */
public interface ICmdLineObject {
	/**
	 * Carries out the command.
	 */
	public void run() throws RationalTestException;
}
