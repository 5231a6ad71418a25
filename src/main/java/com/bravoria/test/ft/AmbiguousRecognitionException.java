package com.bravoria.test.ft;

/**
 * Thrown when more than one object matches a test object's recognition properties equally well.
 */
public class AmbiguousRecognitionException extends RationalTestException
{
    public AmbiguousRecognitionException() { super(); }

    public AmbiguousRecognitionException(String message) { super(message); }
}
