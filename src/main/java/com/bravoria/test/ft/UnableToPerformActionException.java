package com.bravoria.test.ft;

/**
 * Thrown when a test object cannot perform the requested action.
 */
public class UnableToPerformActionException extends RationalTestException
{
    public UnableToPerformActionException(String message) { super(message); }
}
