package com.bravoria.test.ft.sys;

import com.bravoria.test.ft.RationalTestException;

/**
 * Thrown when a call into another test context does not come back in time.
 */
public class InvokeTimeoutException extends RationalTestException
{
    public InvokeTimeoutException(String message)
    {
        super(message);
    }
}
