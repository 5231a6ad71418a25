package com.bravoria.test.ft.services;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * The playback log. Every entry is an ILogMessage (result, event, headline and name/value
 * properties); subclasses write it in their format. Results: 0 failure or error, 1 warning,
 * 2 pass, 3 information. The filter level (-1 to 3) keeps the entries whose result is at most
 * the level: -1 none, 0 failures, 1 and warnings, 2 and passes, 3 everything.
 * <p>
 * A script fails when an entry with result 0 is written while it runs; its end entry then shows
 * a failure, and so do the scripts that called it and the whole test.
 */
public abstract class BaseLog implements ILog
{
	protected static FtDebug debug = new FtDebug("log");

	public static final int RESULT_FAIL = 0;
	public static final int RESULT_WARNING = 1;
	public static final int RESULT_PASS = 2;
	public static final int RESULT_INFO = 3;

	public static final int EVENT_SCRIPT_START = 0;
	public static final int EVENT_SCRIPT_END = 1;
	public static final int EVENT_CALL_SCRIPT = 2;
	public static final int EVENT_APPLICATION_START = 3;
	public static final int EVENT_TIMER_START = 4;
	public static final int EVENT_TIMER_END = 5;
	public static final int EVENT_VP = 6;
	public static final int EVENT_CONFIGURATION = 7;
	public static final int EVENT_GUI_ACTION = 8;
	public static final int EVENT_GENERAL = 9;
	public static final int EVENT_TEST_RESULT = 10;

	private static final String[] RESULT_NAMES = { "FAIL", "WARNING", "PASS", "INFO" };
	private static final String[] EVENT_NAMES = { "SCRIPT START", "SCRIPT END", "CALL SCRIPT",
		"APPLICATION START", "TIMER START", "TIMER END", "VERIFICATION POINT", "CONFIGURATION",
		"GUI ACTION", "GENERAL", "TEST RESULT" };

	private String directory;
	private String filename;
	private String type;
	protected Writer out = null;
	private int snapshots = 0;

	private int filterLevel = 3;
	private boolean logGuiActions = true;
	private Hashtable timers = new Hashtable();
	// one result per running script, innermost last
	private Stack scriptResults = new Stack();
	private boolean lastScriptResult = true;
	private boolean testResult = true;

	/**
	 * @param directory folder of the log file
	 * @param filename  file name of the log; null writes no file
	 * @param type      the log format name
	 */
	protected BaseLog(String directory, String filename, String type)
	{
		this.directory = directory;
		this.filename = filename;
		this.type = type;
	}

	/**
	 * Makes the log of the given format ("html", "text", "none", "TPTP" or "TestManager") in
	 * the folder, named after the log name with the format's extension.
	 */
	public static BaseLog create(String format, String folder, String logName)
	{
		BaseLog log;
		if ("text".equalsIgnoreCase(format))
			log = new TextLog(folder, logName + ".txt");
		else if ("none".equalsIgnoreCase(format))
			log = new NoneLog(folder);
		else if ("TPTP".equalsIgnoreCase(format))
			log = new TPTPLog(folder, logName + ".execution");
		else if ("TestManager".equalsIgnoreCase(format))
			log = new TestManagerLog(folder, logName + ".tmlog");
		else
			log = new HtmlLog(folder, logName + ".html");
		return log;
	}

	/**
	 * Creates the log file (and its folder) and writes its header.
	 */
	public void open()
	{
		if (filename == null)
			return;
		try
		{
			File file = getFile();
			file.getParentFile().mkdirs();
			out = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8);
			writeHeader();
			out.flush();
		}
		catch (IOException e)
		{
			throw new RationalTestException(Message.fmt("log.cannot_open", getFile().getPath(), e.getMessage()));
		}
	}

	/**
	 * Writes the footer and closes the file.
	 */
	public void close()
	{
		if (out == null)
			return;
		try
		{
			writeFooter();
			out.close();
		}
		catch (IOException e)
		{
			debug.error("can't close log " + filename + ": " + e);
		}
		out = null;
	}

	/**
	 * @return the log file, or null when this log writes none
	 */
	public File getFile()
	{
		return filename == null ? null : new File(directory, filename);
	}

	protected void writeHeader() throws IOException {}

	protected void writeFooter() throws IOException {}

	/**
	 * Writes one entry; the properties are the message's name/value pairs in their order.
	 */
	protected abstract void writeEntry(String time, int result, int event, String headline, Vector properties)
		throws IOException;

	public static String resultName(int result)
	{
		return (result >= 0 && result < RESULT_NAMES.length) ? RESULT_NAMES[result] : String.valueOf(result);
	}

	public static String eventName(int event)
	{
		return (event >= 0 && event < EVENT_NAMES.length) ? EVENT_NAMES[event] : String.valueOf(event);
	}

	public String getLogDirectory()
	{
		return directory;
	}

	public String getLogFilename()
	{
		return filename;
	}

	public String getLogType()
	{
		return type;
	}

	public ILogMessage createMessage(int result, int event, String headline)
	{
		return new LogMessageAdapter(result, event, headline);
	}

	public void write(ILogMessage message)
	{
		int result = message.getResult();
		if (result == RESULT_FAIL)
		{
			if (!scriptResults.isEmpty())
				scriptResults.set(scriptResults.size() - 1, Boolean.FALSE);
			testResult = false;
		}
		if (result > filterLevel)
			return;
		if (message.getEvent() == EVENT_GUI_ACTION && !logGuiActions)
			return;
		if (out == null)
			return;
		try
		{
			Vector properties = message.getProperties();
			if (properties != null)
				properties = saveSnapshots(properties);
			writeEntry(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()), result,
					message.getEvent(), message.getHeadline(), properties);
			out.flush();
		}
		catch (IOException e)
		{
			debug.error("can't write log " + filename + ": " + e);
		}
	}

	/**
	 * Images in the properties are written as jpg files beside the log; the property then
	 * holds the file name.
	 */
	private Vector saveSnapshots(Vector properties) throws IOException
	{
		Vector result = new Vector();
		for (int i = 0; i < properties.size(); i++)
		{
			LogMessageProperty p = (LogMessageProperty)properties.elementAt(i);
			Object value = p.getValue();
			if (value instanceof BufferedImage)
			{
				String name = (p.getName().startsWith("user") ? USER_SCREEN_SNAPSHOT_FILE_BASE : SCREEN_SNAPSHOT_FILE_BASE)
					+ "_" + (++snapshots) + SCREEN_SNAPSHOT_FILE_EXT;
				javax.imageio.ImageIO.write((BufferedImage)value, "jpg", new File(directory, name));
				value = name;
			}
			result.addElement(new LogMessageProperty(p.getName(), value));
		}
		return result;
	}

	private void write(int result, int event, String headline, String[] namesAndValues)
	{
		ILogMessage message = createMessage(result, event, headline);
		for (int i = 0; i + 1 < namesAndValues.length; i += 2)
			if (namesAndValues[i + 1] != null)
				message.setProperty(namesAndValues[i], namesAndValues[i + 1]);
		write(message);
	}

	public void info(String str)
	{
		write(RESULT_INFO, EVENT_GENERAL, str, new String[0]);
	}

	public void scriptStart(String scriptName, String scriptId)
	{
		scriptResults.push(Boolean.TRUE);
		write(RESULT_INFO, EVENT_SCRIPT_START, Message.fmt("log.script_start", scriptName),
			new String[] { PROP_SCRIPT_NAME, scriptName });
	}

	public void scriptEnd(String scriptName, String scriptId)
	{
		boolean passed = getCurrentScriptResult();
		if (!scriptResults.isEmpty())
			scriptResults.pop();
		lastScriptResult = passed;
		// a failing called script fails its caller
		if (!passed && !scriptResults.isEmpty())
			scriptResults.set(scriptResults.size() - 1, Boolean.FALSE);
		write(passed ? RESULT_PASS : RESULT_FAIL, EVENT_SCRIPT_END, Message.fmt("log.script_end", scriptName),
			new String[] { PROP_SCRIPT_NAME, scriptName });
	}

	public void callScript(String scriptName, String callScriptId)
	{
		write(RESULT_INFO, EVENT_CALL_SCRIPT, Message.fmt("log.call_script", scriptName),
			new String[] { PROP_SCRIPT_NAME, scriptName });
	}

	public void applicationStart(String appName, String language)
	{
		write(RESULT_INFO, EVENT_APPLICATION_START, Message.fmt("log.application_start", appName),
			new String[] { PROP_APPLICATION, appName });
	}

	public void applicationStart(String appName, int status, String description, String language)
	{
		write(createApplicationStartMessage(appName, status, description, language));
	}

	/**
	 * The second argument is the start status: 2 started, 1 started in a JVM that is not
	 * enabled, 0 failed; the third describes it. The script runtime passes the script language
	 * where a script or command id is named; the logs do not show it.
	 */
	public ILogMessage createApplicationStartMessage(String appName, int status, String description, String language)
	{
		int result = (status == 2 ? RESULT_INFO : status == 1 ? RESULT_WARNING : RESULT_FAIL);
		ILogMessage message = createMessage(result, EVENT_APPLICATION_START, Message.fmt("log.application_start", appName));
		message.setProperty(PROP_APPLICATION, appName);
		if (description != null)
			message.setProperty(PROP_ADDITIONAL_INFO, description);
		return message;
	}

	public void timerStart(String name, String id)
	{
		write(createTimerStartMessage(name, id));
	}

	public ILogMessage createTimerStartMessage(String name, String id)
	{
		timers.put(name, new Long(System.currentTimeMillis()));
		ILogMessage message = createMessage(RESULT_INFO, EVENT_TIMER_START, Message.fmt("log.timer_start", name));
		message.setProperty(PROP_NAME, name);
		return message;
	}

	/**
	 * @return seconds since the timer started, or -1 for a timer that is not running
	 */
	public double getTimerValue(String timerName)
	{
		Long start = (Long)timers.get(timerName);
		return start == null ? -1 : (System.currentTimeMillis() - start.longValue()) / 1000.0;
	}

	public void timerEnd(String name, String id)
	{
		getTimerAndEnd(name, id);
	}

	public double getTimerAndEnd(String name, String id)
	{
		double value = getTimerValue(name);
		write(createTimerEndMessage(name, id));
		return value;
	}

	public ILogMessage createTimerEndMessage(String name, String id)
	{
		double value = getTimerValue(name);
		timers.remove(name);
		ILogMessage message = createMessage(value < 0 ? RESULT_WARNING : RESULT_INFO, EVENT_TIMER_END,
			Message.fmt("log.timer_end", name));
		message.setProperty(PROP_NAME, name);
		if (value >= 0)
			message.setProperty(PROP_ELAPSED_TIME, String.valueOf(value));
		return message;
	}

	/**
	 * @param type the result of the verification point (0 failed, 2 passed)
	 */
	public ILogMessage createVPMessage(int type, String name, String actual, String expected)
	{
		ILogMessage message = createMessage(type, EVENT_VP,
			Message.fmt(type == RESULT_PASS ? "log.vp_passed" : "log.vp_failed", name));
		message.setProperty(PROP_NAME, name);
		message.setProperty(PROP_EXPECTED, expected);
		message.setProperty(PROP_ACTUAL, actual);
		return message;
	}

	public void configuration(String message)
	{
		write(createConfigurationMessage(message));
	}

	public ILogMessage createConfigurationMessage(String message)
	{
		return createMessage(RESULT_INFO, EVENT_CONFIGURATION, message);
	}

	public void writeGUIAction(ILogMessage info)
	{
		write(info);
	}

	/**
	 * Test objects pass: the action's result (2 done, 0 failed), the method, its signature, its
	 * arguments, the test object's role and its name in the script.
	 */
	public ILogMessage createGUIActionMessage(int result, String method, String signature, Object[] args,
			String role, String nameInScript)
	{
		ILogMessage message = createMessage(result == RESULT_PASS ? RESULT_INFO : RESULT_WARNING, EVENT_GUI_ACTION,
			Message.fmt("log.gui_action", method, role, nameInScript));
		message.setProperty(PROP_NAME, method);
		if (args != null && args.length > 0)
			message.setProperty("arguments", java.util.Arrays.asList(args).toString());
		return message;
	}

	/**
	 * The script runtime passes: headline, context, exception name, exception message, script
	 * name, line, stack trace and script language.
	 */
	public void exception(String headline, String context, String exceptionName, String exceptionMessage,
			String scriptName, int line, String stackTrace, String language)
	{
		exception(headline, context, exceptionName, exceptionMessage, scriptName, line, stackTrace, language, null);
	}

	public void exception(String headline, String context, String exceptionName, String exceptionMessage,
			String scriptName, int line, String stackTrace, String language, BufferedImage snapshot)
	{
		ILogMessage message = createMessage(RESULT_FAIL, EVENT_GENERAL, headline);
		String[] props = { PROP_EXCEPTION_CONTEXT, context, PROP_EXCEPTION_NAME, exceptionName,
			PROP_EXCEPTION_MESSAGE, exceptionMessage, PROP_SCRIPT_NAME, scriptName };
		for (int i = 0; i < props.length; i += 2)
			if (props[i + 1] != null)
				message.setProperty(props[i], props[i + 1]);
		if (line > 0)
			message.setProperty(PROP_LINENUMBER, new Integer(line));
		if (stackTrace != null)
			message.setProperty(PROP_EXCEPTION_STACK, stackTrace);
		if (snapshot != null)
			message.setProperty(PROP_SCREEN_SNAPSHOT, snapshot);
		write(message);
	}

	public ILogMessage createTestResultMessage(String name, boolean result, String message)
	{
		ILogMessage msg = createMessage(result ? RESULT_PASS : RESULT_FAIL, EVENT_TEST_RESULT, name);
		if (message != null)
			msg.setProperty(PROP_ADDITIONAL_INFO, message);
		return msg;
	}

	public boolean viewerKnowsHowToBringUpComparator()
	{
		return false;
	}

	public boolean getCurrentScriptResult()
	{
		return scriptResults.isEmpty() ? lastScriptResult : ((Boolean)scriptResults.peek()).booleanValue();
	}

	public boolean getLastScriptResult()
	{
		return lastScriptResult;
	}

	public boolean getTestResult()
	{
		return testResult;
	}

	public int getCurrentLogFilter()
	{
		return filterLevel;
	}

	public void setCurrentLogFilter(int level)
	{
		filterLevel = level;
	}

	public boolean isLogGuiActionEnabled(String actionName)
	{
		return logGuiActions;
	}

	public void setLogGUIAction(boolean set)
	{
		logGuiActions = set;
	}

	public void logRootException(String scriptName, String line, String message, Throwable ex,
			String exceptionNameToFilterOnTheStackTrace)
	{
		ILogMessage msg = createMessage(RESULT_FAIL, EVENT_GENERAL, message);
		msg.setProperty(PROP_SCRIPT_NAME, scriptName);
		if (line != null)
			msg.setProperty(PROP_LINENUMBER, line);
		if (ex != null)
		{
			msg.setProperty(PROP_EXCEPTION_NAME, ex.getClass().getName());
			if (ex.getMessage() != null)
				msg.setProperty(PROP_EXCEPTION_MESSAGE, ex.getMessage());
			msg.setProperty(PROP_EXCEPTION_STACK, RationalTestException.stackTraceString(ex));
		}
		write(msg);
	}
}
