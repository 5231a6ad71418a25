package com.bravoria.test.ft.util;

/**
 * Traces the start and end of the product's own threads.
 */
public class GlobalFtDebugLogging
{
	private static FtDebug debug = new FtDebug("threads");

	public static void logThreadStart(Thread thread)
	{
		if (FtDebug.DEBUG)
			debug.verbose("thread start: " + thread.getName() + " (" + thread.getClass().getName() + ")");
	}

	public static void logThreadEnd(Thread thread)
	{
		if (FtDebug.DEBUG)
			debug.verbose("thread end: " + thread.getName() + " (" + thread.getClass().getName() + ")");
	}
}
