package com.bravoria.test.ft.config;

import com.bravoria.test.ft.sys.OperatingSystem;

/**
 * An application to test, as the configuration defines it: its kind ("java", "html",
 * "executable", "sap" or "flex"), where it is (path), what to run there (command), its
 * arguments, working directory and class path, and the JVM or browser it runs in (empty for the
 * default). Paths may hold variables (see ApplicationValue).
 */
public class Application
{
	private String name;
	private String kind = "java";
	private String path = null;
	private String command = null;
	private String args = null;
	private String workingDir = null;
	private String classpath = null;
	private String jvm = null;
	private String browser = null;

	public Application(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getKind()
	{
		return kind;
	}

	/**
	 * A null kind keeps the current one.
	 */
	public void setKind(String kind)
	{
		if (kind != null)
			this.kind = kind;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	/**
	 * @return the path with its variables expanded, or null
	 */
	public String getExpandedPath()
	{
		return ApplicationValue.translate(path);
	}

	public String getCommand()
	{
		return command;
	}

	public void setCommand(String command)
	{
		this.command = command;
	}

	/**
	 * @return the arguments; "" when none are set
	 */
	public String getArgs()
	{
		return args == null ? "" : args;
	}

	public void setArgs(String args)
	{
		this.args = args;
	}

	public String getWorkingDir()
	{
		return workingDir;
	}

	public void setWorkingDir(String workingDir)
	{
		this.workingDir = workingDir;
	}

	/**
	 * @return the working directory with its variables expanded, or null
	 */
	public String getExpandedWorkingDir()
	{
		return ApplicationValue.translate(workingDir);
	}

	public String getClasspath()
	{
		return classpath;
	}

	public void setClasspath(String classpath)
	{
		this.classpath = classpath;
	}

	/**
	 * @return the class path with its variables expanded; "" when none is set
	 */
	public String getExpandedClasspath()
	{
		return classpath == null ? "" : ApplicationValue.translate(classpath);
	}

	/**
	 * @return the name of the JVM to run a java application in, or null for the default
	 */
	public String getJvm()
	{
		return jvm;
	}

	public void setJvm(String jvm)
	{
		this.jvm = jvm;
	}

	/**
	 * @return the name of the browser to open an html or flex application in, or null for the default
	 */
	public String getBrowser()
	{
		return browser;
	}

	public void setBrowser(String browser)
	{
		this.browser = browser;
	}

	/**
	 * @return the folder of the SAP GUI program, as the system registry gives it (null where
	 *         there is none)
	 */
	public static String getPathFromKeyForSap()
	{
		return OperatingSystem.getRegistryValue("HKEY_LOCAL_MACHINE\\SOFTWARE\\MICROSOFT\\WINDOWS\\CURRENTVERSION\\APP PATHS\\SAPGUI.EXE\\PATH");
	}

	public String toString()
	{
		return "Application name=" + name + " kind=" + kind + " path=" + path + " command=" + command;
	}
}
