package com.bravoria.test.ft.enabler;

import com.bravoria.test.ft.RationalTestException;

/**
 * Thrown when an environment cannot be enabled or disabled.
 */
public class EnablerException extends RationalTestException {
	private static final long serialVersionUID = 1L;

	public EnablerException(String message) {
		super(message);
	}
}
