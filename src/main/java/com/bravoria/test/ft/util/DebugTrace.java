package com.bravoria.test.ft.util;

/**
 * The switch of the debug trace as a whole (see FtDebug.DEBUG).
 */
public class DebugTrace
{
	private static DebugTrace instance = new DebugTrace();

	public static DebugTrace get()
	{
		return instance;
	}

	public boolean isEnabled()
	{
		return FtDebug.DEBUG;
	}
}
