package com.bravoria.test.ft.services;

/**
 * Receives progress text from source-control actions while they run.
 */
public interface IActionMonitor
{
	/**
	 * Reports one line of progress.
	 */
	public void verbose(String sMessage);
}
