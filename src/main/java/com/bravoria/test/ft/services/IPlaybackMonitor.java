package com.bravoria.test.ft.services;

/**
 * The playback monitor: shows the running script, its line and what playback is doing. A
 * monitor registers itself with the ServiceBroker under this interface's name.
 */
public interface IPlaybackMonitor
{
	public void setScriptName(String scriptName);

	public void setScriptLine(int line);

	/**
	 * Shows what playback is doing; kind 0 for finding, sleeping and actions, 2 for starting a
	 * program.
	 */
	public void setDescription(int kind, String description);

	public void resetDescription();

	public void setFinding(boolean finding);

	public void setWaiting(boolean waiting);

	public boolean getDisplayLocked();

	public void setDisplayLocked(boolean locked);
}
