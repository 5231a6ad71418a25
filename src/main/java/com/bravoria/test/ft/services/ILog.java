package com.bravoria.test.ft.services;

import java.awt.image.BufferedImage;

/**
 * The <code>ILog</code> interface defines the API for rational_ft logging.
 * 
 */
public interface ILog extends ISimpleLog
{
	/**
	 * Specifies the property name of a verification point type.
	 */
	public final static String PROP_VP_TYPE = "vp_type"; // NON_TRANS

	/**
	 * Specifies the property name of an actual result.
	 */
	public final static String PROP_ACTUAL = "actual"; // NON_TRANS

	/**
	 * Specifies the property name of an expected result.
	 */
	public final static String PROP_EXPECTED = "expected"; // NON_TRANS

	/**
	 * Specified the property name of a baseline.
	 */
	public final static String PROP_BASELINE = "baseline"; // NON_TRANS

	/**
	 * Specifies the property name of an application.
	 */
	public static final String PROP_APPLICATION = "application"; // NON_TRANS

	/**
	 * Specifies the property name of an exception name.
	 */
	public static final String PROP_EXCEPTION_NAME = "exception_name"; // NON_TRANS

	/**
	 * Specifies the property name of an exception message.
	 */
	public static final String PROP_EXCEPTION_MESSAGE = "exception_message"; // NON_TRANS

	/**
	 * Specifies the property name of an exception stack trace.
	 */
	public static final String PROP_EXCEPTION_STACK = "exception_stack"; // NON_TRANS

	/**
	 * Specifies the property name of an exception context.
	 */
	public static final String PROP_EXCEPTION_CONTEXT = "exception_context"; // NON_TRANS

	/**
	 * Specifies the property name of a screen snapshot.
	 */
	public static final String PROP_SCREEN_SNAPSHOT = "screen_snapshot"; // NON_TRANS

	/**
	 * Specifies the property name of a user screen snapshot.
	 */
	public static final String PROP_USER_SCREEN_SNAPSHOT = "user_screen_snapshot"; // NON_TRANS

	/**
	 * Specifies the property name of a source line number.
	 */
	public static final String PROP_LINENUMBER = "line_number"; // NON_TRANS

	/**
	 * Specifies the property name of a buffered user snapshot.
	 */
	public static final String PROP_BUFFERED_SNAPSHOT = "user_buffered_snapshot"; // NON_TRANS

	/**
	 * Specifies the property name of a simplified script line number.
	 */
	public static final String PROP_SIMPLIFIEDSCRIPT_LINENUMBER = "simplifiedscript_line_number"; // NON_TRANS

	/**
	 * Specifies the property name of a simplified script group name.
	 */
	public static final String PROP_SIMPLIFIEDSCRIPT_GRPNAME = "simplifiedscript_group_name"; // NON_TRANS

	/**
	 * Specifies the property name of a simplified script line.
	 */
	public static final String PROP_SIMPLIFIEDSCRIPT_LINE = "simplifiedscript_line"; // NON_TRANS

	/**
	 * Specifies the property name of a script name.
	 */
	public static final String PROP_SCRIPT_NAME = "script_name"; // NON_TRANS

	/**
	 * Specifies the property name of a name.
	 */
	public static final String PROP_NAME = "name"; // NON_TRANS

	/**
	 * Specifies the property name of a test case name.
	 */
	public static final String PROP_TESTCASE_NAME = "testcase_name"; // NON_TRANS

	/**
	 * Specifies the property name of a test case description.
	 */
	public static final String PROP_TESTCASE_DESCRIPTION = "testcase_description"; // NON_TRANS

	/**
	 * Specifies the property name of additional information.
	 */
	public static final String PROP_ADDITIONAL_INFO = "additional_info"; // NON_TRANS

	/**
	 * Specifies the property name of an elapsed time.
	 */
	public static final String PROP_ELAPSED_TIME = "elapsed_time"; // NON_TRANS

	/**
	 * Specifies the property name of a failure description.
	 */
	public static final String PROP_FAILURE_DESCRIPTION = "failure_description"; // NON_TRANS

	/**
	 * Specifies the property name of a script file's unique source identifier.
	 */
	public static final String PROP_SCRIPT_SOURCE_UID = "script_source_uid"; // NON_TRANS

	/**
	 * Specifies the property name of a script identifier.
	 */
	public static final String PROP_SCRIPT_ID = "script_id"; // NON_TRANS
	
	/**
	 * Specifies the property name of a DP Store, which is of type DatapoolStore
	 */
	public static final String PROP_DATAPOOL_STORE = "dpStore"; // NON_TRANS
	
	/**
	 * Specifies the property name of a script iteration count.
	 */
	public static final String PROP_ITERATION_COUNT = "script_iter_count"; // NON_TRANS

	// Verification point types

	/**
	 * Specifies the verification point type of alphanumeric.
	 */
	public final static String VP_TYPE_ALPHA_NUM = "alphanum"; // NON_TRANS

	/**
	 * Specifies the verification point type of clipboard data.
	 */
	public final static String VP_TYPE_CLIPBOARD = "clipboard"; // NON_TRANS

	/**
	 * Specifies the verification point type of file compare.
	 */
	public final static String VP_TYPE_FILE_COMPARE = "file_compare"; // NON_TRANS

	/**
	 * Specifies the verification point type of file exist.
	 */
	public final static String VP_TYPE_FILE_EXIST = "file_exist"; // NON_TRANS

	/**
	 * Specifies the verification point type of menu.
	 */
	public final static String VP_TYPE_MENU = "menu"; // NON_TRANS

	/**
	 * Specifies the verification point type of module exist.
	 */
	public final static String VP_TYPE_MODULE_EXIST = "module_exist"; // NON_TRANS

	/**
	 * Specifies the verification point type of object data.
	 */
	public final static String VP_TYPE_OBJECT_DATA = "object_data"; // NON_TRANS

	/**
	 * Specifies the verification point type of object property.
	 */
	public final static String VP_TYPE_OBJECT_PROP = "object_property"; // NON_TRANS

	/**
	 * Specifies the verification point type of full image.
	 */
	public final static String VP_TYPE_FULL_IMAGE = "full_image"; // NON_TRANS

	/**
	 * Specifies the verification point type of optical character reader (OCR) image.
	 */
	public final static String VP_TYPE_OCR_IMAGE = "ocr_image"; // NON_TRANS

	/**
	 * Specifies the verification point type of region image.
	 */
	public final static String VP_TYPE_REGION_IMAGE = "region_image"; // NON_TRANS

	/**
	 * Specifies the verification point type of a Web site compare.
	 */
	public final static String VP_TYPE_WEBSITE_COMPARE = "website_compare"; // NON_TRANS

	/**
	 * Specifies the verification point type of a Web site scan.
	 */
	public final static String VP_TYPE_WEBSITE_SCAN = "website_scan"; // NON_TRANS

	/**
	 * Specifies the verification point type of a window test.
	 */
	public final static String VP_TYPE_WINDOW_EXIST = "window_exist"; // NON_TRANS

	/**
	 * Specifies the verification point type of a window image.
	 */
	public final static String VP_TYPE_WINDOW_IMAGE = "window_image"; // NON_TRANS

	/**
	 * Name used for the screen snapshot image.
	 */
	public final static String SCREEN_SNAPSHOT_FILE_NAME = "rational_ft_screensnapshot.jpg"; // NON_TRANS

	/**
	 * Name without the extension. SCREEN_SNAPSHOT_FILE_BASE + SCREEN_SNAPSHOT_FILE_EXT gives
	 * "rational_ft_screensnapshot.jpg", the same as SCREEN_SNAPSHOT_FILE_NAME, so these must be
	 * changed together.
	 */
	public final static String SCREEN_SNAPSHOT_FILE_BASE = "rational_ft_screensnapshot"; // NON_TRANS

	/**
	 * Name without the extension for snapshots supplied by the user. The extension is added
	 * separately.
	 */
	public final static String USER_SCREEN_SNAPSHOT_FILE_BASE = "rational_ft_user"; // NON_TRANS

	/**
	 * Includes the leading dot, so it is appended directly to a base name.
	 */
	public final static String SCREEN_SNAPSHOT_FILE_EXT = ".jpg"; // NON_TRANS

	/**
	 * Retrieves the log file directory.
	 * 
	 * @return Directory name of the log file.
	 */
	public String getLogDirectory();

	/**
	 * Retrieves the log file name.
	 * 
	 * @return File name of the log file.
	 */
	public String getLogFilename();

	/**
	 * @see ISimpleLog#info(String)
	 */
	public void info(String str);

	/**
	 * Logs a script start message to the test results.
	 * 
	 * @param scriptName The name of the script.
	 * @param scriptId   The test management system identifier for the script.
	 */
	public void scriptStart(String scriptName, String scriptId);

	/**
	 * Logs a script end message to the test results.
	 * 
	 * @param scriptName The name of the script.
	 * @param scriptId   The test management system identifier for the script.
	 */
	public void scriptEnd(String scriptName, String scriptId);

	/**
	 * Logs a script call message to the test results.
	 * 
	 * @param scriptName   The name of the calling script.
	 * @param callScriptId The name of the called script.
	 */
	public void callScript(String scriptName, String callScriptId);

	/**
	 * Logs an application start message to the test results.
	 * 
	 * @param appName The name to be displayed for the application.
	 * @param command The command to execute.
	 */
	public void applicationStart(String appName, String command);

	/**
	 * Logs an application start message to the test results.
	 * 
	 * @param appName The name to be displayed for the application.
	 * @param pid	 The process ID of the application
	 * @param url	 The website or perhaps the name of the executable
	 * @param optionalDescription	any additional comments you would like to provide
	 */
	public void applicationStart(String appName, int pid, String url, String optionalDescription);

	/**
	 * Creates an application start message.
	 * 
	 * @param appName The name to be displayed for the application.
	 * @param pid	 The process ID of the application
	 * @param url	 The website or perhaps the name of the executable
	 * @param optionalDescription	any additional comments you would like to provide
	 * 
	 * @return <code>ILogMessage</code>
	 */
	public ILogMessage createApplicationStartMessage(String appName, int pid, String url, String optionalDescription);	
	/**
	 * Logs a timer start message to the test results.
	 * 
	 * @param name The name of the action to time.
	 * @param id   The name of the timer.
	 */
	public void timerStart(String name, String id);

	/**
	 * Gets the timer value.
	 * 
	 * @param timerName The name of the timer.
	 * @return The timer value.
	 */
	public double getTimerValue(String timerName);

	/**
	 * Creates a timer start message.
	 * 
	 * @param name The name of the action to time
	 * @param id   The name of the timer.
	 * 
	 * @return <code>ILogMessage</code>
	 */
	public ILogMessage createTimerStartMessage(String name, String id);

	/**
	 * Logs a timer end message to the test results.
	 * 
	 * @param name The string that accompanies the Start timer message.
	 * @param id   The name of the timer.
	 */
	public void timerEnd(String name, String id);

	/**
	 * Logs a timer end message to the test results and returns the timer value.
	 * 
	 * @param name The string that accompanies the Start timer message.
	 * @param id   The name of the timer.
	 * @return The timer value.
	 */
	public double getTimerAndEnd(String name, String id);

	/**
	 * Creates a timer end message.
	 * 
	 * @param name The string that accompanies the Start timer message.
	 * @param id   The name of the timer.
	 * 
	 * @return <code>ILogMessage</code>
	 */
	public ILogMessage createTimerEndMessage(String name, String id);

	/**
	 * Used by verification points and any custom logic to provide additional information about a verification point
	 * pass, fail, or error.
	 * 
	 * @param type     The type of verification point.
	 * @param name     The name of the verification point.
	 * @param actual   The value of the item being tested.
	 * @param expected The baseline value for the object specified by VPName.
	 * 
	 * @return <code>ILogMessage</code>
	 */
	public ILogMessage createVPMessage(int type, String name, String actual, String expected);

	/**
	 * Logs a Configuration message to the test results
	 *
	 * @param message The configuration message.
	 */
	public void configuration(String message);

	/**
	 * Creates a configuration message.
	 * 
	 * @param message The configuration message.
	 * 
	 * @return <code>ILogMessage</code>
	 */
	public ILogMessage createConfigurationMessage(String message);

	/**
	 * Writes the given message to the log; usually called with a message from createGUIActionMessage().
	 * 
	 * @param info The message to be written.
	 */
	public void writeGUIAction(ILogMessage info);

	/**
	 * Creates a GUI action message.
	 * 
	 * @param eventID    The ID of the event.
	 * @param replayID   The replay ID.
	 * @param tagName    The XML tag name.
	 * @param attributes The attributes.
	 * @param datatag    The XML data tag name.
	 * @param data       The data.
	 * 
	 * @return <code>ILogMessage</code>
	 */
	public ILogMessage createGUIActionMessage(int eventID, String replayID, String tagName, Object[] attributes, String datatag, String data);

	/**
	 * Logs an error caught during playback.
	 * 
	 * @param scriptName      The name of the script being run when the error was raised.
	 * @param testName        The name of the test being run when the error was raised.
	 * @param failureDesc     Textual information about the caught exception.
	 * @param additionalInfo  Information regarding the error, such as an expected/actual comparison.
	 * @param detail          Further details about the error.
	 * @param line_number     The line of the script that caused the exception.
	 * @param exception_name  The RFT exception that was raised.
	 * @param exception_msg   The message associated with the RFT exception that was raised.
	 */
	public void exception(String scriptName, String testName, String failureDesc, String additionalInfo, String detail,
			int line_number, String exception_name, String exception_msg);

	/**
	 * Together with the previous exception method, provides a screen capture with the error.
	 * 
	 * @param scriptName      The name of the script being run when the error was raised.
	 * @param testName        The name of the test being run when the error was raised.
	 * @param failureDesc     Textual information about the caught exception.
	 * @param additionalInfo  Information regarding the error, such as an expected/actual comparison.
	 * @param detail          Further details about the error.
	 * @param line_number     The line of the script that caused the exception.
	 * @param exception_name  The RFT exception that was raised.
	 * @param exception_msg   The message associated with the RFT exception that was raised.
	 * @param snapshot        An image of the screen.
	 */
	public void exception(String scriptName, String testName, String failureDesc, String additionalInfo, String detail,
			int line_number, String exception_name, String exception_msg, BufferedImage snapshot);

	/**
	 * Creates a test result message.
	 * 
	 * @param name Name of the result
	 * @param result boolean true for passed, false for failed
	 * @param message Additional details/ information from the test
	 * 
	 * @return <code>ILogMessage</code>
	 */
	public ILogMessage createTestResultMessage(String name, boolean result, String message);

	/**
	 * To recognize whether ILog viewer is capable of loading and comparing text files with XML formatting.
	 * 
	 * @return true if file comparators inside such ILog viewers work with XML comparisons.
	 */
	public boolean viewerKnowsHowToBringUpComparator();

	/**
	 * Return the result of current script.
	 * 
	 * @return <b>result</b> boolean true for passed, false for failed.
	 */
	public boolean getCurrentScriptResult();

	/**
	 * Returns the result of the last script.
	 * 
	 * @return <b>result</b> boolean true for passed, false for failed.
	 */
	public boolean getLastScriptResult();

	/**
	 * Returns the results of the entire test to the user.
	 * 
	 * @return <b>result</b> boolean true for passed, false for failed.
	 */
	public boolean getTestResult();

	/**
	 * Returns the current filter level of the log.
	 * 
	 * @return the filtered level
	 */
	public int getCurrentLogFilter();

	/**
	 * Sets the filter level of the log.
	 * 
	 * @param level The filter level
	 */
	public void setCurrentLogFilter(int level);

	/**
	 * To recognize whether the specified GUI action will be recorded by a log.
	 * 
	 * @param actionName
	 * @return true if the action is logged
	 */
	public boolean isLogGuiActionEnabled(String actionName);

	/**
	 * Specify whether or not to enable logging for GUI actions during recording.
	 * 
	 * @param set if true, enables logging of GUI actions; if false, disables the feature.
	 */
	public void setLogGUIAction(boolean set);

	/**
	 * Logs the root exception of an error caught during playback.
	 * 
	 * @param scriptName The name of the script being run when the error was raised.
	 * @param line The line of the script that caused the exception.
	 * @param message The message associated with the RFT exception that was raised.
	 * @param ex The exception that was thrown.
	 */

	public void logRootException(String scriptName, String line, String message, java.lang.Throwable ex,
			String exceptionNameToFilterOnTheStackTrace);
	
	/**
	 * Gets the log type.
	 */
	public String getLogType();
}
