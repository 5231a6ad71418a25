/*
 * Read-only accessors for the datastore, script, arguments and iteration count handed to script
 * playback.
 */
package com.ibm.rational.test.ft.extensions;

/**
 * Parameters handed to IScriptPlayback.initParams.
 */
public interface IScriptPlaybackExtensionUtilParams {

	public String getDataStore();
	public String getScriptName();
	public Object[] getArgs();
	public int getIterationCount();
}
