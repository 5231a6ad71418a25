package com.bravoria.test.ft.services;

/**
 * The window that shows an IPlaybackMonitor.
 */
public interface IPlaybackMonitorDisplay
{
	public void show();

	public void close();
}
