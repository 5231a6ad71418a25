/*
 * Tests the file comparison window and its static line-difference helper. Files are written into a
 * temporary datastore folder, the comparison is run, and the window's counts of differences and
 * marked lines are checked. With its last argument true, run keeps its thread alive while the
 * window is open; with false it returns and the window is fetched by the actual file's name.
 */
package com.bravoria.test.ft.application;

import static org.junit.Assert.*;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.ui.DisplayStatusManager;
import com.bravoria.test.ft.ui.jfc.WindowDriver;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompareFilesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void closeAll() {
		DisplayStatusManager.closeAllWindows();
	}

	/** -baseline vp -compare expected actual: the two side by side, the differing line marked on each side. */
	@Test
	public void compareMarksTheDifferingLine() throws Throwable {
		final String ds = tmp.getRoot().getPath();
		WindowDriver.write(new File(ds, "exp.txt"), "name=OK\nenabled=true\nvisible=true\n");
		WindowDriver.write(new File(ds, "act.txt"), "name=OK\nenabled=false\nvisible=true\n");
		WindowDriver command = new WindowDriver(new Runnable() {
			public void run() {
				new CompareFiles(ds, "vp.base", "exp.txt", "act.txt", true).run();
			}
		});
		CompareFiles.Comparator window = (CompareFiles.Comparator) command.window("act.txt");
		// Only the second line differs (enabled=true against enabled=false), so there are 2
		// differences, one per side, and one marked line on each side.
		assertEquals(2, window.getDifferences());
		assertEquals(1, window.getMarkedLines(0));
		assertEquals(1, window.getMarkedLines(1));
		// The command is still running while the window is open; closing the window lets join
		// return.
		assertTrue(command.isRunning());
		window.close();
		command.join();
	}

	/** Without an expected file the baseline is compared; the actual result can replace it. */
	@Test
	public void baselineIsExpectedAndCanBeReplaced() throws Throwable {
		String ds = tmp.getRoot().getPath();
		File base = WindowDriver.write(new File(ds, "resources/S/vp.base"), "1\n2\n");
		WindowDriver.write(new File(ds, "act.txt"), "1\n3\n");
		// A null expected file makes the baseline the expected side of the comparison.
		new CompareFiles(ds, "resources/S/vp.base", null, "act.txt", false).run();
		CompareFiles.Comparator window = (CompareFiles.Comparator) WindowDriver.openWindow("act.txt");
		assertEquals(2, window.getDifferences());
		// replaceBaseline writes the actual text, "1\n3\n", over the baseline file.
		window.replaceBaseline();
		assertEquals("1\n3\n", WindowDriver.read(base));
	}

	/** Lines only on one side are marked on that side only; equal lines never. */
	@Test
	public void differingLinesFollowTheCommonLines() {
		// The common lines are a, b and c, so x (index 1) and y (index 4) are marked in the second
		// array and nothing is marked in the first.
		boolean[][] marks = CompareFiles.differingLines(new String[] { "a", "b", "c" },
				new String[] { "a", "x", "b", "c", "y" });
		assertEquals("[false, false, false]", Arrays.toString(marks[0]));
		assertEquals("[false, true, false, false, true]", Arrays.toString(marks[1]));
		// Against an empty side, every line of the other side is marked.
		marks = CompareFiles.differingLines(new String[] { "a", "b" }, new String[0]);
		assertEquals("[true, true]", Arrays.toString(marks[0]));
	}

	@Test
	public void missingFilesAreRefused() {
		String ds = tmp.getRoot().getPath();
		try {
			// Without a baseline or an expected file the comparison is refused.
			new CompareFiles(ds, null, null, "act.txt", false).run();
			fail();
		} catch (RationalTestException e) {
		}
		try {
			// A named expected file that does not exist is refused with a message that names it.
			new CompareFiles(ds, null, "exp.txt", "act.txt", false).run();
			fail();
		} catch (RationalTestException e) {
			assertTrue(e.getMessage().contains("exp.txt"));
		}
	}
}
