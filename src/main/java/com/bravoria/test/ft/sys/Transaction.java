package com.bravoria.test.ft.sys;

import com.bravoria.test.ft.util.FtDebug;

/**
 * Timing support for playback: sleeping and retrying an action until it succeeds or time runs
 * out. Each thread works in its own transaction, whose id tags the candidate records of a search.
 */
public class Transaction
{
    private static FtDebug debug = new FtDebug("transaction");

    private static long nextId = 1;
    private static ThreadLocal currentId = new ThreadLocal()
    {
        protected synchronized Object initialValue()
        {
            return Long.valueOf(nextId++);
        }
    };

    public static long getCurrentTransactionId()
    {
        return ((Long)currentId.get()).longValue();
    }

    /** Sleeps; an interrupt ends the sleep early. */
    public static void sleep(int msec)
    {
        if (msec <= 0)
            return;
        try
        {
            Thread.sleep(msec);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    /** Thrown from tryOnce: try again after the delay, while time remains. */
    public static class RetryerRestartException extends RuntimeException
    {
    }

    /** Thrown from tryOnce: stop trying, the caller looks at the state reached. */
    public static class RetryerStopException extends RuntimeException
    {
    }

    /** Thrown by tryRepeatedly when the time ran out without success. */
    public static class RetryerTimeoutException extends RuntimeException
    {
    }

    /**
     * Runs tryOnce until it returns false (done). RetryerRestartException waits the delay and
     * tries again (the last try at the timeout) until the timeout has passed, then gives
     * RetryerTimeoutException; a timeout of 0 means one attempt. RetryerStopException ends the tries at once. tryOnce returning true
     * tries again at once.
     */
    public static abstract class Retryer
    {
        protected abstract boolean tryOnce();

        public void tryRepeatedly(long timeoutMsec, long delayMsec)
        {
            long end = System.currentTimeMillis() + timeoutMsec;
            while (true)
            {
                try
                {
                    if (!tryOnce())
                        return;
                }
                catch (RetryerRestartException e)
                {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0)
                    {
                        if (FtDebug.DEBUG)
                            debug.verbose("tryRepeatedly: timeout after " + timeoutMsec + " ms");
                        throw new RetryerTimeoutException();
                    }
                    sleep((int)Math.min(delayMsec, left));
                }
                catch (RetryerStopException e)
                {
                    return;
                }
            }
        }
    }
}
