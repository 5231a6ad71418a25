package com.bravoria.test.ft;

/**
 * Thrown when no object matching a test object's recognition properties is found in time.
 */
public class ObjectNotFoundException extends RationalTestException
{
    public ObjectNotFoundException(String message) { super(message); }
}
