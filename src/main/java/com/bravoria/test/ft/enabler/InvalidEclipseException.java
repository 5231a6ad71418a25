package com.bravoria.test.ft.enabler;

import com.bravoria.test.ft.RationalTestException;

/**
 * Thrown when an Eclipse shell entry is given an invalid name.
 */
public class InvalidEclipseException extends RationalTestException {
	private static final long serialVersionUID = 1L;

	public InvalidEclipseException(String message) {
		super(message);
	}
}
