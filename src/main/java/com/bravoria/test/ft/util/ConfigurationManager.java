package com.bravoria.test.ft.util;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.config.Application;
import com.bravoria.test.ft.config.ApplicationList;
import com.bravoria.test.ft.enabler.Browser;
import com.bravoria.test.ft.enabler.BrowserList;
import com.bravoria.test.ft.enabler.EclipseShell;
import com.bravoria.test.ft.enabler.EclipseShellList;
import com.bravoria.test.ft.enabler.JVM;
import com.bravoria.test.ft.enabler.JVMList;
import com.bravoria.test.ft.sys.OperatingSystem;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Loads and stores the configuration, kept in the file configurations.rftcfg of the
 * configuration folder (OperatingSystem.getConfigurationDir()). The file is a ConfigFile with
 * one section per entry:
 * <pre>
 * [Defaults]           jvm=, browser=
 * [JVM name]           path=, runCommand=, runOptions=
 * [Browser name]       path=, kind=, command=
 * [EclipseShell name]  path=
 * [Application name]   kind=, path=, command=, args=, workingDir=, classpath=, jvm=, browser=
 * </pre>
 * The current configuration is read on first use and read again whenever the file has changed
 * since, or another file is set (setConfigFile).
 */
public class ConfigurationManager
{
	private static FtDebug debug = new FtDebug("rational_ft");

	public static final String CONFIGURATION_FILE = "configurations.rftcfg";

	private static Configuration currentConfig = null;
	/* The file set with setConfigFile, or null for the shared file */
	private static String configFile = null;
	private static String currentFile = null;
	private static long currentStamp = 0;

	/**
	 * @return the path of the shared configuration file
	 */
	public static String getSharedFileName()
	{
		return new File(OperatingSystem.getConfigurationDir(), CONFIGURATION_FILE).getPath();
	}

	/**
	 * Makes the current configuration that of another file (e.g. the -configfile of a playback);
	 * null goes back to the shared file.
	 */
	public static synchronized void setConfigFile(String path)
	{
		configFile = path;
	}

	private static String getCurrentFileName()
	{
		return configFile != null ? configFile : getSharedFileName();
	}

	/**
	 * @return the current configuration: an empty one when the file does not exist yet, null
	 *         when the file cannot be read
	 */
	public static synchronized Configuration getCurrentConfig()
	{
		String fileName = getCurrentFileName();
		File file = new File(fileName);
		if (currentConfig == null || !fileName.equals(currentFile) || file.lastModified() != currentStamp)
		{
			currentConfig = null;
			try
			{
				currentConfig = file.exists() ? load(fileName) : new Configuration();
			}
			catch (IOException e)
			{
				debug.error("Cannot read the configuration " + fileName + ": " + e);
			}
			currentFile = fileName;
			currentStamp = file.lastModified();
		}
		return currentConfig;
	}

	/**
	 * Writes the current configuration back to the file it was read from (nothing when there is
	 * none).
	 */
	public static synchronized void storeCurrentConfig()
	{
		if (currentConfig == null)
			return;
		// the file it was read from
		String fileName = currentFile;
		try
		{
			FileManager.ensurePath(new File(fileName));
			store(currentConfig, fileName);
		}
		catch (IOException e)
		{
			throw new RationalTestException(Message.fmt("configuration.cant_store", fileName, e.getMessage()));
		}
		currentStamp = new File(fileName).lastModified();
	}

	/**
	 * Adds to the configuration file <code>into</code> the entries of the configuration file
	 * <code>from</code> whose names it does not hold yet; defaults it lacks are taken too.
	 */
	public static synchronized void mergeConfigurationFiles(String into, String from) throws IOException
	{
		Configuration target = new File(into).exists() ? load(into) : new Configuration();
		Configuration other = load(from);

		Vector jvms = other.getJvmList().getJVMs();
		for (int i = 0; i < jvms.size(); i++)
			target.getJvmList().addJVM((JVM)jvms.elementAt(i));
		Vector browsers = other.getBrowserList().getBrowsers();
		for (int i = 0; i < browsers.size(); i++)
			target.getBrowserList().addBrowser((Browser)browsers.elementAt(i));
		Vector shells = other.getEclipseShellList().getEclipseShells();
		for (int i = 0; i < shells.size(); i++)
			target.getEclipseShellList().addEclipseShell((EclipseShell)shells.elementAt(i));
		Vector applications = other.getApplicationList().getApplications();
		for (int i = 0; i < applications.size(); i++)
			target.getApplicationList().addApplication((Application)applications.elementAt(i));
		Defaults defaults = target.getDefaults();
		if (isEmpty(defaults.getDefaultJVM()))
			defaults.setDefaultJVM(other.getDefaults().getDefaultJVM());
		if (isEmpty(defaults.getDefaultBrowser()))
			defaults.setDefaultBrowser(other.getDefaults().getDefaultBrowser());

		FileManager.ensurePath(new File(into));
		store(target, into);
	}

	/**
	 * Reads a configuration file.
	 */
	public static Configuration load(String fileName) throws IOException
	{
		ConfigFile file = new ConfigFile();
		file.load(fileName);
		Configuration config = new Configuration();
		Vector sections = file.getSections();
		for (int i = 0; i < sections.size(); i++)
		{
			ConfigFile.Section s = (ConfigFile.Section)sections.elementAt(i);
			String kind = s.getKind();
			try
			{
				if (kind.equals("Defaults"))
				{
					config.getDefaults().setDefaultJVM(s.get("jvm"));
					config.getDefaults().setDefaultBrowser(s.get("browser"));
				}
				else if (kind.equals("JVM"))
				{
					JVM jvm = new JVM(s.getName());
					jvm.setPath(s.get("path"));
					jvm.setRunCommand(s.get("runCommand"));
					jvm.setRunOptions(s.get("runOptions"));
					config.getJvmList().addJVM(jvm);
				}
				else if (kind.equals("Browser"))
				{
					Browser browser = new Browser(s.getName());
					browser.setKind(s.get("kind"));
					browser.setCommand(s.get("command"));
					browser.setPath(s.get("path"));
					config.getBrowserList().addBrowser(browser);
				}
				else if (kind.equals("EclipseShell"))
				{
					EclipseShell shell = new EclipseShell(s.getName());
					shell.setPath(s.get("path"));
					config.getEclipseShellList().addEclipseShell(shell);
				}
				else if (kind.equals("Application"))
				{
					Application application = new Application(s.getName());
					application.setKind(s.get("kind"));
					application.setPath(s.get("path"));
					application.setCommand(s.get("command"));
					application.setArgs(s.get("args"));
					application.setWorkingDir(s.get("workingDir"));
					application.setClasspath(s.get("classpath"));
					application.setJvm(s.get("jvm"));
					application.setBrowser(s.get("browser"));
					config.getApplicationList().addApplication(application);
				}
				else if (FtDebug.DEBUG)
					debug.warning("Configuration: unknown section [" + kind + "] in " + fileName);
			}
			catch (RuntimeException e)
			{
				// an entry without a name or path is dropped; the rest of the file still loads
				debug.warning("Configuration: entry [" + kind + " " + s.getName() + "] dropped: " + e.getMessage());
			}
		}
		return config;
	}

	/**
	 * Writes a configuration file.
	 */
	public static void store(Configuration config, String fileName) throws IOException
	{
		ConfigFile file = new ConfigFile();
		ConfigFile.Section s = file.addSection("Defaults", "");
		s.set("jvm", config.getDefaults().getDefaultJVM());
		s.set("browser", config.getDefaults().getDefaultBrowser());

		JVMList jvms = config.getJvmList();
		for (int i = 0; i < jvms.length(); i++)
		{
			JVM jvm = jvms.getJVM(i);
			s = file.addSection("JVM", jvm.getName());
			s.set("path", jvm.getPath());
			s.set("runCommand", jvm.getRunCommand());
			s.set("runOptions", jvm.getRunOptions());
		}
		BrowserList browsers = config.getBrowserList();
		for (int i = 0; i < browsers.length(); i++)
		{
			Browser browser = browsers.getBrowser(i);
			s = file.addSection("Browser", browser.getName());
			s.set("path", browser.getPath());
			s.set("kind", browser.getKind());
			s.set("command", browser.getCommand());
		}
		EclipseShellList shells = config.getEclipseShellList();
		for (int i = 0; i < shells.length(); i++)
		{
			EclipseShell shell = shells.getEclipseShell(i);
			s = file.addSection("EclipseShell", shell.getName());
			s.set("path", shell.getPath());
		}
		ApplicationList applications = config.getApplicationList();
		for (int i = 0; i < applications.getApplications().size(); i++)
		{
			Application application = (Application)applications.getApplications().elementAt(i);
			s = file.addSection("Application", application.getName());
			s.set("kind", application.getKind());
			s.set("path", application.getPath());
			s.set("command", application.getCommand());
			s.set("args", application.getArgs());
			s.set("workingDir", application.getWorkingDir());
			s.set("classpath", application.getClasspath());
			s.set("jvm", application.getJvm());
			s.set("browser", application.getBrowser());
		}
		file.save(fileName);
	}

	private static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}
}
