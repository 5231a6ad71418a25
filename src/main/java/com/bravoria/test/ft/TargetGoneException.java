package com.bravoria.test.ft;

/**
 * Thrown when the object or test context that a call targets no longer exists.
 */
public class TargetGoneException extends RationalTestException
{
    public TargetGoneException(String message) { super(message); }
}
