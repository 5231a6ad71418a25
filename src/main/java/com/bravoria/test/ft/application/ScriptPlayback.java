package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.exceptions.ActionObject;
import com.bravoria.test.ft.object.interfaces.TestObject;
import com.bravoria.test.ft.script.ITestObjectMethodState;
import com.bravoria.test.ft.script.RationalTestScript;
import com.bravoria.test.ft.script.impl.DatastoreDefinition;
import com.bravoria.test.ft.script.impl.ScriptDefinition;
import com.bravoria.test.ft.services.BaseLog;
import com.bravoria.test.ft.services.TestManagerLog;
import com.bravoria.test.ft.services.ILog;
import com.bravoria.test.ft.services.IPlaybackMonitor;
import com.bravoria.test.ft.services.IPlaybackMonitorDisplay;
import com.bravoria.test.ft.sys.TestContext;
import com.bravoria.test.ft.util.ConfigurationManager;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;
import com.bravoria.test.ft.util.OptionManager;
import com.ibm.rational.ft.exception.handler.IScriptExceptionHandler;
import com.ibm.rational.test.ft.extensions.IScriptPlayback;
import com.ibm.rational.test.ft.extensions.IScriptPlaybackExtensionUtilParams;
import com.ibm.rational.test.ft.extensions.ISimplifiedTestScriptAction;

import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The default script playback (-playback, rational_ft_impl.runScript): runs a compiled script
 * of the datastore and writes its log.
 * <p>
 * The log goes to the folder given by -logfolder (default &lt;datastore&gt;/logs) under the name
 * given by -log (default the script name), in the format of the option rt.log_format.
 * -iterationcount sets how often the script runs (0 once, -1 once per datapool record, N times),
 * -projectpath adds class path entries (separated by the path separator) for the script, and
 * -configfile names the application configuration file the script's applications come from.
 * A script whose class is missing or older than its source is compiled first.
 */
public class ScriptPlayback extends ScriptBase implements ICmdLineObject, IScriptPlayback
{
	private static FtDebug debug = new FtDebug("rational_ft");

	private String datastore = null;
	private Object[] initArgs = null;
	private Vector args = new Vector();
	private int iterationCount = 0;
	private String projectPath = null;

	private String logFolder = null;
	private String logName = null;
	private BaseLog log = null;

	private String tmHost = null;
	private int tmPort = 0;
	private int tmId = 0;
	private String tmUser = null;
	private String tmPassword = null;
	private String tmProject = null;
	private String tmLogBuild = null;
	private String launcherMode = null;
	private String launcherModeArgs = null;

	public ScriptPlayback()
	{
	}

	/**
	 * The arguments given here are the script's own ones (rational_ft_impl.runScript). The
	 * command line hands over the whole program command line instead, which holds the -playback
	 * option; its script arguments come through addArg, after this call.
	 */
	public void initParams(IScriptPlaybackExtensionUtilParams params)
	{
		setScript(params.getScriptName());
		datastore = params.getDataStore();
		initArgs = params.getArgs();
		iterationCount = params.getIterationCount();
		log = null;
		args.clear();
		if (initArgs != null)
		{
			for (int i = 0; i < initArgs.length; i++)
			{
				if ("-playback".equalsIgnoreCase(String.valueOf(initArgs[i])))
				{
					initArgs = null;
					break;
				}
			}
		}
	}

	/**
	 * Runs the script and closes its log.
	 * 
	 * @throws ScriptPlaybackException when the script can not be run or fails
	 */
	public void run()
	{
		String ds = (datastore != null ? datastore : rational_ft_impl.getDatastore());
		if (ds == null)
			throw new ScriptPlaybackException(Message.fmt("scriptplayback.no_datastore", script));
		if (script == null || script.length() == 0)
			throw new ScriptPlaybackException(Message.fmt("scriptplayback.no_script"));
		if (!ds.equals(rational_ft_impl.getDatastore()))
			rational_ft_impl.resetDatastore(ds);

		Object[] scriptArgs = (args.size() > 0 || initArgs == null) ? args.toArray() : initArgs;
		String configFile = RationalFtMain.getOtherConfigFileName();
		Throwable failure = null;
		TestContext.getRunningTestContext().clearAbort();
		try
		{
			getScriptPlaybackLog();
			if (configFile != null)
				ConfigurationManager.setConfigFile(configFile);
			if (!ScriptDefinition.getFile(ds, script).exists())
				throw new ScriptPlaybackException(Message.fmt("scriptplayback.no_script_definition", script, ds));
			addProjectPath();
			compileIfStale(ds);
			DatastoreDefinition dsDef = DatastoreDefinition.get(ds);
			if (dsDef == null)
				throw new ScriptPlaybackException(Message.fmt("scriptplayback.no_datastore", script));
			Class scriptClass = dsDef.loadClass(script);
			if (!RationalTestScript.class.isAssignableFrom(scriptClass))
				throw new ScriptPlaybackException(Message.fmt("rationaltestscript.callscript_class_cast", script));
			RationalTestScript testScript = (RationalTestScript)scriptClass.getDeclaredConstructor().newInstance();

			if (FtDebug.DEBUG)
				debug.verbose("playback " + script + " args=" + scriptArgs.length + " iterations=" + iterationCount);
			testScript.runMain(scriptArgs, iterationCount);
		}
		catch (java.lang.reflect.InvocationTargetException e)
		{
			failure = e.getTargetException();
		}
		catch (Throwable e)
		{
			failure = e;
		}
		finally
		{
			RationalTestScript.derefAll();
			log.close();
			if (configFile != null)
				ConfigurationManager.setConfigFile(null);
		}
		if (failure instanceof ScriptPlaybackException)
			throw (ScriptPlaybackException)failure;
		if (failure != null)
		{
			if (FtDebug.DEBUG)
				debug.stackTrace("playback failure", failure, FtDebug.ERROR);
			String text = failure.getMessage() != null ? failure.getMessage() : failure.getClass().getName();
			throw new ScriptPlaybackException(Message.fmt("scriptplayback.failure", script, text));
		}
	}

	/**
	 * The -projectpath entries go on the test class loader, which loads the datastore's
	 * classes.
	 */
	private void addProjectPath() throws java.net.MalformedURLException
	{
		if (projectPath == null)
			return;
		StringTokenizer entries = new StringTokenizer(projectPath, File.pathSeparator);
		while (entries.hasMoreTokens())
			TestContext.getClassLoader().append(entries.nextToken());
	}

	/**
	 * Compiles a Java script whose class file is missing or older than its source or helper.
	 */
	private void compileIfStale(String ds)
	{
		File source = new File(ScriptDefinition.getScriptFile(ds, script, "java"));
		File helper = new File(ScriptDefinition.getScriptHelperFile(ds, script, "java"));
		if (!source.exists())
			return;
		File classFile = new File(source.getPath().substring(0, source.getPath().length() - 4) + "class");
		if (!classFile.exists() || classFile.lastModified() < source.lastModified()
			|| classFile.lastModified() < helper.lastModified())
			new ScriptCompile(script).run();
	}

	/**
	 * The log of this run, made and opened on the first request (the datastore version check asks
	 * for it before the run); run() writes to it and closes it. Null while no script is given, so
	 * test objects used outside a playback write no log.
	 */
	public ILog getScriptPlaybackLog()
	{
		if (log != null || script == null)
			return log;
		String ds = (datastore != null ? datastore : rational_ft_impl.getDatastore());
		String folder = (logFolder != null ? logFolder : new File(ds, "logs").getPath());
		if (tmHost != null && tmPort != 0 && tmId != 0)
		{
			TestManagerLog tmLog = new TestManagerLog(folder, (logName != null ? logName : script) + ".tmlog");
			tmLog.setSession(tmHost, tmPort, tmId, tmUser, tmPassword, tmProject, tmLogBuild);
			log = tmLog;
		}
		else
			log = BaseLog.create(OptionManager.getString("rt.log_format"), folder, logName != null ? logName : script);
		log.open();
		return log;
	}

	public IPlaybackMonitorDisplay getScriptPlaybackMonitorDisplay()
	{
		return null;
	}

	public IPlaybackMonitor getScriptPlaybackMonitor()
	{
		return null;
	}

	public void closePlaybackMonitor()
	{
	}

	public void setProjectPath(String pForProjectPath)
	{
		projectPath = pForProjectPath;
	}

	public void addArg(Object pForArg)
	{
		args.addElement(pForArg);
	}

	public void setTestManagerSessionHost(String pTSMHost)
	{
		tmHost = pTSMHost;
	}

	public void setTestManagerSessionPort(int pTSMPort)
	{
		tmPort = pTSMPort;
	}

	public void setTestManagerSessionId(int pTSMRequestID)
	{
		tmId = pTSMRequestID;
	}

	public void setTestManagerUserName(String pTSMUserName)
	{
		tmUser = pTSMUserName;
	}

	public void setTestManagerPassword(String pTSMPassword)
	{
		tmPassword = pTSMPassword;
	}

	public void setTestManagerProject(String pTSMProjectName)
	{
		tmProject = pTSMProjectName;
	}

	public void setTestManagerLogBuild(String pTSMLogBuildName)
	{
		tmLogBuild = pTSMLogBuildName;
	}

	public void setLogFolder(String pForLogFolder)
	{
		logFolder = pForLogFolder;
	}

	public void setLogName(String pForLogName)
	{
		logName = pForLogName;
	}

	public void setLauncher_mode(String pForLauncherMode)
	{
		launcherMode = pForLauncherMode;
	}

	public void setLauncher_modeArgs(String pForLauncherArgs)
	{
		launcherModeArgs = pForLauncherArgs;
	}

	public void setIterationCount(int ploopCount)
	{
		iterationCount = ploopCount;
	}

	public String getScriptPlaybackLogFolder()
	{
		return logFolder;
	}

	public String getScriptPlaybackLogName()
	{
		return logName;
	}

	public String getScriptPlaybackTestManagerSessionHost()
	{
		return tmHost;
	}

	public int getScriptPlaybackTestManagerSessionPort()
	{
		return tmPort;
	}

	public int getScriptPlaybackTestManagerSessionId()
	{
		return tmId;
	}

	public String getScriptPlaybackTestManagerLogBuild()
	{
		return tmLogBuild;
	}

	public String getScriptPlaybackTestManagerUserName()
	{
		return tmUser;
	}

	public String getScriptPlaybackTestManagerPassword()
	{
		return tmPassword;
	}

	public String getScriptPlaybackTestManagerProject()
	{
		return tmProject;
	}

	public String getScriptPlaybackLauncher_mode()
	{
		return launcherMode;
	}

	public String getScriptPlaybackLauncher_modeArgs()
	{
		return launcherModeArgs;
	}

	/**
	 * Only scripts with a simplified-script model have actions; none are provided here.
	 */
	public ISimplifiedTestScriptAction getSimplifiedAction(ILog record)
	{
		return null;
	}

	public IScriptExceptionHandler getAmbiguousExceptionHandler(RationalTestScript script,
			ITestObjectMethodState state, TestObject[] ambiguousTestObjects)
	{
		return new ExceptionHandler(Message.fmt("scriptplayback.ambiguous", String.valueOf(state.getTestObject())));
	}

	public IScriptExceptionHandler getObjectNotFoundExceptionHandler(RationalTestScript script,
			ITestObjectMethodState state)
	{
		return new ExceptionHandler(Message.fmt("scriptplayback.object_not_found", String.valueOf(state.getTestObject())));
	}

	public IScriptExceptionHandler getUnhandledExceptionHandler(RationalTestScript script, Throwable t)
	{
		return new ExceptionHandler(String.valueOf(t));
	}

	public IScriptExceptionHandler getAppNotConfiguredExceptionHandler(String configName, String errorMessage)
	{
		return new ExceptionHandler(errorMessage);
	}

	public String toString()
	{
		return "ScriptPlayback: " + script;
	}

	/**
	 * The handler of a playback without a user to ask: it continues with the current statement,
	 * so the script's own handling (logging and rethrowing) takes place.
	 */
	static class ExceptionHandler implements IScriptExceptionHandler
	{
		private String description;
		private int execState = 0;

		ExceptionHandler(String description)
		{
			this.description = description;
		}

		public boolean couldFix()
		{
			return false;
		}

		public boolean couldRetry()
		{
			return false;
		}

		public void setExec_state(int exec_state)
		{
			execState = exec_state;
		}

		public int handle()
		{
			return CONTINUE_CURRENT_STMT;
		}

		public ActionObject[] getActionObject()
		{
			return new ActionObject[0];
		}

		public String getMessageDescriptionAsString()
		{
			return description;
		}
	}
}
