package com.bravoria.test.ft.util;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The trace of one part of the product. Tracing is on when the system property
 * <code>rational.test.ft.debug</code> is true (or the variable <code>FT_DEBUG</code> is set);
 * <code>rational.test.ft.debug.level</code> (0 errors .. 3 verbose, default 1) chooses how much
 * is written, <code>rational.test.ft.debug.file</code> names a file to write to instead of
 * standard error.
 */
public class FtDebug
{
	/** True when tracing is on. Callers test it before building trace text. */
	public static boolean DEBUG = Boolean.getBoolean("rational.test.ft.debug") || System.getenv("FT_DEBUG") != null;

	public static final int ERROR = 0;
	public static final int WARNING = 1;
	public static final int DEBUG_LEVEL = 2;
	public static final int VERBOSE = 3;

	private static int traceLevel = Integer.getInteger("rational.test.ft.debug.level", DEBUG ? VERBOSE : WARNING).intValue();
	private static PrintStream out = null;

	private String name;

	public FtDebug(String name)
	{
		this.name = name;
	}

	public int getTraceLevel()
	{
		return traceLevel;
	}

	public void error(String message)
	{
		write(ERROR, "ERROR", message);
	}

	public void warning(String message)
	{
		write(WARNING, "WARNING", message);
	}

	public void trace(String message)
	{
		write(WARNING, "TRACE", message);
	}

	public void debug(String message)
	{
		write(DEBUG_LEVEL, "DEBUG", message);
	}

	public void verbose(String message)
	{
		write(VERBOSE, "VERBOSE", message);
	}

	/**
	 * Writes <code>message</code> and the stack of <code>e</code> when the trace level is at
	 * least <code>level</code>.
	 */
	public void stackTrace(String message, Throwable e, int level)
	{
		if (!DEBUG || level > traceLevel)
			return;
		PrintStream s = stream();
		synchronized (s)
		{
			s.println(prefix("STACK") + message);
			if (e != null)
				e.printStackTrace(s);
		}
	}

	private void write(int level, String kind, String message)
	{
		if (!DEBUG || level > traceLevel)
			return;
		stream().println(prefix(kind) + message);
	}

	private String prefix(String kind)
	{
		return new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " [" + name + "] " + kind + ": ";
	}

	private static synchronized PrintStream stream()
	{
		if (out == null)
		{
			String file = System.getProperty("rational.test.ft.debug.file");
			try
			{
				out = file != null ? new PrintStream(new FileOutputStream(file, true), true) : System.err;
			}
			catch (Exception e)
			{
				out = System.err;
			}
		}
		return out;
	}
}
