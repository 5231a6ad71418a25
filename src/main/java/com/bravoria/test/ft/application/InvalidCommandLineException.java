package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;

/**
 * Thrown when the rational_ft command line cannot be parsed or names something that does not exist.
 */
public class InvalidCommandLineException extends RationalTestException {
	public InvalidCommandLineException(String message) {
		super(message);
	}
}
