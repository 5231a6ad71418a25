package com.ibm.rational.test.ft.extensions;

import com.bravoria.test.ft.services.LogMessageAdapter;

/**
 * Logging extension. openLogExtension precedes writes and closeLogExtension ends them.
 */
public interface IVSLogger {

	/**
	 * Tells whether the given playback logging option is one this extension handles.
	 */
	public boolean isLogExtensionTypeValid(String scriptPlaybackLoggingOption);
	public String[] getExtendedLogTypes();//return any aliases that may be specific for logging. 
	public void writeToLogExtension(LogMessageAdapter logMessageObject);
	public void closeLogExtension();
	public void openLogExtension(String logname, String logfolder,String remoteHost, String remotePort, String loggingOption);
	//check if eclipse app is utilizing extended logs
	public boolean openCurrentVSLogViewer();
}
