package com.ibm.rational.test.ft.extensions;

import com.bravoria.test.ft.services.BaseLog;
import com.bravoria.test.ft.services.LogMessageAdapter;

import java.io.File;

/**
 * Gives the logging extension (IVSLogger). No extension adds log types to this program, so the
 * default logger is returned: it accepts no extra log type, and writes the messages it is given
 * to a log of the type it is opened with.
 */
public class VSLoggerExtensionUtil {

	private static IVSLogger vsLogger = null;

	/**
	 * @return the logging extension; never null
	 */
	public static synchronized IVSLogger getVSLogger() {
		if (vsLogger == null)
			vsLogger = new DefaultVSLogger();
		return vsLogger;
	}

	/**
	 * The logger used when no extension is installed.
	 */
	static class DefaultVSLogger implements IVSLogger {

		public boolean isLogExtensionTypeValid(String scriptPlaybackLoggingOption) {
			return false;
		}

		public String[] getExtendedLogTypes() {
			return new String[0];
		}

		private BaseLog log = null;

		public void writeToLogExtension(LogMessageAdapter logMessageObject) {
			if (log != null)
				log.write(logMessageObject);
		}

		public void closeLogExtension() {
			if (log != null) {
				log.close();
				log = null;
			}
		}

		/**
		 * The session passes the log's type, its folder, the script, the log name and the folder
		 * of the log file, in that order.
		 */
		public void openLogExtension(String type, String folder, String script, String logName, String root) {
			closeLogExtension();
			log = BaseLog.create(type, root != null && root.length() > 0 ? root : new File(folder, "logs").getPath(),
					logName != null && logName.length() > 0 ? logName : script);
			log.open();
		}

		public boolean openCurrentVSLogViewer() {
			return false;
		}
	}
}
