package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.enabler.EnablerException;
import com.bravoria.test.ft.enabler.EnablerSupport;
import com.bravoria.test.ft.util.Configuration;
import com.bravoria.test.ft.util.ConfigurationManager;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

/**
 * The -enablename command: enables the environment (Java runtime, browser or Eclipse platform)
 * in the given folder without a window, telling what it did, and stores the configuration.
 */
public class EnableName implements ICmdLineObject
{
	private static FtDebug debug = new FtDebug("rational_ft");

	private String file;

	public EnableName(String file)
	{
		this.file = file;
	}

	public void run() throws RationalTestException
	{
		if (FtDebug.DEBUG)
			debug.verbose("EnableName: " + file);
		Configuration config = ConfigurationManager.getCurrentConfig();
		if (config == null)
			throw new CommandLineProcessingException(Message.fmt("enabler.no_configuration"));
		// EnablerSupport.writeLog reports each step while fileToEnable is set
		EnablerSupport.fileToEnable = file;
		try
		{
			Enabler.enable(file, config);
		}
		catch (EnablerException e)
		{
			throw new CommandLineProcessingException(e.getMessage());
		}
		finally
		{
			EnablerSupport.fileToEnable = null;
		}
		ConfigurationManager.storeCurrentConfig();
	}

	public String toString()
	{
		return "EnableName - file[" + file + "]";
	}
}
