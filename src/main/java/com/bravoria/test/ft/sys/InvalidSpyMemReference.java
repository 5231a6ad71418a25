package com.bravoria.test.ft.sys;

import com.bravoria.test.ft.RationalTestException;

/**
 * Thrown when a record of the shared candidate memory is no longer valid.
 */
public class InvalidSpyMemReference extends RationalTestException
{
    public InvalidSpyMemReference(String message)
    {
        super(message);
    }
}
