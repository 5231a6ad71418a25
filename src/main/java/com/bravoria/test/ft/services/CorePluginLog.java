package com.bravoria.test.ft.services;

import com.bravoria.test.ft.application.CoreActivator;
import com.bravoria.test.ft.util.DebugTrace;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The <code>CorePluginLog</code> class provides methods for issuing messages to the Eclipse log and optionally invoking
 * the trace logging system.
 *
 */
public class CorePluginLog {

	/**
	 * Can be null; then messages go only to the debug trace. setLog can replace it at any time.
	 */
	private static org.eclipse.core.runtime.ILog corePluginLog = null;
	private static final String CORE_PLUGIN_ID  = "com.bravoria.test.ft.core"; //$NON-NLS-1$

	
	private static final String SEVERITY_ERROR = "E"; //$NON-NLS-1$
	
	private static final String SEVERITY_WARNING = "W"; //$NON-NLS-1$
	
	private static final String RFT_MESSAGE_PREFIX = "CRF"; //$NON-NLS-1$

	private static FtDebug debug = new FtDebug("CorePluginLog"); //$NON-NLS-1$
	// COMPONENT MESSAGE CODE NON-BLOCK START
	/**
	 * Log message identifier constant.
	 */
	public static final int INITIALIZING_PROPERTIES = 1;
	/**
	 * Log message identifier constant.
	 */
	public static final int UNEXPECTED_PLUGIN_PATH = INITIALIZING_PROPERTIES + 1;
	/**
	 * Log message identifier constant.
	 */
	public static final int CANT_GET_PLUGIN_PATH = UNEXPECTED_PLUGIN_PATH + 1;
	/**
	 * Log message identifier constant.
	 */
	public static final int PLUGIN_JAR_NOT_FOUND = CANT_GET_PLUGIN_PATH + 1;
	/**
	 * Log message identifier constant.
	 */
	public static final int BUNDLE_NOT_FOUND = PLUGIN_JAR_NOT_FOUND + 1;
	/**
	 * Log message identifier constant.
	 */
	public static final int ERROR_SAVING_PROPERTIES_FILE = BUNDLE_NOT_FOUND + 1;
	/**
	 * Log message identifier constant.
	 */
	public static final int CANT_SAVE_PROPERTIES_FILE = ERROR_SAVING_PROPERTIES_FILE + 1;
	
	// COMPONENT MESSAGE CODE NON-BLOCK END
	
	// empty first item so identifiers correspond to indexes
	private static final String logMessage[] = {
		"", // NON_TRANS
		"corepluginlog.initializing.properties", // NLS_MSG
		"corepluginlog.unexpected.plugin.path", // NLS_MSG
		"corepluginlog.cant.get.plugin.path", // NLS_MSG
		"corepluginlog.plugin.jar.not.found", // NLS_MSG
		"corepluginlog.bundle.not.found", // NLS_MSG
		"corepluginlog.error.saving.properties.file", // NLS_MSG
		"corepluginlog.cant.save.properties.file" // NLS_MSG
	};

	static {
		// Taken from the activator once, when the class is first loaded.
		corePluginLog = CoreActivator.getCorePluginLog();
	}

	/**
	 * Log the given error.
	 * 
	 * @param logMessageId The log message identifier.
	 * @param exception    The exception.
	 */
	public static void logError(final int logMessageId, final Throwable exception) {
		log(Status.ERROR, logMessageId, exception);
	}

	/**
	 * Log the given error.
	 * 
	 * @param logMessageId The log message identifier.
	 * @param message      A message.
	 */
	public static void logError(final int logMessageId, final String message) {
		log(Status.ERROR, logMessageId, message);
	}

	/**
	 * Log the given information.
	 * 
	 * @param logMessageId The log message identifier.
	 */
	public static void logInfo(final int logMessageId) {
		log(Status.INFO, logMessageId, (String) null);
	}

	/**
	 * Log the given warning.
	 * 
	 * @param logMessageId The log message identifier.
	 * @param exception    The exception.
	 */
	public static void logWarning(final int logMessageId, final Throwable exception) {
		log(Status.WARNING, logMessageId, exception);
	}

	/**
	 * Log the given warning.
	 * 
	 * @param logMessageId The log message identifier.
	 * @param message      A message.
	 */
	public static void logWarning(final int logMessageId, final String message) {
		log(Status.WARNING, logMessageId, message);
	}

	/**
	 * Log the given warning.
	 * 
	 * @param logMessageId The log message identifier.
	 */
	public static void logWarning(final int logMessageId) {
		log(Status.WARNING, logMessageId, (String) null);
	}

	private static void log(final int severity, final int logMessageId, final Throwable exception) {
		final String msg = Message.fmt(logMessage[logMessageId]);
		final IStatus logStatus = new Status(severity, CORE_PLUGIN_ID, logMessageId, msg, exception);
		if (corePluginLog != null) {
			corePluginLog.log(logStatus);
		}
		// INFO is only traced; warnings and errors also record the exception's stack.
		if (severity == IStatus.INFO) {
			debug.trace(msg);
		} else {
			debug.stackTrace(msg, exception, FtDebug.ERROR);
		}
	}

	private static void log(final int severity, final int logMessageId, final String message) {
		// The message argument may be null, as in logInfo and logWarning without text.
		final String msg = Message.fmt(logMessage[logMessageId], message);
		final IStatus logStatus = new Status(severity, CORE_PLUGIN_ID, logMessageId, msg, null);
		if (corePluginLog != null) {
			corePluginLog.log(logStatus);
		}
		if (severity == IStatus.INFO) {
			debug.trace(msg);
		} else {
			debug.error(msg);
		}
	}
	
	/**
	 * Replaces the Eclipse log used by this class.
	 */
	public static void setLog(org.eclipse.core.runtime.ILog log) {
		corePluginLog = log;
	}
	
	/**
	 * This method can be used to record error message
	 * @param msgID message ID
	 * @param message error message
	 * @param exc   Exception
	 */
	public static void logError(String msgID, String message, Throwable exc) {
		log(IStatus.ERROR, Status.ERROR, msgID, message, exc);
	}
	
	/**
	 * This method can be used to record warning message.
	 * 
	 * @param msgID message id.
	 * @param message warning message.
	 * @param exc   Exception 
	 */
	public static void logWarning(String msgID, String message, Throwable exc) {
		log(IStatus.WARNING, Status.WARNING, msgID, message, exc);
	}
	
	/**
	 * This method can be used to record information message.
	 * 
	 * @param msgID message id 
	 * @param message information message.
	 * @param exc 
	 */
	public static void logInfo(String msgID, String message, Throwable exc) {
		log(IStatus.INFO, Status.INFO, msgID, message, exc);
	}
	
	private static void log(final int severity, final int logMessageId, String msgID, String message, Throwable exc) {
		// Every Throwable is caught, so a failure while logging never reaches the caller.
		try {
			final IStatus logStatus = new Status(severity, CORE_PLUGIN_ID, Status.ERROR, msgID + ": " + message , exc); //$NON-NLS-1$
			if (corePluginLog != null) {
				corePluginLog.log(logStatus);
			}
			// The debug trace is written only while DebugTrace is enabled. The Eclipse log entry
			// does not depend on it.
			if (DebugTrace.get().isEnabled()){
				if (severity == IStatus.INFO) {
					debug.trace(message);
				} else {
					debug.error(message);
				}
			}
		} catch (Throwable th) {
			// failures while logging are ignored
		}
	}
	
	/**
	 * Logs a message that starts with the RFT message prefix under its tag and severity.
	 * @param message
	 * @param exc
	 * @return the message without its tag
	 */
	public static String processMessage(String message, Throwable exc){
		// message must not be null. Text without the prefix is returned unchanged and is not
		// logged.
		String displayMessage = message; 
		
		if(message.startsWith(RFT_MESSAGE_PREFIX)){
			// The tag is the first 10 characters, and the display text starts at index 12.
			// "CRFAB1234E: text" gives the tag "CRFAB1234E" and the text "text". A prefixed
			// message shorter than 12 characters throws StringIndexOutOfBoundsException.
			String tagID = message.substring(0, 10);
			// remove tag & display
			displayMessage = message.substring(12);
			
			// Severity comes from the last character of the tag: E means error, W means warning,
			// and anything else is logged as info.
			if(tagID.endsWith(SEVERITY_ERROR)){
				logError(tagID, displayMessage,exc);
			}else if(tagID.endsWith(SEVERITY_WARNING)){
				logWarning(tagID, displayMessage,exc);
			}else{
				// assume info
				logInfo(tagID,displayMessage,exc);
			}
		}
		return displayMessage;
	}
	
}
