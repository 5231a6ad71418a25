/*
 * Forwards Irational_ft methods to a rational_ft_impl in a child JVM. The constructor picks a
 * unique mailslot name and launches the child with it. It then blocks until TestContext resolves a
 * valid reference to that mailslot, and keeps it in ft, the only channel later calls use. Each
 * forwarding method boxes its primitives into an Object array and passes the method name and a
 * descriptor-style parameter signature to call or callThrowing. Those dispatch through
 * TestContext.INVOKE_REGISTERED to the object registered as FT_OBJECT. Results are cast or unboxed
 * back to the declared return type. Calls are only meaningful after the constructor returns, and
 * until terminateSession ends the child.
 */
package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.services.LogMessageAdapter;
import com.bravoria.test.ft.sys.TestContext;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

import java.awt.Color;
import java.io.File;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * The thin client of a rational_ft session in a process of its own: the constructor starts
 * <code>rational_ft -mailslot &lt;name&gt;</code> (java with the given class path, the given
 * install folder as IBM_RATIONAL_RFT_INSTALL_DIR, and the IDE's mailslot and type when given),
 * and each Irational_ft call runs in that process on the rational_ft_impl it registered under
 * its mailslot. terminateSession ends the process.
 */
public class rational_ft_client implements Irational_ft
{
	/** The name rational_ft_impl registers itself under (its class name). */
	private static final String FT_OBJECT = "com.bravoria.test.ft.application.rational_ft_impl";
	/** How long the process has to open its mailslot, in milliseconds. */
	private static final long START_TIMEOUT = 120000L;

	private static FtDebug debug = new FtDebug("rational_ft_client");
	/**
	 * Shared by every client in this JVM so that each gets its own mailslot; with pid 4120 the
	 * second client created is named rational_ft.client.4120.2.
	 */
	private static int count = 0;

	/**
	 * The name the child is told to register under with -mailslot; it is fixed once the
	 * constructor has run.
	 */
	private String mailslot;
	private Process process;
	/**
	 * Stays null until the child's mailslot answers; the constructor either sets it or throws, so
	 * it is never null on a constructed client.
	 */
	private TestContext.Reference ft = null;

	public rational_ft_client(String installDir, String classpath, String ideMailslot, String ideType)
	{
		// ++count is a read-modify-write, so it is done under the class lock; otherwise two
		// threads could build the same mailslot name.
		synchronized (rational_ft_client.class)
		{
			mailslot = "rational_ft.client." + ProcessHandle.current().pid() + "." + (++count);
		}
		Vector cmd = new Vector();
		// The child runs on the same Java installation as this JVM.
		cmd.addElement(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.addElement("-cp");
		// With no class path given, the child reuses this JVM's class path.
		cmd.addElement(classpath != null ? classpath : System.getProperty("java.class.path"));
		cmd.addElement(RationalFtMain.class.getName());
		cmd.addElement("-mailslot");
		cmd.addElement(mailslot);
		// The IDE arguments are passed only as a pair; if just one of them is given, neither
		// reaches the child.
		if (ideType != null && ideMailslot != null)
		{
			cmd.addElement("-idetype");
			cmd.addElement(ideType);
			cmd.addElement("-idemailslot");
			cmd.addElement(ideMailslot);
		}
		if (FtDebug.DEBUG)
			debug.verbose("starting " + cmd);
		ProcessBuilder pb = new ProcessBuilder(cmd);
		// The environment starts as a copy of this process's environment, so without installDir
		// the child inherits whatever install folder variable is already set.
		if (installDir != null)
			pb.environment().put("IBM_RATIONAL_RFT_INSTALL_DIR", installDir);
		// The child's standard streams are this process's, so its output shows on the same console
		// and no pipe has to be drained here.
		pb.inheritIO();
		try
		{
			process = pb.start();
		}
		catch (Exception e)
		{
			// A failure to launch becomes an unchecked RationalTestException with the cause's
			// text, and no process is kept.
			throw new RationalTestException(Message.fmt("rational_ft_client.cannot_start", e.toString()));
		}
		// The 120 second wait counts from after the launch.
		long end = System.currentTimeMillis() + START_TIMEOUT;
		// Polls every 100 ms. It stops on a valid reference, on the child's exit, or at the
		// deadline. The exit check comes before the deadline check, so a child that died reports
		// its exit value even when the deadline has passed.
		while (ft == null)
		{
			// The reference can be null or invalid until the child has opened and registered its
			// mailslot.
			TestContext.Reference ref = TestContext.getReference(mailslot);
			if (ref != null && ref.isValid())
				ft = ref;
			else if (!process.isAlive())
				throw new RationalTestException(Message.fmt("rational_ft_client.no_session", mailslot,
					Integer.valueOf(process.exitValue())));
			else if (System.currentTimeMillis() > end)
			{
				// The child is destroyed before giving up, so no unreachable session keeps
				// running; "-" stands where an exit value would be.
				process.destroy();
				throw new RationalTestException(Message.fmt("rational_ft_client.no_session", mailslot, "-"));
			}
			else
				sleep(100);
		}
	}

	/**
	 * An interrupt is swallowed and Thread.sleep clears the interrupt flag, so the startup wait
	 * ends only through the reference, an exit or the deadline.
	 */
	private static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
		}
	}

	public String getMailslotName()
	{
		return mailslot;
	}

	/** True while the process runs and its mailslot answers. */
	public boolean isValid()
	{
		// The liveness test comes first; ft is non-null here because construction succeeded.
		return process.isAlive() && ft.isValid();
	}

	/**
	 * RuntimeExceptions and Errors pass through unchanged. Any other Throwable is wrapped in a
	 * RationalTestException carrying its toString, so the forwarding methods need no throws
	 * clause.
	 */
	private Object call(String method, String signature, Object[] args)
	{
		try
		{
			return callThrowing(method, signature, args);
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Error e)
		{
			throw e;
		}
		catch (Throwable e)
		{
			throw new RationalTestException(e.toString());
		}
	}

	/**
	 * The signature lists only parameter types in JVM descriptor form, for example
	 * "(Ljava/lang/String;I)" for a String and an int. It has no return type, and args is null for
	 * methods without parameters.
	 */
	private Object callThrowing(String method, String signature, Object[] args) throws Throwable
	{
		if (FtDebug.DEBUG)
			debug.verbose(method + " -> " + mailslot);
		// INVOKE_REGISTERED finds the target by the name rational_ft_impl registered under, which
		// is FT_OBJECT.
		return ft.call(TestContext.INVOKE_REGISTERED, FT_OBJECT, method, signature, args);
	}

	public void initSession(String datastore)
	{
		call("initSession", "(Ljava/lang/String;)", new Object[] {datastore});
	}

	/**
	 * Ends the session; the process exits with it. A process that has not exited 10 seconds
	 * later is killed.
	 */
	public void terminateSession()
	{
		// The remote call is skipped once the child has already ended. Any Throwable is ignored
		// because the child may exit before its reply arrives.
		if (process.isAlive())
		{
			try
			{
				callThrowing("terminateSession", "()", null);
			}
			catch (Throwable e)
			{
				// the process exits while it answers
			}
		}
		try
		{
			// The child gets 10 seconds to exit on its own before being destroyed; an interrupt
			// during the wait destroys it at once.
			if (!process.waitFor(10, TimeUnit.SECONDS))
				process.destroy();
		}
		catch (InterruptedException e)
		{
			process.destroy();
		}
	}

	public void runScript(String scriptName, Object args[], int iterationCount) throws Throwable
	{
		callThrowing("runScript", "(Ljava/lang/String;[Ljava/lang/Object;I)", new Object[] {scriptName, args, Integer.valueOf(iterationCount)});
	}

	public void prepareToTerminate()
	{
		call("prepareToTerminate", "()", null);
	}

	public void createEmptyScript(String moduleName, String datapoolName, String columnNames, String rowCount, String template, boolean showDialog)
	{
		call("createEmptyScript", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)", new Object[] {moduleName, datapoolName, columnNames, rowCount, template, Boolean.valueOf(showDialog)});
	}

	public void recordNewScript(String scriptName, String datapoolName, String columnNames, String rowCount, String template, boolean showDialog)
	{
		call("recordNewScript", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)", new Object[] {scriptName, datapoolName, columnNames, rowCount, template, Boolean.valueOf(showDialog)});
	}

	public void recordNewKeywordScript(String scriptName, String guiObject, String methodName, String value, String defaultVPType, String defaultActionType, String defaultValidatePhrase, String defaultRecoverPhrase, String category, String[] appNames, boolean isTemplate)
	{
		call("recordNewKeywordScript", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;Z)", new Object[] {scriptName, guiObject, methodName, value, defaultVPType, defaultActionType, defaultValidatePhrase, defaultRecoverPhrase, category, appNames, Boolean.valueOf(isTemplate)});
	}

	public void recordScript(String scriptName, int insertBeforeLine)
	{
		call("recordScript", "(Ljava/lang/String;I)", new Object[] {scriptName, Integer.valueOf(insertBeforeLine)});
	}

	public boolean captureImageAndWriteJ(String outputFileName, int left, int top, int right, int bottom)
	{
		// The reply is cast to Boolean and unboxed, so a reply that is not a Boolean, or null,
		// fails here with a ClassCastException or NullPointerException.
		return ((Boolean)call("captureImageAndWriteJ", "(Ljava/lang/String;IIII)", new Object[] {outputFileName, Integer.valueOf(left), Integer.valueOf(top), Integer.valueOf(right), Integer.valueOf(bottom)})).booleanValue();
	}

	public boolean compareImagesJ(String expectedFileName, String actualFileName, boolean bringUpGUI)
	{
		return ((Boolean)call("compareImagesJ", "(Ljava/lang/String;Ljava/lang/String;Z)", new Object[] {expectedFileName, actualFileName, Boolean.valueOf(bringUpGUI)})).booleanValue();
	}

	public boolean recognizeTextJ(String inputFileName, String textToSearchFor)
	{
		return ((Boolean)call("recognizeTextJ", "(Ljava/lang/String;Ljava/lang/String;)", new Object[] {inputFileName, textToSearchFor})).booleanValue();
	}

	public String[] createVP(String scriptName, int insertBeforeLine, boolean isNotModel)
	{
		// The reply is cast to String[] as it comes back; a null reply is returned as null.
		return (String[])call("createVP", "(Ljava/lang/String;IZ)", new Object[] {scriptName, Integer.valueOf(insertBeforeLine), Boolean.valueOf(isNotModel)});
	}

	public String createTestObject(String scriptName, int insertBeforeLine, boolean isNotModel)
	{
		return (String)call("createTestObject", "(Ljava/lang/String;IZ)", new Object[] {scriptName, Integer.valueOf(insertBeforeLine), Boolean.valueOf(isNotModel)});
	}

	public void insertDatapoolDrivenCommands(String scriptName, int insertBeforeLine, boolean isNotModel, String datapoolName)
	{
		call("insertDatapoolDrivenCommands", "(Ljava/lang/String;IZLjava/lang/String;)", new Object[] {scriptName, Integer.valueOf(insertBeforeLine), Boolean.valueOf(isNotModel), datapoolName});
	}

	public void recreateHelper(String scriptName)
	{
		call("recreateHelper", "(Ljava/lang/String;)", new Object[] {scriptName});
	}

	public void createHelperSuperclass(String scriptName, String superClassName)
	{
		call("createHelperSuperclass", "(Ljava/lang/String;Ljava/lang/String;)", new Object[] {scriptName, superClassName});
	}

	public void createUtilityClass(String scriptName, String utilityClassName)
	{
		call("createUtilityClass", "(Ljava/lang/String;Ljava/lang/String;)", new Object[] {scriptName, utilityClassName});
	}

	public void compileScript(String scriptName)
	{
		call("compileScript", "(Ljava/lang/String;)", new Object[] {scriptName});
	}

	public void displayFile(String fileName)
	{
		call("displayFile", "(Ljava/lang/String;)", new Object[] {fileName});
	}

	/**
	 * Same remote name as the one-argument displayFile; only the signature string selects this
	 * three-argument overload.
	 */
	public void displayFile(String fileName, String title, String extension)
	{
		call("displayFile", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)", new Object[] {fileName, title, extension});
	}

	public void editFile(String fileName)
	{
		call("editFile", "(Ljava/lang/String;)", new Object[] {fileName});
	}

	public void editFile(String fileName, String title, String extension)
	{
		call("editFile", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)", new Object[] {fileName, title, extension});
	}

	/**
	 * Differs from the other three-argument editFile only in the signature's first type,
	 * [Ljava/lang/String;, which selects the array overload.
	 */
	public void editFile(String[] fileNames, String title, String extension)
	{
		call("editFile", "([Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)", new Object[] {fileNames, title, extension});
	}

	public void closeDisplays(String[] fileNames, boolean save)
	{
		call("closeDisplays", "([Ljava/lang/String;Z)", new Object[] {fileNames, Boolean.valueOf(save)});
	}

	public void saveDisplays(String[] fileNames)
	{
		call("saveDisplays", "([Ljava/lang/String;)", new Object[] {fileNames});
	}

	public void editObjectLibrary(boolean showDialog)
	{
		call("editObjectLibrary", "(Z)", new Object[] {Boolean.valueOf(showDialog)});
	}

	public boolean isObjectLibraryOpen()
	{
		return ((Boolean)call("isObjectLibraryOpen", "()", null)).booleanValue();
	}

	public void activateObjectLibrary()
	{
		call("activateObjectLibrary", "()", null);
	}

	public void closeObjectLibrary()
	{
		call("closeObjectLibrary", "()", null);
	}

	public void enableEnvironment(String environmentName, boolean to_enable)
	{
		call("enableEnvironment", "(Ljava/lang/String;Z)", new Object[] {environmentName, Boolean.valueOf(to_enable)});
	}

	public boolean isEnablerOpen()
	{
		return ((Boolean)call("isEnablerOpen", "()", null)).booleanValue();
	}

	public void activateEnabler()
	{
		call("activateEnabler", "()", null);
	}

	public void closeEnabler()
	{
		call("closeEnabler", "()", null);
	}

	public void editApplications(String appName, boolean show)
	{
		call("editApplications", "(Ljava/lang/String;Z)", new Object[] {appName, Boolean.valueOf(show)});
	}

	public boolean isAppConfigToolOpen()
	{
		return ((Boolean)call("isAppConfigToolOpen", "()", null)).booleanValue();
	}

	public void activateAppConfigTool()
	{
		call("activateAppConfigTool", "()", null);
	}

	public void closeAppConfigTool()
	{
		call("closeAppConfigTool", "()", null);
	}

	public void runTestObjectInspectorTool(boolean showDialog)
	{
		call("runTestObjectInspectorTool", "(Z)", new Object[] {Boolean.valueOf(showDialog)});
	}

	public void compareVP(String vpExpectedFileName, String vpActualFileName, String vpType)
	{
		call("compareVP", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)", new Object[] {vpExpectedFileName, vpActualFileName, vpType});
	}

	public void openLog(String logName)
	{
		call("openLog", "(Ljava/lang/String;)", new Object[] {logName});
	}

	public void mergeMap(String testScriptName, String ourMapName, String theirMapName, String logFileName)
	{
		call("mergeMap", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)", new Object[] {testScriptName, ourMapName, theirMapName, logFileName});
	}

	public void combineMaps(String testScriptName, String[] mapsToCombine, boolean open)
	{
		call("combineMaps", "(Ljava/lang/String;[Ljava/lang/String;Z)", new Object[] {testScriptName, mapsToCombine, Boolean.valueOf(open)});
	}

	public void kill()
	{
		call("kill", "()", null);
	}

	/**
	 * The signature (Ljava/lang/String;) makes the remote side pick the kill overload that takes a
	 * process name, not the no-argument kill.
	 */
	public void kill(String processName)
	{
		call("kill", "(Ljava/lang/String;)", new Object[] {processName});
	}

	public void highlight(String text, String keptColor, boolean caseMatch)
	{
		call("highlight", "(Ljava/lang/String;Ljava/lang/String;Z)", new Object[] {text, keptColor, Boolean.valueOf(caseMatch)});
	}

	/**
	 * The Color goes over as an object, while the three components are boxed as Integers to match
	 * the III in the signature.
	 */
	public void highlightPreferences(Color tempColor, int red, int green, int blue)
	{
		call("highlightPreferences", "(Ljava/awt/Color;III)", new Object[] {tempColor, Integer.valueOf(red), Integer.valueOf(green), Integer.valueOf(blue)});
	}

	public void fontChange()
	{
		call("fontChange", "()", null);
	}

	public int getDefaultEnvironmentsCount()
	{
		// The remote count comes back boxed and is unboxed here, so it must arrive as an Integer.
		return ((Integer)call("getDefaultEnvironmentsCount", "()", null)).intValue();
	}

	public String enableNextDefaultEnvironment()
	{
		return (String)call("enableNextDefaultEnvironment", "()", null);
	}

	public void enableDefaultJRE()
	{
		call("enableDefaultJRE", "()", null);
	}

	public boolean exportFiles(String[] directories, String[] fileNames, String logFileName)
	{
		return ((Boolean)call("exportFiles", "([Ljava/lang/String;[Ljava/lang/String;Ljava/lang/String;)", new Object[] {directories, fileNames, logFileName})).booleanValue();
	}

	public boolean importFiles(String inputFileName, String directoryName, String[] fileNames)
	{
		return ((Boolean)call("importFiles", "(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;)", new Object[] {inputFileName, directoryName, fileNames})).booleanValue();
	}

	public boolean validateDataTransferFile(String ValidatateFileName)
	{
		return ((Boolean)call("validateDataTransferFile", "(Ljava/lang/String;)", new Object[] {ValidatateFileName})).booleanValue();
	}

	public String[] getMatchingDataTransferFiles(String zipFileName, String pattern)
	{
		return (String[])call("getMatchingDataTransferFiles", "(Ljava/lang/String;Ljava/lang/String;)", new Object[] {zipFileName, pattern});
	}

	public void openTPTPLog(String logName, String ip, String port, String logFileRoot)
	{
		call("openTPTPLog", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)", new Object[] {logName, ip, port, logFileRoot});
	}

	public void closeTPTPLog(String logName, String ip)
	{
		call("closeTPTPLog", "(Ljava/lang/String;Ljava/lang/String;)", new Object[] {logName, ip});
	}

	public void writeToTPTPLog(LogMessageAdapter logMessageAdapter)
	{
		// Class types in the signature use the internal slash-separated name, here that of
		// LogMessageAdapter.
		call("writeToTPTPLog", "(Lcom/bravoria/test/ft/services/LogMessageAdapter;)", new Object[] {logMessageAdapter});
	}

	public void updateTPTPSupport(String FtTptpInstallDir)
	{
		call("updateTPTPSupport", "(Ljava/lang/String;)", new Object[] {FtTptpInstallDir});
	}

	public void updateTestSuiteFile(String suiteFileName, String newSuiteName, String newScriptName)
	{
		call("updateTestSuiteFile", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)", new Object[] {suiteFileName, newSuiteName, newScriptName});
	}

	public void downloadFiles(String[] filesToDownload)
	{
		call("downloadFiles", "([Ljava/lang/String;)", new Object[] {filesToDownload});
	}

	public void openLogExtension(String logName, String logType, String ip, String port, String logFileRoot)
	{
		call("openLogExtension", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)", new Object[] {logName, logType, ip, port, logFileRoot});
	}

	public void closeLogExtension()
	{
		call("closeLogExtension", "()", null);
	}

	public void writeToLogExtension(LogMessageAdapter logMessageAdapter)
	{
		call("writeToLogExtension", "(Lcom/bravoria/test/ft/services/LogMessageAdapter;)", new Object[] {logMessageAdapter});
	}

	public boolean isLogExtensionTypeValid(String logTypeName)
	{
		return ((Boolean)call("isLogExtensionTypeValid", "(Ljava/lang/String;)", new Object[] {logTypeName})).booleanValue();
	}

	public String[] getExtendedLogTypes()
	{
		// No arguments are sent; the reply is cast to String[] as it comes back.
		return (String[])call("getExtendedLogTypes", "()", null);
	}

	public boolean openLogExtensionViewer()
	{
		return ((Boolean)call("openLogExtensionViewer", "()", null)).booleanValue();
	}
}
