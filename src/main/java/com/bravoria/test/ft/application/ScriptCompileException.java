package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;

/**
 * Thrown when a script cannot be compiled.
 */
public class ScriptCompileException extends RationalTestException {
	public ScriptCompileException(String message) {
		super(message);
	}
}
