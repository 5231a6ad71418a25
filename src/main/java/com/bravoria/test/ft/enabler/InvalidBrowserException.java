package com.bravoria.test.ft.enabler;

import com.bravoria.test.ft.RationalTestException;

/**
 * Thrown when a browser entry is given an invalid name.
 */
public class InvalidBrowserException extends RationalTestException {
	private static final long serialVersionUID = 1L;

	public InvalidBrowserException(String message) {
		super(message);
	}
}
