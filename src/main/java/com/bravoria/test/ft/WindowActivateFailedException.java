package com.bravoria.test.ft;

/**
 * Thrown when a window cannot be brought to the front.
 */
public class WindowActivateFailedException extends RationalTestException
{
    public WindowActivateFailedException(String message) { super(message); }
}
