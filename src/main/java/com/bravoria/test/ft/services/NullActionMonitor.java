package com.bravoria.test.ft.services;

/**
 * A monitor that drops all progress text.
 */
public class NullActionMonitor implements IActionMonitor
{
	public void verbose(String sMessage)
	{
	}
}
