package com.ibm.rational.test.ft.extensions;

import com.bravoria.test.ft.services.LogMessageAdapter;

/**
 * Gives the logging extension (IVSLogger). No extension adds log types to this program, so the
 * default logger is returned: it accepts no extra log type and writes nothing.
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

		public void writeToLogExtension(LogMessageAdapter logMessageObject) {
		}

		public void closeLogExtension() {
		}

		public void openLogExtension(String logname, String logfolder, String remoteHost, String remotePort, String loggingOption) {
		}

		public boolean openCurrentVSLogViewer() {
			return false;
		}
	}
}
