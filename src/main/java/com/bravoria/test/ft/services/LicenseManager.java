/*
 * Gates use of the core plugin on a license request and remembers the message of the latest failed
 * request. checkLicense throws RationalTestException when the core plugin is not initialized or
 * when the request throws. After a failed request, getLicenseFailureMessage returns the recorded
 * text.
 */
package com.bravoria.test.ft.services;

import com.ibm.cic.licensing.common.LicenseCheck;
import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.application.CoreActivator;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

public class  LicenseManager 
{
	
	private static FtDebug debug = new FtDebug("LicenseManager");    //$NON-NLS-1$

	/**
	 * Stays null until a request fails; a later successful check does not clear it.
	 */
	private static String failureMsg = null;
	

	
	private LicenseManager() {
		
	}
	/**
	 * Requests a license; throws a RationalTestException if the request fails
	 * or the core plugin instance is not initialized.
	 * 
	 */
	public static void checkLicense() {
		if (CoreActivator.getPlugin() != null) {
			try {
				// Any exception from the request counts as a denial; the thrown message is the
				// formatted "licensemanager.exception" text followed by the exception's localized
				// message.
				LicenseCheck.requestLicense(CoreActivator.getPlugin(), "com.bravoria.test.ft.core.feature", "7.0.0"); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (Exception e) {
				
				String msg = Message.fmt("licensemanager.exception");
				msg += e.getLocalizedMessage();
				setLicenseFailureMessage(e.getLocalizedMessage());
				if (FtDebug.DEBUG) debug.debug("License Manager::Exception in licensing::" + e.toString()); //$NON-NLS-1$
				throw new RationalTestException(msg);
				
			}

			if (FtDebug.DEBUG) debug.debug("LicenseManager::License check approved (or licensing disabled)"); //$NON-NLS-1$
		} else {
			String msg = Message.fmt("licensemanager.no_core_plugin");
			if (FtDebug.DEBUG) debug.debug("LicenseManager" + "::" + "Core plugin instance not initialized"); //$NON-NLS-1$ //$NON-NLS-2$
			throw new RationalTestException(msg);
		}
	}
	
	

	/**
	 * Does nothing.
	 */
	public static void returnLicense() {
		
	}
	
	private static void setLicenseFailureMessage(String msg){
		failureMsg = msg;
	}
	
	public static String getLicenseFailureMessage(){
		return failureMsg;
	}
}
