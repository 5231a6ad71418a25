package com.bravoria.test.ft;

/**
 * Thrown when the event handling around a test object call goes wrong (nesting too deep, too many errors).
 */
public class TestObjectMethodEventException extends RationalTestException
{
    public TestObjectMethodEventException(String message) { super(message); }
}
