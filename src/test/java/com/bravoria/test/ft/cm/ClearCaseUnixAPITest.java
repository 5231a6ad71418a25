/*
 * Calls ClearCaseUnixAPI directly on a view made with CleartoolViews and checks how it reports
 * states, versions and history, and what text its failures carry. element makes each file an
 * element at the view root with one checked-in version. Tests then check out, write, check in or
 * delete that file and compare what the API reports. Two tests answer chosen commands through a
 * shell wrapper. One test clears the ClearCase home variables and restores the environment and
 * view setup in finally.
 */
package com.bravoria.test.ft.cm;

import static com.bravoria.test.ft.cm.CleartoolViews.ct;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bravoria.test.ft.script.impl.DatastoreDefinition;
import com.bravoria.test.ft.services.IActionMonitor;
import com.bravoria.test.ft.sys.OperatingSystem;
import com.bravoria.test.ft.util.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * How ClearCaseUnixAPI reads the tool's output (states, history, versions) and its error paths,
 * against the cleartool stand-in.
 */
public class ClearCaseUnixAPITest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File view;
	/**
	 * One API object per test, used for every call in it.
	 */
	private ClearCaseUnixAPI api = new ClearCaseUnixAPI();

	@Before
	public void setUp() throws Exception
	{
		CleartoolViews.useStandIn();
		view = CleartoolViews.mkview(tmp.getRoot(), "v");
	}

	/** Writes a file in the view and makes it an element with one checked-in version. */
	private String element(String name, String text) throws Exception
	{
		File file = new File(view, name);
		Files.writeString(file.toPath(), text);
		// The view root is checked out so the element can be created in it, then checked in again.
		ct(view, "co", "-nc", ".");
		ct(view, "mkelem", "-nc", "-ci", name);
		ct(view, "ci", "-nc", ".");
		return file.getPath();
	}

	private static void write(String path, String text) throws Exception
	{
		new File(path).setWritable(true);
		Files.writeString(new File(path).toPath(), text);
	}

	@Test
	public void stateOfViewPrivateElementCheckedOutHijackedAndMissingPaths() throws Exception
	{
		String loose = new File(view, "loose.txt").getPath();
		Files.writeString(new File(loose).toPath(), "x");
		// With no element yet, a private file and a missing path in the view give the same state,
		// 1, while a folder outside the view gives 0.
		assertEquals(1, api.getState(loose));
		assertEquals(1, api.getState(new File(view, "never.txt").getPath()));
		assertEquals(0, api.getState(tmp.getRoot().getPath()));

		String path = element("a.txt", "one");
		assertEquals(2, api.getState(path));
		write(path, "hijacked");
		// Overwriting the checked-in file adds the 0x40 bit to state 2, so 2 | 0x40 = 66.
		assertEquals(2 | 0x40, api.getState(path));

		// A checkout that uses the hijacked copy keeps its contents.
		api.checkout(path, "", true, false, true, true);
		// After this check-out the 0x40 bit is gone and 4 is set, so 2 | 4 = 6, and no .keep copy
		// is left behind.
		assertEquals(2 | 4, api.getState(path));
		assertEquals("hijacked", Files.readString(new File(path).toPath()));
		assertFalse(new File(path + ".keep").exists());
		new File(path).delete();
		// The state stays 6 after the file is deleted, so it does not depend on the file being
		// present.
		assertEquals(2 | 4, api.getState(path));

		api.uncheckout(path);
		assertEquals("one", Files.readString(new File(path).toPath()));
		new File(path).delete();
		assertEquals(2, api.getState(path));
	}

	@Test
	public void versionsOfCheckedOutFilesAndFolders() throws Exception
	{
		String path = element("a.txt", "one");
		// Right after check-out the version is not different; writing new text makes it different.
		api.checkout(path, "", false, true, true, true);
		assertFalse(api.isVersionDifferent(path));
		write(path, "two");
		assertTrue(api.isVersionDifferent(path));
		assertTrue(api.isLatest(path));
		assertTrue(api.isAlreadyReservedByCurrentView(path));

		// The root is checked out with false where the file's check-out passed true, and is then
		// not reserved by this view, unlike the file.
		api.checkout(view.getPath(), "", false, false, true, true);
		assertTrue(api.isLatest(view.getPath()));
		assertFalse(api.isAlreadyReservedByCurrentView(view.getPath()));
		assertFalse(api.isDynamicView(path));
	}

	/**
	 * Ten minutes, 600000 ms, for the two check-ins with long comments and the history read.
	 */
	@Test(timeout = 600000)
	public void historyKeepsCommentsOfManyLinesAndLongOutput() throws Exception
	{
		String path = element("a.txt", "one");
		api.checkout(path, "", false, true, true, true);
		api.checkin(path, "first line\nsecond line");
		StringBuilder longComment = new StringBuilder();
		// Appends the 15-character phrase until the length reaches 100000, which takes 6667
		// appends and gives 100005 characters.
		while (longComment.length() < 100000)
			longComment.append("a long comment ");
		api.checkout(path, "", false, true, true, true);
		api.checkin(path, longComment.toString());

		// History lists newest first: index 0 holds the long comment, and index 1 the two-line
		// check-in that made version 2.
		HistoryElement[] history = api.findHistory(path);
		assertEquals(longComment.toString(), history[0].getComment());
		assertEquals("first line\nsecond line", history[1].getComment());
		assertEquals("create version", history[1].getEvent());
		assertEquals(path + "@@/main/2", history[1].getVersion());
		assertTrue(history[1].getDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(1, history[1].getIndex());
	}

	@Test
	public void failuresCarryTheToolsErrorText() throws Exception
	{
		String path = element("a.txt", "one");
		// Check-in without a check-out, a second check-out, rmname on an element that is not
		// checked out and view info for a folder outside any view must each fail with the tool's
		// text.
		assertFailure(() -> api.checkin(path, ""), "Unable to check in");
		api.checkout(path, "", false, true, true, true);
		assertFailure(() -> api.checkout(path, "", false, true, true, true), "is already checked out");
		assertFailure(() -> api.rmname(path), "not checked out");
		assertFailure(() -> api.getViewStorageDirHost(tmp.getRoot().getPath()), "Cannot get view info");
	}

	@Test
	public void viewStoredOutsideTheNetworkPathHasNoHost() throws Exception
	{
		// The wrapper reports the current view stored under /views, a local path, so no host comes
		// back.
		CleartoolViews.useWrapper(tmp.newFolder("ct"), "'lsview -cview') echo '* v   /views/v.vws'; exit;;");
		assertNull(api.getViewStorageDirHost(view.getPath()));
	}

	/**
	 * ClearCaseException must be unchecked for these lambdas to fit Runnable; any other exception
	 * escapes and fails the test, and a call that returns normally fails with "no
	 * ClearCaseException".
	 */
	private static void assertFailure(Runnable call, String text)
	{
		try {
			call.run();
		} catch (ClearCaseException e) {
			assertTrue(e.toString(), e.toString().contains(text));
			return;
		}
		fail("no ClearCaseException");
	}

	@Test
	public void anAtriaHomeThatDoesNotExistIsNoInstall() throws Exception
	{
		// Skips when either install folder exists, since the null home below needs neither to be
		// present.
		Assume.assumeFalse(new File("/opt/rational/clearcase").exists() || new File("/usr/atria").exists());
		OperatingSystem.unsetenv("CLEARCASEHOME");
		OperatingSystem.setenv("ATRIAHOME", tmp.getRoot().getPath() + "/none");
		try {
			CleartoolViews.forgetHome();
			assertNull(ClearCaseUnixAPI.getClearCaseHome());
			assertEquals(0, ClearCase.GetCMType());
		} finally {
			// Restores the environment and the view setup for later tests.
			OperatingSystem.unsetenv("ATRIAHOME");
			CleartoolViews.useStandIn();
		}
	}

	@Test
	public void datastoreTransactionReportsToItsMonitorAndGivesTheDefaultComment() throws Exception
	{
		String ds = new File(view, "Project").getPath();
		DatastoreDefinition dd = DatastoreDefinition.create(ds);
		final List<String> said = new ArrayList<String>();
		// Collects every verbose message, so the test can look for the adding and updating
		// feedback.
		IActionMonitor monitor = new IActionMonitor() {
			public void verbose(String s) { said.add(s); }
		};
		CMDatastoreTransaction cm = new CMDatastoreTransaction(ds, null, monitor);
		cm.setFilteredList(cm.list());
		// Adding reports the definition file by name, and with an empty comment the file's first
		// history comment is the default create comment.
		cm.addToClearCase("", false, false);
		assertTrue(said.toString(), said.contains(Message.fmt("wsw.feedback_adding_file", DatastoreDefinition.DEFINITION_FILE)));
		String dsf = dd.getDatastoreDefinitionFileName();
		assertTrue(cm.isUnderCM());
		String comments = ct(view, "lshi", "-fmt", "%c", dsf);
		assertTrue(comments, comments.startsWith(Message.fmt("cm.create_comment") + "\n"));

		cm.update();
		// update reports the datastore by its folder name, Project.
		assertTrue(said.toString(), said.contains(Message.fmt("cm.feedback_updating", "Project")));
	}
}
