package com.bravoria.test.ft.services;

/**
 * The download service of a remote execution: brings project files from the machine that
 * started the run into the local datastore. Registered with the ServiceBroker under the name of
 * this interface by the agent that provides it.
 */
public interface IDownloadFiles
{
	/**
	 * Downloads the files, given as paths relative to the project.
	 *
	 * @return true when every file was downloaded
	 */
	public boolean download(String[] projectRelativeFiles);
}
