package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;

/**
 * Thrown when a script cannot be played back.
 */
public class ScriptPlaybackException extends RationalTestException {
	public ScriptPlaybackException(String message) {
		super(message);
	}
}
