/*
 * Controls a recorder that can be started, stopped or cancelled, exposes its record toolbar and
 * takes its parameters through initParams.
 */
package com.ibm.rational.test.ft.extensions;

import com.bravoria.test.ft.recorder.IRecordToolbar;

public interface IPseudoRecorder {

	public abstract void start();
	public abstract void stop();
	public abstract void cancel();
	
	public abstract IRecordToolbar getRecordToolbar();

	 public void initParams (IPseudoRecorderParams ivsParams);
}
