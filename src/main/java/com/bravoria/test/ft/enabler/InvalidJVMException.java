package com.bravoria.test.ft.enabler;

import com.bravoria.test.ft.RationalTestException;

/**
 * Thrown when a JVM entry is given an invalid name.
 */
public class InvalidJVMException extends RationalTestException {
	private static final long serialVersionUID = 1L;

	public InvalidJVMException(String message) {
		super(message);
	}
}
