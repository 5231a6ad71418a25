/*
 * Starts RationalFtMain as a child JVM, headless and with stderr merged into stdout. Each child
 * gets a private user.home and an install folder given through IBM_RATIONAL_RFT_INSTALL_DIR, both
 * under a temporary folder. Each test checks the exit code and the printed output. One test calls
 * rational_ft_impl directly in this JVM instead.
 */
package com.bravoria.test.ft.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bravoria.test.ft.util.Message;
import com.bravoria.test.ft.util.OptionManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The start: rational_ft run as its user runs it, in a process of its own, and the session and
 * option commands it queues.
 */
public class RationalFtMainTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Exit code, then everything the process printed. */
	private Object[] run(String... args) throws Exception {
		// home is passed as user.home but not created here.
		File home = new File(tmp.getRoot(), "home");
		File install = new File(tmp.getRoot(), "install");
		install.mkdirs();
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
				"-Duser.home=" + home, "-cp", System.getProperty("java.class.path"),
				RationalFtMain.class.getName()));
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
		pb.environment().put("IBM_RATIONAL_RFT_INSTALL_DIR", install.getPath());
		Process p = pb.start();
		// All output is read until end of stream before waitFor, so a child that writes more than
		// the pipe holds cannot block with the parent waiting on it.
		String out = new String(p.getInputStream().readAllBytes());
		return new Object[] { p.waitFor(), out };
	}

	private File datastore() {
		File ds = new File(tmp.getRoot(), "ds");
		ds.mkdirs();
		return ds;
	}

	@Test
	public void helpIsPrintedAndExitsZero() throws Exception {
		// No arguments, -help, -?, -record with a script, and -writeconfig all print the usage and
		// exit with 0.
		for (String[] args : new String[][] { {}, { "-help" }, { "-?" }, { "-record", "Script1" }, { "-writeconfig", "a.exe" } }) {
			Object[] r = run(args);
			assertEquals(Arrays.toString(args), 0, r[0]);
			assertTrue(Arrays.toString(args), ((String) r[1]).startsWith("Usage: rational_ft"));
		}
	}

	@Test
	public void optionsAreSetAndResetAndUnknownOnesRefused() throws Exception {
		String ds = datastore().getPath();
		// Setting, resetting and resetting all options succeed together in one run.
		assertEquals(0, run("-datastore", ds, "-rt.log_format", "text", "-reset", "rt.log_format", "-resetall")[0]);
		Object[] unknown = run("-datastore", ds, "-nosuchoption", "1");
		assertEquals(1, unknown[0]);
		assertTrue((String) unknown[1], ((String) unknown[1]).contains("OptionNotFoundException"));
		// An option with no value is refused, and the message names it.
		Object[] noValue = run("-datastore", ds, "-rt.log_format");
		assertEquals(1, noValue[0]);
		assertTrue((String) noValue[1], ((String) noValue[1]).contains("-rt.log_format"));
	}

	@Test
	public void logFormatIsCheckedAfterTheSessionStarts() throws Exception {
		String ds = datastore().getPath();
		for (String ok : new String[] { "html", "text", "TPTP", "TestManager", "none" }) {
			assertEquals(ok, 0, run("-datastore", ds, "-rt.log_format", ok)[0]);
		}
		// "pdf" is refused with exit 1, and the message names it.
		Object[] bad = run("-datastore", ds, "-rt.log_format", "pdf");
		assertEquals(1, bad[0]);
		assertTrue((String) bad[1], ((String) bad[1]).contains("pdf"));
	}

	@Test
	public void datastoreMustExistOnceAndHaveTheSameMajorVersion() throws Exception {
		File ds = datastore();
		// A missing datastore and a repeated -datastore both give exit 1.
		assertEquals(1, run("-datastore", new File(ds, "missing").getPath())[0]);
		assertEquals(1, run("-datastore", ds.getPath(), "-datastore", ds.getPath())[0]);
		assertEquals(0, run("-datastore", ds.getPath(), "-create", "Script1")[0]);
		File def = new File(ds, "datastore.rftdsf");
		String text = new String(Files.readAllBytes(def.toPath()));
		// -create writes datastore.rftdsf with the current version.
		assertTrue(text, text.contains("version=" + DatastoreVersionChecker.CURRENT_VERSION));
		Files.write(def.toPath(), text.replace("version=7.0.0", "version=7.2.0").getBytes());
		// the playback's log tells of the mismatch
		File log = new File(ds, "logs/Script1.txt");
		// With only the minor version changed, playback still exits 0, but the text log records
		// the minor-version message.
		assertEquals("minor mismatch", 0, run("-datastore", ds.getPath(), "-rt.log_format", "text", "-playback", "Script1")[0]);
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains(Message.fmt("rational_ft.badminorversion")));
		Files.write(def.toPath(), text.replace("version=7.0.0", "version=8.0.0").getBytes());
		// With the major version changed, playback exits 1 and the log records the major-version
		// message.
		assertEquals("major mismatch", 1, run("-datastore", ds.getPath(), "-rt.log_format", "text", "-playback", "Script1")[0]);
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains(Message.fmt("rational_ft.badmajorversion")));
	}

	@Test
	public void sessionGivesItsDatastoreToTheOptions() throws Exception {
		IvoryPluginProperties.updateProperties();
		String ds = datastore().getPath();
		rational_ft_impl impl = new rational_ft_impl();
		// Starting a session sets both the datastore and the rt.datastore option to the folder
		// given.
		impl.initTheSession(ds);
		assertEquals(ds, rational_ft_impl.getDatastore());
		assertEquals(ds, OptionManager.getString("rt.datastore"));
		try {
			impl.initTheSession(new File(ds, "missing").getPath());
			fail();
		} catch (InvalidCommandLineException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("missing"));
		}
		// A failed start leaves no datastore set.
		assertNull(rational_ft_impl.getDatastore());
		impl.terminateTheSession();
	}

	@Test
	public void armEnableWritesItsFileInTheInstallFolder() throws Exception {
		assertEquals(0, run("-armenable", "false")[0]);
		// The config file is written in the folder named by IBM_RATIONAL_RFT_INSTALL_DIR. A value
		// other than true or false, here "maybe", exits with 1.
		File config = new File(tmp.getRoot(), "install/RFTArmEnable.config");
		assertEquals("Arm Enable :false", new String(Files.readAllBytes(config.toPath())));
		assertEquals(1, run("-armenable", "maybe")[0]);
	}
}
