package com.bravoria.test.ft;

/**
 * Thrown when a call is made through a reference that is no longer registered.
 */
public class UnregisteredObjectException extends RationalTestException
{
    public UnregisteredObjectException(String message) { super(message); }
}
