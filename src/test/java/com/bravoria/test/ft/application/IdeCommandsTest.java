package com.bravoria.test.ft.application;

import static org.junit.Assert.*;

import com.bravoria.test.ft.util.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The IDE commands of rational_ft against the IDE stand-in, each run as a new rational_ft process.
 */
public class IdeCommandsTest
{
	/** This class path, folders first (the product's plugin.xml before those of the Eclipse jars). */
	static final String CP = classPath();

	/**
	 * Splits the running class path and puts folders before jars, keeping each group's order;
	 * every entry ends with a separator, so "a.jar:classes:b.jar" becomes "classes:a.jar:b.jar:".
	 * The trailing separator lets callers append further entries directly.
	 */
	static String classPath()
	{
		StringBuilder dirs = new StringBuilder(), jars = new StringBuilder();
		for (String e : System.getProperty("java.class.path").split(File.pathSeparator))
			(e.endsWith(".jar") ? jars : dirs).append(e).append(File.pathSeparator);
		return dirs.append(jars).toString();
	}

	/** Classes the child processes load by name (plugin.xml, the IDE program). */
	static final Class<?>[] LOADED_BY_NAME = {ScriptPlayback.class, ScriptRecord.class, PseudoRecorder.class,
		com.bravoria.test.ft.ide.StandInIde.class, com.bravoria.test.ft.tm.StandInTestManager.class};
	/**
	 * A new temp folder for each test, set in setUp; it is also the children's user.home.
	 */
	private File dir;
	private File record;
	private List<Process> ides = new ArrayList<Process>();

	@Before
	public void setUp() throws Exception
	{
		dir = Files.createTempDirectory("idetest").toFile();
		record = new File(dir, "ide.record");
		new File(dir, "ds").mkdir();
	}

	@After
	public void tearDown()
	{
		// An IDE launched by rational_ft -startide is not in ides. Its pid is recovered from its
		// "started" line: the mailslot is type.pid, so "eclipse.4242\tstarted" yields 4242.
		// ifPresent skips a process that has already exited.
		for (Process p : ides)
			p.destroy();
		// the IDE that -startide started
		for (String line : lines())
			if (line.endsWith("\tstarted"))
				ProcessHandle.of(Long.parseLong(line.substring(line.indexOf('.') + 1, line.indexOf('\t')))).ifPresent(ProcessHandle::destroy);
	}

	/** A java command on this class path, with a home folder of the test's own. */
	private List<String> java(String cp, String... rest)
	{
		// Setting user.home to the test folder keeps anything the child writes under the user's
		// home inside the test folder.
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
			"-Duser.home=" + dir, "-cp", cp));
		cmd.addAll(Arrays.asList(rest));
		return cmd;
	}

	private ProcessBuilder builder(List<String> cmd)
	{
		// PATH puts stubs/bin ahead of the inherited PATH, so programs a child starts by name are
		// found there first.
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(new File(".").getAbsoluteFile());
		pb.environment().put("IDE_STANDIN_RECORD", record.getPath());
		pb.environment().put("CLASSPATH", CP);
		pb.environment().put("PATH", new File("stubs/bin").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
		return pb;
	}

	/** Runs rational_ft; returns its exit code followed by its error output. */
	private String ft(String... args) throws Exception
	{
		// Standard output is discarded; only the error output is returned.
		return ft(CP, ProcessBuilder.Redirect.DISCARD, args);
	}

	private String ft(String cp, ProcessBuilder.Redirect out, String... args) throws Exception
	{
		List<String> cmd = java(cp, RationalFtMain.class.getName());
		cmd.addAll(Arrays.asList(args));
		// The same err file is reused on every call and rewritten each time, so the result holds
		// only this run's error output. A clean run therefore gives exactly "0 ".
		File err = new File(dir, "err");
		Process p = builder(cmd).redirectError(err).redirectOutput(out).start();
		p.waitFor();
		return p.exitValue() + " " + new String(Files.readAllBytes(err.toPath()));
	}

	/** Starts the IDE stand-in of that type; returns its mailslot. */
	private String startIde(String type) throws Exception
	{
		Process p = builder(java(CP, "com.bravoria.test.ft.ide.StandInIde", type)).inheritIO().start();
		ides.add(p);
		for (int i = 0; i < 200 && !lines().contains(type + "." + p.pid() + "\tstarted"); ++i)
			Thread.sleep(100);
		return type + "." + p.pid();
	}

	private List<String> lines()
	{
		try
		{
			// Wrapped in an unchecked exception so tearDown and loop headers can call it without a
			// throws clause.
			return record.exists() ? Files.readAllLines(record.toPath()) : new ArrayList<String>();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	@Test
	public void startIdeChecksTheDatastoreAndTakesCommands() throws Exception
	{
		String ds = new File(dir, "ds").getPath();
		// A single rational_ft run starts the eclipse IDE, has it check the datastore, and then
		// sends activate and createScript.
		assertEquals("0 ", ft("-startide", "eclipse", "-datastore", ds, "-activate", "-createscript"));
		List<String> l = lines();
		// The mailslot is taken from the first record line, up to its tab.
		String ms = l.get(0).substring(0, l.get(0).indexOf('\t'));
		assertTrue(ms.startsWith("eclipse."));
		// in this order (another program's -idetype eclipse may reach the same IDE meanwhile)
		List<String> expected = Arrays.asList(ms + "\tstarted", ms + "\tcheckDatastore\t" + ds + "\tfound", ms + "\tactivate",
			ms + "\tcreateScript");
		// Checks that expected is an ordered subsequence of the record, so lines from other
		// clients may appear in between. With started, X, checkDatastore, activate, createScript,
		// next reaches 4 and the test passes.
		int next = 0;
		for (String line : l)
			if (next < expected.size() && line.equals(expected.get(next)))
				++next;
		assertEquals(l.toString(), expected.size(), next);
	}

	@Test
	public void openScriptAtLineAndHelp() throws Exception
	{
		// Adding this JVM's pid makes the IDE type unique, so no other running IDE can answer for
		// it.
		String ms = startIde("idetest" + ProcessHandle.current().pid());
		assertEquals("0 ", ft("-idetype", "idetest", "-idemailslot", ms, "-openscript", "pkg.Script", "-line", "12"));
		assertEquals("0 ", ft("-idetype", "idetest", "-idemailslot", ms, "-openhelp", "topic.html"));
		assertEquals(Arrays.asList(ms + "\tstarted", ms + "\topenScript\tpkg.Script\t12", ms + "\topenHelp\ttopic.html"), lines());
		String out = ft("-idetype", "idetest", "-idemailslot", ms, "-openscript", "pkg.Script", "-line", "0");
		assertTrue(out, out.startsWith("1 ") && out.contains(Message.fmt("rational_ft.invalid_line")));
		assertEquals(3, lines().size());
	}

	@Test
	public void ideTypeWithoutMailslotFindsTheRunningIde() throws Exception
	{
		String type = "idegrab" + ProcessHandle.current().pid();
		String ms = startIde(type);
		// With no -idemailslot, rational_ft must find the one running IDE of this unique type on
		// its own.
		assertEquals("0 ", ft("-idetype", type, "-activate"));
		assertEquals(Arrays.asList(ms + "\tstarted", ms + "\tactivate"), lines());
	}

	@Test
	public void commandsWithoutAnIdeAreRefused() throws Exception
	{
		String out = ft("-idetype", "eclipse", "-idemailslot", "eclipse.nothere", "-activate");
		assertTrue(out, out.startsWith("1 ") && out.contains(Message.fmt("rational_ide_client.no_ide", "eclipse", "eclipse.nothere")));
		out = ft("-idetype", "noide" + ProcessHandle.current().pid(), "-activate");
		assertTrue(out, out.startsWith("1 ") && out.contains(Message.fmt("rational_ft.no_ide_client", "-activate")));
		out = ft("-startide", "noide" + ProcessHandle.current().pid(), "-activate");
		assertTrue(out, out.startsWith("1 ") && out.contains("noide" + ProcessHandle.current().pid()));
		assertTrue(lines().isEmpty());
	}

	@Test
	public void pluginsAreUpdatedAndStarted() throws Exception
	{
		File jar = new File(dir, "com.example.extra.jar");
		JarOutputStream out = new JarOutputStream(new java.io.FileOutputStream(jar));
		out.putNextEntry(new ZipEntry("plugin.xml"));
		out.write(("<plugin><extension-point id=\"Things\" name=\"Things\"/>"
			+ "<extension point=\"com.example.extra.Things\"><thing/></extension></plugin>").getBytes("UTF-8"));
		out.close();
		// a plugin.xml that the registry refuses
		File broken = new File(dir, "com.example.broken.jar");
		out = new JarOutputStream(new java.io.FileOutputStream(broken));
		out.putNextEntry(new ZipEntry("plugin.xml"));
		out.write("<plugin><extension".getBytes("UTF-8"));
		out.close();
		File log = new File(dir, "out");
		// CP already ends with a separator, so both jars can be appended to it. Standard output
		// goes to the log file so the plugin report can be read.
		assertEquals("0 ", ft(CP + jar + File.pathSeparator + broken, ProcessBuilder.Redirect.to(log), "-updateplugins", "-startplugins"));
		List<String> l = Files.readAllLines(log.toPath());
		// The output names the new jar and reports com.example.extra as started with a count of 1;
		// the broken jar is reported as failed on its plugin.xml.
		assertTrue(l.toString(), l.contains(jar.getPath()) && l.contains(Message.fmt("startplugins.started", "com.example.extra", 1)));
		assertTrue(l.toString(), l.contains(Message.fmt("startplugins.failed", "com.example.broken", "plugin.xml")));
	}

	/** Starts the test-management stand-in with these sessions; returns its port. */
	private String startTestManager(File tmRecord, String... sessions) throws Exception
	{
		List<String> cmd = java(CP, "com.bravoria.test.ft.tm.StandInTestManager");
		cmd.addAll(Arrays.asList(sessions));
		ProcessBuilder pb = builder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT);
		pb.environment().put("TM_STANDIN_RECORD", tmRecord.getPath());
		Process p = pb.start();
		ides.add(p);
		String first = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream())).readLine();
		assertTrue(first, first.startsWith("port="));
		return first.substring(5);
	}

	@Test
	public void playbackReportsToTheTestManager() throws Exception
	{
		String ds = new File(dir, "ds").getPath();
		File tmRecord = new File(dir, "tm.record");
		String port = startTestManager(tmRecord, "7");
		assertEquals("0 ", ft("-datastore", ds, "-create", "pkg.Script"));
		assertEquals("0 ", ft("-datastore", ds, "-playback", "pkg.Script", "-session_host", "localhost", "-session_port", port,
			"-session_id", "7", "-user", "u", "-project", "p", "-build", "b"));
		List<String> l = Files.readAllLines(tmRecord.toPath());
		// The first record line carries the user, project and build options; a SCRIPT START log
		// follows, and the last line records the PASS result.
		assertEquals("7\tRUN\tuser=u\tproject=p\tbuild=b", l.get(0));
		assertTrue(l.toString(), l.get(1).startsWith("7\tLOG\tINFO\tSCRIPT START\t"));
		assertEquals("7\tEND\tPASS", l.get(l.size() - 1));
		// a session the server has not opened, and a port nobody listens on
		String out = ft("-datastore", ds, "-playback", "pkg.Script", "-session_host", "localhost", "-session_port", port,
			"-session_id", "8");
		assertTrue(out, out.startsWith("1 ") && out.contains(Message.fmt("tms.refused", "8", "no session 8 is open")));
		// Binding port 0 on loopback gets a free port; closing the socket at once leaves nothing
		// listening there, so the connection is refused.
		java.net.ServerSocket s = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		String free = String.valueOf(s.getLocalPort());
		s.close();
		out = ft("-datastore", ds, "-playback", "pkg.Script", "-session_host", "localhost", "-session_port", free, "-session_id", "7");
		assertTrue(out, out.startsWith("1 ") && out.contains("No test-management server answers at localhost:" + free));
		// Neither failed playback added a line to the test manager's record.
		assertEquals(l, Files.readAllLines(tmRecord.toPath()));
	}

	/** An IDE's call of openLog on a session of its own: args datastore, log file, IDE mailslot. */
	public static void main(String[] args)
	{
		// Runs in the child that openLogShowsTheLogAndTellsTheIde starts. The IDE client is set
		// before rational_ft_impl is created and the session started, and openLog then runs on
		// that session.
		rational_ft_impl.setIDEClient(new rational_ide_client(args[2], "idelog"));
		rational_ft_impl ft = new rational_ft_impl();
		ft.initSession(args[0]);
		ft.openLog(args[1]);
	}

	@Test
	public void openLogShowsTheLogAndTellsTheIde() throws Exception
	{
		String ms = startIde("idelog" + ProcessHandle.current().pid());
		File shown = new File(dir, "netscape.record");
		// The child runs this class's main with the datastore, a log path and the IDE mailslot.
		ProcessBuilder pb = builder(java(CP, getClass().getName(), new File(dir, "ds").getPath(), "/tmp/logs/log.html", ms))
			.inheritIO();
		pb.environment().put("NETSCAPE_RECORD", shown.getPath());
		assertEquals(0, pb.start().waitFor());
		// Waits up to 5 seconds (50 times 100 ms) for the viewer stub's record to appear after the
		// child exits.
		for (int i = 0; i < 50 && !shown.exists(); ++i)
			Thread.sleep(100);
		// The log path is shown as a file URL, and the IDE receives exactly one
		// setOperationCompleted.
		assertEquals(Arrays.asList("file:///tmp/logs/log.html"), Files.readAllLines(shown.toPath()));
		assertEquals(Arrays.asList(ms + "\tstarted", ms + "\tsetOperationCompleted"), lines());
	}
}
