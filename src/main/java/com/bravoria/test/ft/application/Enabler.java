package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.enabler.EclipseShell;
import com.bravoria.test.ft.enabler.EclipseShellList;
import com.bravoria.test.ft.enabler.EnablerException;
import com.bravoria.test.ft.enabler.EnablerSupport;
import com.bravoria.test.ft.enabler.EnablerWindow;
import com.bravoria.test.ft.enabler.JVMList;
import com.bravoria.test.ft.sys.OperatingSystem;
import com.bravoria.test.ft.ui.DisplayStatus;
import com.bravoria.test.ft.util.Configuration;
import com.bravoria.test.ft.util.ConfigurationManager;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

import java.awt.HeadlessException;
import java.io.File;

/**
 * The -enable and -disableall commands. With no argument the enabler window opens; "ALL"
 * enables every Java runtime that can be found (those of the configuration, the running one,
 * the product's and JAVA_HOME); "DISABLE_ALL" disables every enabled Java runtime, browser and
 * Eclipse platform of the configuration; any other argument is the folder of one environment to
 * enable. The configuration is stored afterwards.
 */
public class Enabler implements ICmdLineObject
{
	private static FtDebug debug = new FtDebug("rational_ft");

	public static final String ALL = "ALL";
	public static final String DISABLE_ALL = "DISABLE_ALL";

	private String arg;
	private boolean returnImmediate;

	public Enabler(String arg, boolean returnImmediate)
	{
		this.arg = arg;
		this.returnImmediate = returnImmediate;
	}

	public void run() throws RationalTestException
	{
		if (FtDebug.DEBUG)
			debug.verbose("Enabler: " + arg);
		Configuration config = ConfigurationManager.getCurrentConfig();
		if (config == null)
			throw new CommandLineProcessingException(Message.fmt("enabler.no_configuration"));
		if (arg == null)
		{
			DisplayStatus status;
			try
			{
				status = EnablerWindow.open();
			}
			catch (HeadlessException e)
			{
				throw new CommandLineProcessingException(Message.fmt("enabler.no_display"));
			}
			if (!returnImmediate)
				status.waitForDisplayToComplete();
			return;
		}
		try
		{
			if (arg.equalsIgnoreCase(ALL))
				enableAll(config);
			else if (arg.equals(DISABLE_ALL))
				disableAll(config);
			else
				enable(arg, config);
		}
		catch (EnablerException e)
		{
			throw new CommandLineProcessingException(e.getMessage());
		}
		ConfigurationManager.storeCurrentConfig();
	}

	/**
	 * Enables one environment: an Eclipse platform is added to the configuration's list and
	 * enabled; a Java runtime or browser goes through EnablerSupport.enableNoUI. The
	 * configuration is not stored.
	 */
	public static void enable(String path, Configuration config)
	{
		File dir = new File(path);
		if (dir.exists() && EclipseShell.looksLikeEclipseShell(dir))
		{
			EclipseShellList shells = config.getEclipseShellList();
			EclipseShell shell = new EclipseShell();
			shell.setDir(dir);
			// the index of the new entry, or of the one already listed for that folder
			shells.getEclipseShell(shells.appendEclipseShell(shell)).enable();
		}
		else
			EnablerSupport.enableNoUI(path, config);
	}

	/**
	 * Enables every Java runtime of the configuration and those found where Java is usually
	 * installed; the first one becomes the default when there is none.
	 */
	static void enableAll(Configuration config)
	{
		JVMList jvms = config.getJvmList();
		String javaHome = OperatingSystem.getenv("JAVA_HOME");
		jvms.setDirs(new String[] { System.getProperty("java.home"), OperatingSystem.getDefaultJRE(),
			javaHome != null ? javaHome : "" });
		jvms.enable();
		String defaultJVM = config.getDefaults().getDefaultJVM();
		if ((defaultJVM == null || defaultJVM.length() == 0) && jvms.length() > 0)
			config.setAsDefault(jvms.getJVM(0));
	}

	/**
	 * Disables every environment of the configuration.
	 */
	static void disableAll(Configuration config)
	{
		config.getJvmList().disable();
		config.getBrowserList().disable();
		config.getEclipseShellList().disable();
	}

	public String toString()
	{
		return "Enabler - arg[" + arg + "]";
	}
}
