package com.bravoria.test.ft.sys;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.bravoria.test.ft.services.FtInstallOptions;
import com.bravoria.test.ft.util.FtDebug;

/**
 * The operating system as the product sees it: the kind of system, the environment (with the
 * variables the session sets), starting and waiting for programs, the processes running, the
 * configuration and customization folders, and the few Windows facilities (registry,
 * Internet Explorer settings) the enablers ask for.
 */
public class OperatingSystem
{
	private static FtDebug debug = new FtDebug("os");

	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();

	/** Variables the session set (a null value: removed); they apply to getenv and to programs started. */
	private static final Map envOverlay = new HashMap();

	private static final String IE_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Internet Explorer\\Main\\Enable Browser Extensions";
	private static final String BROWSERS_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Clients\\StartMenuInternet\\Folders";
	private static final String IE_ENABLER_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Classes\\CLSID\\RTXIEEnabler\\InprocServer32\\";

	public static boolean isWindows()
	{
		return OS_NAME.startsWith("windows");
	}

	public static boolean isMac()
	{
		return OS_NAME.startsWith("mac");
	}

	/**
	 * The name and version of the system, e.g. "Linux 6.1.0".
	 */
	public static String getVersion()
	{
		return System.getProperty("os.name") + " " + System.getProperty("os.version");
	}

	// ------------------------------------------------------------------ environment

	public static synchronized String getenv(String name)
	{
		if (envOverlay.containsKey(key(name)))
			return (String)envOverlay.get(key(name));
		return System.getenv(name);
	}

	public static synchronized void setenv(String name, String value)
	{
		envOverlay.put(key(name), value);
	}

	public static synchronized void unsetenv(String name)
	{
		envOverlay.put(key(name), null);
	}

	private static String key(String name)
	{
		return isWindows() ? name.toUpperCase() : name;
	}

	// ------------------------------------------------------------------ programs

	/**
	 * Splits a command line into its words: blanks separate words except inside double
	 * quotes; the quotes themselves are dropped. <code>"a b" c</code> gives [a b] [c].
	 */
	public static String[] splitCommandLine(String cmdline)
	{
		ArrayList words = new ArrayList();
		StringBuffer word = new StringBuffer();
		boolean inQuotes = false, inWord = false;
		for (int i = 0; i < cmdline.length(); i++)
		{
			char c = cmdline.charAt(i);
			if (c == '"')
			{
				inQuotes = !inQuotes;
				inWord = true;
			}
			else if (!inQuotes && Character.isWhitespace(c))
			{
				if (inWord)
					words.add(word.toString());
				word.setLength(0);
				inWord = false;
			}
			else
			{
				word.append(c);
				inWord = true;
			}
		}
		if (inWord)
			words.add(word.toString());
		return (String[])words.toArray(new String[words.size()]);
	}

	public static OSProcessInformation exec(String cmdline, String workingDir)
	{
		return exec(cmdline, workingDir, false, false, false);
	}

	public static OSProcessInformation exec(String cmdline, String workingDir, boolean showOutput)
	{
		return exec(cmdline, workingDir, showOutput, false, false);
	}

	/**
	 * Starts <code>cmdline</code> in <code>workingDir</code> (null: the current folder) with
	 * the session's environment. With <code>showOutput</code> the program writes to this
	 * program's console, otherwise its output is dropped. A started program always runs on
	 * its own (<code>detachProcess</code>), and there is no console to open
	 * (<code>newConsole</code>) outside Windows. A program that cannot be started gives an
	 * errorMessage and exit code -1.
	 */
	public static OSProcessInformation exec(String cmdline, String workingDir, boolean showOutput,
			boolean detachProcess, boolean newConsole)
	{
		OSProcessInformation info = new OSProcessInformation();
		if (FtDebug.DEBUG)
			debug.debug("exec [" + cmdline + "] in [" + workingDir + "]");
		try
		{
			String[] words = splitCommandLine(cmdline);
			if (words.length == 0)
				throw new IOException("empty command line");
			ProcessBuilder pb = new ProcessBuilder(words);
			if (workingDir != null)
				pb.directory(new File(workingDir));
			synchronized (OperatingSystem.class)
			{
				Map env = pb.environment();
				for (Iterator it = envOverlay.entrySet().iterator(); it.hasNext();)
				{
					Map.Entry e = (Map.Entry)it.next();
					if (e.getValue() == null)
						env.remove(e.getKey());
					else
						env.put(e.getKey(), e.getValue());
				}
			}
			if (showOutput)
				pb.inheritIO();
			else
				pb.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD);
			info.process = pb.start();
			info.processId = info.process.pid();
		}
		catch (Exception e)
		{
			info.exitCode = -1;
			info.errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
			if (FtDebug.DEBUG)
				debug.warning("exec failed: " + info.errorMessage);
		}
		return info;
	}

	/**
	 * Waits for a program started by exec to end and keeps its exit code. False when there is
	 * no started program to wait for or the wait was interrupted.
	 */
	public static boolean wait(OSProcessInformation info)
	{
		if (info == null || info.process == null)
			return false;
		try
		{
			info.exitCode = info.process.waitFor();
			return true;
		}
		catch (InterruptedException e)
		{
			return false;
		}
	}

	/**
	 * Like wait, for at most <code>millis</code> milliseconds; false when the program is still
	 * running then.
	 */
	public static boolean waitWithTimeout(OSProcessInformation info, long millis)
	{
		if (info == null || info.process == null)
			return false;
		try
		{
			if (!info.process.waitFor(millis, TimeUnit.MILLISECONDS))
				return false;
			info.exitCode = info.process.exitValue();
			return true;
		}
		catch (InterruptedException e)
		{
			return false;
		}
	}

	public static boolean isAlive(OSProcessInformation info)
	{
		if (info.process != null)
			return info.process.isAlive();
		return ProcessHandle.of(info.processId).map(h -> h.isAlive()).orElse(Boolean.FALSE).booleanValue();
	}

	/**
	 * The processes running on the machine.
	 */
	public static OSProcess[] getProcessList()
	{
		ArrayList list = new ArrayList();
		ProcessHandle.allProcesses().forEach(h -> {
			String cmd = h.info().command().orElse(null);
			if (cmd != null)
				list.add(new OSProcess(new File(cmd).getName(), h.pid()));
		});
		return (OSProcess[])list.toArray(new OSProcess[list.size()]);
	}

	/**
	 * Opens a file or address with the program the desktop has for it (xdg-open, open on a
	 * Mac, the shell on Windows). False when that cannot be started.
	 */
	public static boolean shellExecute(String target)
	{
		String cmd = isWindows() ? "cmd /c start \"\" " : isMac() ? "open " : "xdg-open ";
		OSProcessInformation info = exec(cmd + "\"" + target + "\"", null);
		return info.errorMessage == null;
	}

	// ------------------------------------------------------------------ folders and files

	/**
	 * The folder of the user's configuration files (install option
	 * rational.test.ft.configuration.dir, else .rational_ft/configuration in the home folder).
	 */
	public static String getConfigurationDir()
	{
		return folder("rational.test.ft.configuration.dir", "configuration");
	}

	/**
	 * The folder of the user's customizations: jars, libraries and property files that extend
	 * the product (install option rational.test.ft.customization.dir, else
	 * .rational_ft/customization in the home folder).
	 */
	public static String getCustomizationDir()
	{
		return folder("rational.test.ft.customization.dir", "customization");
	}

	private static String folder(String option, String name)
	{
		String dir = FtInstallOptions.getOption(option);
		if (dir == null)
			dir = new File(new File(System.getProperty("user.home"), ".rational_ft"), name).getPath();
		return dir;
	}

	/**
	 * The Java runtime the product runs on.
	 */
	public static String getDefaultJRE()
	{
		return System.getProperty("java.home");
	}

	/**
	 * Copies <code>from</code> to <code>to</code>; an existing file is replaced only with
	 * <code>overwrite</code>. False when the copy fails.
	 */
	public static boolean copyFile(String from, String to, boolean overwrite)
	{
		try
		{
			if (overwrite)
				Files.copy(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
			else
				Files.copy(new File(from).toPath(), new File(to).toPath());
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Deleting a file at the next start of the system is a Windows facility; elsewhere it is
	 * refused and the caller deletes the file otherwise.
	 */
	public static boolean deleteFileOnReboot(String path)
	{
		return false;
	}

	/**
	 * Whether a .dll is a .NET assembly: a PE image whose CLR runtime header entry is set.
	 */
	public static boolean isDllNetAssembly(String path)
	{
		try (RandomAccessFile f = new RandomAccessFile(path, "r"))
		{
			if (f.length() < 0x40 || readShort(f, 0) != 0x5A4D)
				return false;
			long pe = readInt(f, 0x3C);
			if (readInt(f, pe) != 0x4550)
				return false;
			long opt = pe + 24;
			int magic = readShort(f, opt);
			long dirs = opt + (magic == 0x20B ? 112 : 96);
			return pe + 24 + 240 <= f.length() && readInt(f, dirs + 14 * 8) != 0;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	private static int readShort(RandomAccessFile f, long at) throws IOException
	{
		f.seek(at);
		return f.read() | (f.read() << 8);
	}

	private static long readInt(RandomAccessFile f, long at) throws IOException
	{
		f.seek(at);
		return (f.read() | (f.read() << 8) | (f.read() << 16) | ((long)f.read() << 24));
	}

	// ------------------------------------------------------------------ browsers

	/**
	 * The folders of the installed browsers, separated by ';', as the Windows registry lists
	 * them; "" elsewhere.
	 */
	public static String getAllBrowsers()
	{
		if (!isWindows())
			return "";
		String list = WindowsRegistry.getValue(BROWSERS_KEY);
		return list == null ? "" : list;
	}

	/**
	 * The folders under <code>root</code>, separated by ';', that hold a Mozilla-family browser
	 * (firefox-bin or libxpistub.so); "" when there are none.
	 */
	public static String getAllBrowsers(String root)
	{
		StringBuffer sb = new StringBuffer();
		findBrowsers(new File(root), sb);
		return sb.toString();
	}

	private static void findBrowsers(File dir, StringBuffer sb)
	{
		File[] files = dir.listFiles();
		if (files == null)
			return;
		java.util.Arrays.sort(files);
		if (new File(dir, "firefox-bin").isFile() || new File(dir, "libxpistub.so").isFile())
		{
			if (sb.length() > 0)
				sb.append(';');
			sb.append(dir.getPath());
		}
		for (int i = 0; i < files.length; i++)
			if (files[i].isDirectory() && !java.nio.file.Files.isSymbolicLink(files[i].toPath()))
				findBrowsers(files[i], sb);
	}

	/**
	 * The Java plug-in of browsers: a Java runtime of this version ships none.
	 */
	public static String getBrowserJavaPluginFilePath()
	{
		return null;
	}

	/**
	 * Installs the Java plug-in into a stand-alone Mozilla: a Java runtime of this version has
	 * no browser plug-in to install, so this is refused.
	 */
	public static boolean MozillaEnable(String path, String command, String installDir, String jre)
	{
		return false;
	}

	public static boolean MozillaDisable(String path, String command)
	{
		return false;
	}

	// ------------------------------------------------------------------ registry (Windows)

	/**
	 * A value of the registry by its full key path (hive\key\value name), or null.
	 */
	public static String getRegistryValue(String key)
	{
		return isWindows() ? WindowsRegistry.getValue(key) : null;
	}

	/**
	 * Whether Internet Explorer allows browser extensions; there is nothing to forbid them off
	 * Windows.
	 */
	public static boolean getIEExtensionsAllowed()
	{
		return !isWindows() || "yes".equalsIgnoreCase(WindowsRegistry.getValue(IE_KEY));
	}

	public static boolean setIEExtensionsAllowed()
	{
		return isWindows() && WindowsRegistry.setValue(IE_KEY, "yes");
	}

	/**
	 * Whether the enabler of Internet Explorer is registered.
	 */
	public static boolean isIEEnabled()
	{
		return getIEEnabler() != null;
	}

	/**
	 * The file of the registered Internet Explorer enabler, or null.
	 */
	public static String getIEEnabler()
	{
		return isWindows() ? WindowsRegistry.getValue(IE_ENABLER_KEY) : null;
	}

	public static void disableIE()
	{
		if (isWindows())
			WindowsRegistry.setValue(IE_ENABLER_KEY, null);
	}
}
