package com.bravoria.test.ft.cm;

import com.bravoria.test.ft.sys.OperatingSystem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test support: points the program at the cleartool stand-in (stubs/bin/cleartool), makes views
 * with it and runs it.
 */
public class CleartoolViews
{
	public static final String HOME = new File("stubs").getAbsolutePath();

	/** Sets CLEARCASEHOME to the stand-in's folder and makes the program look it up again. */
	public static void useStandIn() throws Exception
	{
		OperatingSystem.setenv("CLEARCASEHOME", HOME);
		forgetHome();
	}

	/** Makes the program look up the ClearCase home again on its next use. */
	public static void forgetHome() throws Exception
	{
		Field f = ClearCaseUnixAPI.class.getDeclaredField("ccHome");
		f.setAccessible(true);
		f.set(null, null);
	}

	/**
	 * Points the program at a cleartool in dir/bin that answers the sub-commands given as shell case
	 * arms on "$1 $2" itself and passes every other call to the stand-in.
	 */
	public static void useWrapper(File dir, String cases) throws Exception
	{
		File ct = new File(dir, "bin/cleartool");
		ct.getParentFile().mkdirs();
		Files.writeString(ct.toPath(), "#!/bin/sh\ncase \"$1 $2\" in\n" + cases + "\nesac\nexec '" + HOME + "/bin/cleartool' \"$@\"\n");
		ct.setExecutable(true);
		OperatingSystem.setenv("CLEARCASEHOME", dir.getPath());
		forgetHome();
	}

	/** Makes a snapshot view named tag in dir and returns its root. */
	public static File mkview(File dir, String tag) throws Exception
	{
		ct(dir, "mkview", "-snapshot", "-tag", tag, tag);
		return new File(dir, tag);
	}

	/** Runs the stand-in in cwd and returns its standard output; stderr goes to the same text. */
	public static String ct(File cwd, String... args) throws Exception
	{
		List<String> cmd = new ArrayList<String>();
		cmd.add(HOME + "/bin/cleartool");
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).directory(cwd).redirectErrorStream(true).start();
		InputStream in = p.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		p.waitFor();
		return out.toString();
	}
}
