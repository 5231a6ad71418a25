/*
 * Builds a small view in a temporary folder with CleartoolViews and puts files under version
 * control through element. It then runs CMBaseTransaction, CMFileTransaction,
 * CMDatastoreTransaction and ActionAddToClearCase on those files. Outcomes are read back with ct
 * queries: checkouts() for what stays checked out, lshi for versions and comments, and ls for
 * element versions. Each test starts with a new view holding an empty dir folder, so element must
 * cope with dir both before and after it becomes an element.
 */
package com.bravoria.test.ft.cm;

import static com.bravoria.test.ft.cm.CleartoolViews.ct;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bravoria.test.ft.script.impl.DatastoreDefinition;
import com.bravoria.test.ft.services.NullActionMonitor;
import com.bravoria.test.ft.util.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The other jobs of the transactions: check in, check out when needed (as object maps do),
 * cancel a check-out, undo a check-out that was stopped, remove.
 */
public class CMTransactionTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Root of the view made in setUp; elements used by the tests live under its dir folder.
	 */
	private File view;

	@Before
	public void setUp() throws Exception
	{
		CleartoolViews.useStandIn();
		view = CleartoolViews.mkview(tmp.getRoot(), "v");
		new File(view, "dir").mkdir();
	}

	/** Makes dir/name an element holding text, with dir and the view root checked in. */
	private File element(String name, String text) throws Exception
	{
		File file = new File(view, "dir/" + name);
		Files.writeString(file.toPath(), text);
		// dir is not yet an element when its short ls listing is the bare name with no @@ version
		// suffix; then the root is checked out to create dir and checked in again, otherwise only
		// dir is checked out.
		boolean dirIsNew = ct(view, "ls", "-short", "-directory", "dir").trim().equals("dir");
		if (dirIsNew) {
			ct(view, "co", "-nc", ".");
			ct(view, "mkelem", "-nc", "dir");
			ct(view, "ci", "-nc", ".");
		} else
			ct(view, "co", "-nc", "dir");
		// The file is created checked in and dir is checked in afterwards, so a test starts with
		// no check-outs.
		ct(view, "mkelem", "-nc", "-ci", "dir/" + name);
		ct(view, "ci", "-nc", "dir");
		return file;
	}

	private static void write(File file, String text) throws Exception
	{
		// Writable first, because tests also overwrite elements that are not checked out in order
		// to hijack them.
		file.setWritable(true);
		Files.writeString(file.toPath(), text);
	}

	private String checkouts() throws Exception
	{
		// One line per check-out, giving the path and reserved or unreserved, e.g. "./dir/a.txt
		// reserved"; an empty result means none.
		return ct(view, "lsco", "-recurse", "-fmt", "%n %Rf\n", ".");
	}

	@Test
	public void checkInAddsNewFilesAndChecksInTheRest() throws Exception
	{
		File old = element("old.txt", "1");
		ct(view, "co", "-nc", "dir/old.txt");
		write(old, "2");
		File added = new File(view, "dir/new.txt");
		Files.writeString(added.toPath(), "new");

		// One check-in covers both the checked-out element and the private file: afterwards old is
		// at version 2 with comment done, and new.txt is an element at version 1.
		new CMBaseTransaction(new HashSet<File>(Arrays.asList(old, added)), null).checkIn("done", false);

		assertEquals("", checkouts());
		assertTrue(ct(view, "lshi", "-fmt", "%n %c", old.getPath()).startsWith(old.getPath() + "@@/main/2 done\n"));
		assertTrue(ct(view, "ls", "-short", "-directory", added.getPath()).startsWith(added.getPath() + "@@/main/1"));

		ct(view, "co", "-nc", "dir/old.txt");
		write(old, "3");
		// Checking in with true leaves the file checked out again, unreserved, with its written
		// contents kept.
		new CMFileTransaction(old).checkIn("again", true);
		assertEquals("./dir/old.txt unreserved\n", checkouts());
		assertEquals("3", Files.readString(old.toPath()));
	}

	@Test
	public void checkoutIfNecessaryKeepsAHijackAndLeavesPrivateFiles() throws Exception
	{
		File map = element("m.rftxmap", "map");
		// Writing without a check-out hijacks the map; checkoutIfNecessary must keep the edited
		// text.
		write(map, "edited");
		CMFileTransaction cm = new CMFileTransaction(map);
		assertFalse(cm.isCheckedOutSelf());
		cm.checkoutIfNecessary("", true, false);
		assertTrue(cm.isCheckedOutSelf());
		assertEquals("edited", Files.readString(map.toPath()));
		cm.checkinIfNecessary("stored", new ClearCaseState(0));
		assertEquals("", checkouts());

		File loose = new File(view, "dir/loose.txt");
		Files.writeString(loose.toPath(), "x");
		CMFileTransaction looseCm = new CMFileTransaction(loose);
		// A private file stays outside version control; checkoutIfNecessary makes no element of
		// it.
		looseCm.checkoutIfNecessary("", true, false);
		assertFalse(looseCm.isUnderCM());
	}

	@Test
	public void checkoutThatCannotKeepAHijackedCopyLeavesTheFile() throws Exception
	{
		// The name leaves no room for ".keep", so no copy of the hijacked file can be kept.
		File file = element("h".repeat(247) + ".txt", "v1");
		write(file, "hijacked");
		try {
			new CMFileTransaction(file).checkOut("", false, false, true);
			fail("no ClearCaseException");
		} catch (ClearCaseException e) {
			// The error carries the check-out I/O message for this path, and the hijacked text is
			// left in place.
			assertTrue(e.toString(), e.toString().contains(Message.fmt("cm.actioncheckout.io", file.getPath())));
		}
		assertEquals("hijacked", Files.readString(file.toPath()));
	}

	@Test
	public void failedAddOfAFolderInADynamicViewIsReported() throws Exception
	{
		// The wrapper answers two commands: lsview -long reports a dynamic view, and mkelem -c
		// fails with an error text, so adding the folder must fail.
		CleartoolViews.useWrapper(tmp.newFolder("ct"), "'lsview -long') echo 'View attributes: dynamic'; exit;;\n"
			+ "'mkelem -c') echo 'cleartool: Error: Unable to create element.' >&2; exit 1;;");
		File dir = new File(view, "dir");
		Files.writeString(new File(dir, "f.txt").toPath(), "f");
		ActionAddToClearCase add = new ActionAddToClearCase("");
		add.setFile(dir.getPath());
		try {
			add.apply(new NullActionMonitor());
			fail("no ClearCaseException");
		} catch (ClearCaseException e) {
			assertTrue(e.toString(), e.toString().contains("Unable to create element"));
		}
		assertEquals("f", Files.readString(new File(dir, "f.txt").toPath()));
	}

	@Test
	public void uncheckOutRestoresVersionsAndDropsPrivateFiles() throws Exception
	{
		String ds = new File(view, "dir").getPath();
		// dir serves as the datastore and its definition file becomes an element; t.tpl beside it
		// stays private.
		element(DatastoreDefinition.DEFINITION_FILE, "version=7.0.0\ntemplates=t.tpl\n");
		File template = new File(ds, "t.tpl");
		Files.writeString(template.toPath(), "template");
		File dsf = new File(DatastoreDefinition.get(ds).getDatastoreDefinitionFileName());
		ct(view, "co", "-nc", dsf.getPath());
		write(dsf, "changed");

		CMDatastoreTransaction cm = new CMDatastoreTransaction(ds, null, null);
		// The transaction works on the filtered list, here set to everything that list() finds.
		cm.setFilteredList(cm.list());
		// Undoing the check-outs puts the definition file back to its checked-in text and deletes
		// the private template.
		cm.uncheckOut(false);

		assertEquals("", checkouts());
		assertEquals("version=7.0.0\ntemplates=t.tpl\n", Files.readString(dsf.toPath()));
		assertFalse(template.exists());
	}

	@Test
	public void stopCheckinUndoesTheCheckouts() throws Exception
	{
		File file = element("a.txt", "a");
		CMFileTransaction cm = new CMFileTransaction(file);
		// The check-out shows as reserved in the listing; stopCheckin then leaves none.
		cm.checkOut("", false, true, true);
		assertEquals("./dir/a.txt reserved\n", checkouts());
		cm.stopCheckin();
		assertEquals("", checkouts());
	}

	@Test
	public void removeTakesTheElementOutOfTheFolder() throws Exception
	{
		File file = element("gone.txt", "x");
		// After removal the file is gone, dir ends at main/2 and nothing stays checked out.
		new CMFileTransaction(file).remove(1);

		assertFalse(file.exists());
		assertTrue(ct(view, "ls", "-directory", file.getPath()).contains("No such file"));
		assertEquals("", checkouts());
		assertTrue(ct(view, "ls", "-short", "-directory", "dir").startsWith("dir@@/main/2"));
	}
}
