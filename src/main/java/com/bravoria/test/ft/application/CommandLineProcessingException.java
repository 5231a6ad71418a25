package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;

/**
 * Thrown when a command of the command line fails while it runs.
 */
public class CommandLineProcessingException extends RationalTestException {
	public CommandLineProcessingException(String message) {
		super(message);
	}
}
