package com.bravoria.test.ft;

/**
 * Thrown when the subitem named in a test object call does not exist.
 */
public class SubitemNotFoundException extends RationalTestException
{
    public SubitemNotFoundException(String message) { super(message); }
}
