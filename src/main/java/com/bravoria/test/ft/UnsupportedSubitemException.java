package com.bravoria.test.ft;

import com.bravoria.test.ft.script.Subitem;

/**
 * Thrown when a test object method is given a subitem of a kind it does not accept.
 */
public class UnsupportedSubitemException extends RationalTestException
{
    public UnsupportedSubitemException(Subitem subitem)
    {
        super(String.valueOf(subitem));
    }
}
