/*
 * Read-only accessors for the script, project, datapool and other settings handed to a pseudo
 * recorder when it is initialized.
 */
package com.ibm.rational.test.ft.extensions;

/**
 * Parameters handed to IPseudoRecorder.initParams.
 */
public interface IPseudoRecorderParams {

	public String getScriptName();
	public String getProjectName();
	public int getInsertBefore();
	public boolean isNotModel();
	public String getDatapoolName();
}
