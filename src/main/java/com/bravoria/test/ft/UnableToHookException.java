package com.bravoria.test.ft;

/**
 * Thrown when a process cannot be hooked for testing. The call is retried automatically.
 * Error type 10 means the process was not found.
 */
public class UnableToHookException extends RationalTestException implements IAutomaticRetry
{
    public static final int PROCESS_NOT_FOUND = 10;

    private int errorType;

    public UnableToHookException(String message, int errorType)
    {
        super(message);
        this.errorType = errorType;
    }

    public int getErrorType()
    {
        return errorType;
    }
}
