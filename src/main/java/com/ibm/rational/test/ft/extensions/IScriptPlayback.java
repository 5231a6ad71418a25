/*
 * Contract for a script playback engine. ScriptPlaybackExtensionUtil loads it from an extension
 * point and passes it a datastore, script name, arguments and iteration count through initParams.
 * Callers set log, launcher and test manager session values, call run, and can read those values
 * back through the getScriptPlayback getters. During playback it hands out IScriptExceptionHandler
 * objects, and each handler's handle() result is one of that interface's statement codes.
 */
package com.ibm.rational.test.ft.extensions;

import com.ibm.rational.ft.exception.handler.IScriptExceptionHandler;
import com.bravoria.test.ft.object.interfaces.TestObject;
import com.bravoria.test.ft.script.ITestObjectMethodState;
import com.bravoria.test.ft.script.RationalTestScript;
import com.bravoria.test.ft.services.ILog;
import com.bravoria.test.ft.services.IPlaybackMonitor;
import com.bravoria.test.ft.services.IPlaybackMonitorDisplay;

public interface IScriptPlayback {

	public abstract ILog getScriptPlaybackLog();
	public abstract IPlaybackMonitorDisplay getScriptPlaybackMonitorDisplay();
	public abstract IPlaybackMonitor getScriptPlaybackMonitor();
	public abstract void closePlaybackMonitor();
	public abstract void run();
	public abstract void setProjectPath(String pForProjectPath);//prjpath
	public abstract void setTestManagerSessionHost(String pTSMHost);
	public abstract void setTestManagerSessionPort(int pTSMPort);
	public abstract void setTestManagerSessionId(int pTSMRequestID);
	public abstract void addArg(Object pForArg);
	public abstract void setTestManagerUserName(String pTSMUserName);
	public abstract void setTestManagerPassword(String pTSMPassword);
	public abstract void setTestManagerProject(String pTSMProjectName);
	public abstract void setTestManagerLogBuild(String pTSMLogBuildName);
	//log file parameters
	public abstract void setLogFolder(String pForLogFolder);
	public abstract void setLogName(String pForLogName);
	public abstract void setLauncher_mode(String pForLauncherMode);
	public abstract void setLauncher_modeArgs(String pForLauncherArgs);
	public abstract void setIterationCount(int ploopCount);
	//Getter Methods
	public abstract String getScriptPlaybackLogFolder();
	public abstract String getScriptPlaybackLogName();
	public abstract String getScriptPlaybackTestManagerSessionHost();
	public abstract int getScriptPlaybackTestManagerSessionPort();
	public abstract int getScriptPlaybackTestManagerSessionId();
	public abstract String getScriptPlaybackTestManagerLogBuild();
	public abstract String getScriptPlaybackTestManagerUserName();
	public abstract String getScriptPlaybackTestManagerPassword();
	public abstract String getScriptPlaybackTestManagerProject();
	public abstract String getScriptPlaybackLauncher_mode();
	public abstract String getScriptPlaybackLauncher_modeArgs();
	
	/**
	 * Return an interface to simplified test script actions
	 */
	public abstract ISimplifiedTestScriptAction getSimplifiedAction(ILog record);
	
	/**
	 * Exception handlers used during playback.
	 * Each method may show whatever UI is needed (if any) to get a
	 * decision from the user, and returns an IScriptExceptionHandler that
	 * provides the handling for the script.
	 */
	public abstract IScriptExceptionHandler getAmbiguousExceptionHandler(RationalTestScript script,
								ITestObjectMethodState state,
								TestObject[] ambiguousTestObjects);
	
	/**
	 * The returned handler's handle() result tells the script whether to continue, retry, skip or
	 * stop the current statement, or to switch to manual.
	 */
	public abstract IScriptExceptionHandler getObjectNotFoundExceptionHandler(RationalTestScript script,
								ITestObjectMethodState state);
	
	/**
	 * Receives the Throwable itself, so the handler can choose how the script goes on.
	 */
	public abstract IScriptExceptionHandler getUnhandledExceptionHandler(RationalTestScript script,
								Throwable t);
	
	/**
	 * Unlike the other handler methods, this one takes no script, only the configuration name and
	 * the error message text.
	 */
	public abstract IScriptExceptionHandler getAppNotConfiguredExceptionHandler(String configName,
			String errorMessage);
	
	/**
	 * ScriptPlaybackExtensionUtil calls this on every getScriptPlayback call, including when it
	 * returns the cached instance. An implementation therefore sees a new parameter set each time
	 * the singleton is reused.
	 */
	public void initParams (IScriptPlaybackExtensionUtilParams ivsParams);
}
