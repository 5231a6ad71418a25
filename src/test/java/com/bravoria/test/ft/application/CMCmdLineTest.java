/*
 * Checks the commands that put a datastore and a script's files under source control and check
 * them out, inside a view built under a temporary folder and queried with ct. setUp makes a fresh
 * view "v" holding a datastore "Project". The datastore must be added with adddatastoretocc before
 * scripts can be added; the last test shows the error raised when it is not. Helpers write a
 * script's three files and read the checkout state of one path.
 */
package com.bravoria.test.ft.application;

import static com.bravoria.test.ft.cm.CleartoolViews.ct;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bravoria.test.ft.cm.CMScriptTransaction;
import com.bravoria.test.ft.cm.ClearCase;
import com.bravoria.test.ft.cm.CleartoolViews;
import com.bravoria.test.ft.script.impl.DatastoreDefinition;
import com.bravoria.test.ft.script.impl.ScriptDefinition;
import com.bravoria.test.ft.sys.OperatingSystem;
import com.bravoria.test.ft.util.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The source-control commands (-adddatastoretocc, -addscripttocc, -checkout) on a datastore in a
 * view made with the cleartool stand-in.
 */
public class CMCmdLineTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File view;
	private String ds;

	@Before
	public void setUp() throws Exception
	{
		// Called before mkview; the last test calls it again after forgetHome to get back to this
		// state.
		CleartoolViews.useStandIn();
		view = CleartoolViews.mkview(tmp.getRoot(), "v");
		ds = new File(view, "Project").getPath();
		DatastoreDefinition.create(ds);
	}

	private String[] writeScript(String name) throws Exception
	{
		// The order is fixed: script source, helper, then definition file. Only the first two are
		// written as text here; the third is written by ScriptDefinition.store.
		String[] files = {ScriptDefinition.getScriptFile(ds, name, "java"),
			ScriptDefinition.getScriptHelperFile(ds, name, "java"), ScriptDefinition.getFile(ds, name).getPath()};
		for (int i = 0; i < 2; i++) {
			new File(files[i]).getParentFile().mkdirs();
			// Each file gets its own line, such as "// pkg.Script0" for the source, so the two
			// contents differ.
			Files.writeString(new File(files[i]).toPath(), "// " + name + i + "\n");
		}
		ScriptDefinition.store(new ScriptDefinition(name), new File(files[2]));
		return files;
	}

	private String reservation(String path) throws Exception
	{
		// The %Rf format prints "reserved" or "unreserved" for a checkout in the current view and
		// nothing otherwise, and -directory lists the path itself. After trim an unchecked-out
		// path gives "".
		return ct(view, "lsco", "-fmt", "%Rf\n", "-directory", "-cview", path).trim();
	}

	@Test
	public void addDatastoreMakesItsFolderAndDefinitionElements() throws Exception
	{
		new DatastoreCMCmdLine(ds, "adddatastoretocc").run();

		String ls = ct(view, "ls", "-recurse");
		// (?s) lets .* span newlines; the listing must start with the Project directory at a
		// version on main.
		assertTrue(ls, ls.matches("(?s)\\./Project@@/main/\\d+ .*"));
		assertTrue(ls, ls.contains("\n./Project/datastore.rftdsf@@/main/1 "));
		// Empty output means adding the datastore left nothing checked out.
		assertEquals("", ct(view, "lsco", "-recurse", "-cview", "-fmt", "%n\n", "."));
	}

	@Test
	public void addScriptKeepsItsFilesCheckedOutReserved() throws Exception
	{
		new DatastoreCMCmdLine(ds, "adddatastoretocc").run();
		String[] files = writeScript("pkg.Script");

		ScriptCMCmdLine add = new ScriptCMCmdLine(ds, "pkg.Script", "addscripttocc");
		add.setReserved(true);
		add.run();

		for (String f : files) {
			// With setReserved(true), each of the three files, definition included, stays checked
			// out reserved after being added and has version 1 in its history.
			assertEquals(f, "reserved", reservation(f));
			assertTrue(f, ct(view, "lshi", "-fmt", "%n\n", f).contains(f + "@@/main/1\n"));
		}
		// A listing starting with "version " shows that the definition file is a versioned
		// element.
		assertTrue(ct(view, "ls", "-long", "-directory", files[2]).startsWith("version "));
		// The resources/pkg folder created for the script must not be left checked out.
		assertEquals("", ct(view, "lsco", "-fmt", "%n\n", "-directory", ds + "/resources/pkg"));
	}

	@Test
	public void checkoutIsUnreservedAndReportsAnEarlierCheckout() throws Exception
	{
		new DatastoreCMCmdLine(ds, "adddatastoretocc").run();
		String[] files = writeScript("pkg.Script");
		ScriptCMCmdLine add = new ScriptCMCmdLine(ds, "pkg.Script", "addscripttocc");
		add.run();
		// The check-in leaves the files checked in, so the source file's state is "" before the
		// checkout.
		new CMScriptTransaction(ScriptDefinition.load(new File(files[2]))).checkIn("first", false);
		assertEquals("", reservation(files[0]));

		ScriptCMCmdLine checkout = new ScriptCMCmdLine(ds, "pkg.Script", "checkout");
		// With reserved false, all three files are checked out unreserved.
		checkout.setReserved(false);
		checkout.run();
		for (String f : files)
			assertEquals(f, "unreserved", reservation(f));

		// A second checkout must only print a message, so stdout is captured. The finally block
		// restores it even when run throws.
		PrintStream stdout = System.out;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		System.setOut(new PrintStream(text, true));
		try {
			checkout.run();
		} finally {
			System.setOut(stdout);
		}
		// trim drops the line break after the printed message before it is compared with the
		// already_checked_out text.
		assertEquals(Message.fmt("cm.cmdline.already_checked_out", "pkg.Script"), text.toString().trim());
	}

	@Test
	public void commandsReportMissingClearCaseAndViewAndTypes() throws Exception
	{
		// Clearing the home variable and the cached home makes the first command fail with
		// no_clearcase before it looks at any view.
		OperatingSystem.unsetenv("CLEARCASEHOME");
		CleartoolViews.forgetHome();
		assertFails(new DatastoreCMCmdLine(ds, "adddatastoretocc"), Message.fmt("cm.cmdline.no_clearcase"));

		CleartoolViews.useStandIn();
		// A datastore outside the view is refused with not_in_view, which names its path.
		String outside = tmp.newFolder("outside").getPath();
		DatastoreDefinition.create(outside);
		assertFails(new ScriptCMCmdLine(outside, "pkg.Script", "checkout"), Message.fmt("cm.cmdline.not_in_view", outside));

		// Without -adddatastoretocc the view has no element types for the script's files.
		writeScript("pkg.Script");
		String host = ClearCase.getInstance().getViewStorageDirHost(ds);
		// No expected message is given: the text must start with the install_extension line for
		// the view's host and also name the unknown "rftmap" element type.
		String message = assertFails(new ScriptCMCmdLine(ds, "pkg.Script", "addscripttocc"), null);
		assertTrue(message, message.startsWith(Message.fmt("cm.basecm.install_extension", host) + "\n"));
		assertTrue(message, message.contains("Unknown element type: \"rftmap\""));
	}

	/**
	 * Runs the command and expects CommandLineProcessingException; it compares the message only
	 * when one is given and returns the message either way.
	 */
	private static String assertFails(ICmdLineObject command, String message)
	{
		try {
			command.run();
		} catch (CommandLineProcessingException e) {
			if (message != null)
				assertEquals(message, e.getMessage());
			return e.getMessage();
		}
		fail("no error reported");
		// fail always throws; this return exists only to satisfy the compiler.
		return null;
	}
}
