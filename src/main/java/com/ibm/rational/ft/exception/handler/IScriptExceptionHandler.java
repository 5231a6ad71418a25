package com.ibm.rational.ft.exception.handler;

import com.bravoria.test.ft.exceptions.ActionObject;

/**
 * Playback obtains handlers from IScriptPlayback. handle() returns one of the codes below, which
 * decides how the current statement proceeds. The codes run from 0 to 4.
 */
public interface IScriptExceptionHandler {
	// Codes to be used with the return value of the handle()method
	public static final int CONTINUE_CURRENT_STMT = 0;
	public static final int RETRY_CURRENT_STMT = 1;
	public static final int SKIP_CURRENT_STMT = 2;
	public static final int STOP_CURRENT_STMT = 3;
	public static final int SWITCH_TO_MANUAL = 4;

	// Should return true if the problem identified by the handler could be fixed
	// by the handler's handle() method.
	boolean couldFix(); 
	
	// Should return true if retrying the action could result in an error fix
	// such as a timeout problem
	boolean couldRetry();
	
	// Update the execution state of the playback
	void setExec_state(int exec_state);
	
	// Method that does the playback error fix.
	int handle();
	
	public ActionObject[] getActionObject();
	
	public String getMessageDescriptionAsString();


}
