// Stands for the licence server client: there is no licence server to ask, so every request is refused.
package com.ibm.cic.licensing.common;

import org.eclipse.core.runtime.Plugin;

public class LicenseCheck
{
	/**
	 * Asks the licence server for a licence of <code>feature</code> at <code>version</code>.
	 * No server can be reached, so the request is refused with an exception.
	 */
	public static void requestLicense(Plugin plugin, String feature, String version) throws Exception
	{
		throw new Exception("No licence server is available: the licence for " + feature + " " + version + " is refused.");
	}
}
