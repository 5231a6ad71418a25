/*
 * Creates logs of type text, html and none in a temporary folder, drives them through script
 * starts and ends, messages, filters, GUI actions and timers, and reads back the written file. A
 * level 0 message fails the script it is written in, the script that called it, and the test
 * result. A later script without errors passes again. A log of type none writes no file but still
 * tracks the test result.
 */
package com.bravoria.test.ft.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules of the playback logs: filter level, script and test results, timers, formats.
 */
public class BaseLogTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String text(BaseLog log) throws Exception
	{
		// Reads the whole log file as UTF-8 text; the tests call it after close.
		return new String(Files.readAllBytes(log.getFile().toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void failureOfCalledScriptFailsCallerAndTest() throws Exception
	{
		BaseLog log = BaseLog.create("text", tmp.getRoot().getPath(), "r");
		log.open();
		log.scriptStart("A", "java");
		log.scriptStart("B", "java");
		// A level 0 message written inside B makes B and its caller A end as FAIL, as the
		// assertions below show.
		log.write(log.createMessage(0, 9, "broken"));
		log.scriptEnd("B", "java");
		assertFalse(log.getLastScriptResult());
		log.scriptEnd("A", "java");
		log.scriptStart("C", "java");
		log.scriptEnd("C", "java");
		log.close();
		String t = text(log);
		assertTrue(t, t.contains("FAIL SCRIPT END: Script end [B]"));
		assertTrue(t, t.contains("FAIL SCRIPT END: Script end [A]"));
		assertTrue(t, t.contains("PASS SCRIPT END: Script end [C]"));
		// C had no error and passes, so the last script result is true again, while the test
		// result stays failed.
		assertTrue(log.getLastScriptResult());
		assertFalse(log.getTestResult());
	}

	@Test
	public void filterKeepsResultsUpToItsLevel() throws Exception
	{
		BaseLog log = BaseLog.create("text", tmp.getRoot().getPath(), "f");
		log.open();
		// Filter level 1 hides info and passing results but keeps the level 1 warning and the
		// level 0 error.
		log.setCurrentLogFilter(1);
		log.info("hidden info");
		log.write(log.createTestResultMessage("hidden pass", true, null));
		log.write(log.createMessage(1, 9, "shown warning"));
		log.write(log.createMessage(0, 9, "shown error"));
		// With GUI action logging turned off, the click is not written even after the filter is
		// raised to 3.
		log.setLogGUIAction(false);
		log.setCurrentLogFilter(3);
		log.writeGUIAction(log.createGUIActionMessage(2, "hidden click", null, null, "button", "ok"));
		log.close();
		String t = text(log);
		assertFalse(t, t.contains("hidden"));
		assertTrue(t, t.contains("shown warning") && t.contains("shown error"));
		assertFalse(log.getTestResult());
	}

	@Test
	public void timersAndFormats() throws Exception
	{
		BaseLog log = BaseLog.create("html", tmp.getRoot().getPath(), "h");
		log.open();
		// A timer that was never started reads as -1.
		assertEquals(-1, log.getTimerValue("t"), 0);
		log.timerStart("t", "java");
		assertTrue(log.getTimerValue("t") >= 0);
		assertTrue(log.getTimerAndEnd("t", "java") >= 0);
		log.timerEnd("t", "java");
		log.info("<b>ok</b> & <i>");
		log.close();
		String t = text(log);
		// Calling timerEnd after getTimerAndEnd leaves a WARNING row for TIMER END in the html
		// table.
		assertTrue(t, t.contains("<td>WARNING</td><td>TIMER END</td>"));
		// The balanced <b> tags are kept, while the bare & and the unclosed <i> are escaped.
		assertTrue(t, t.contains("<b>ok</b> &amp; &lt;i&gt;"));
		assertEquals("h.html", new File(log.getLogDirectory(), log.getLogFilename()).getName());

		BaseLog none = BaseLog.create("none", tmp.getRoot().getPath(), "n");
		none.open();
		none.write(none.createMessage(0, 9, "x"));
		none.close();
		// The none type creates no file, yet the level 0 message still fails its test result.
		assertNull(none.getFile());
		assertFalse(none.getTestResult());
		// Only h.html is in the folder; the text logs wrote elsewhere or in other tests' folders,
		// and the none log wrote nothing.
		assertEquals(1, tmp.getRoot().list().length);
	}
}
