/*
 * Tests the file viewer behind the edit and display commands on verification point baselines in a
 * temporary datastore. The constructor takes the datastore, the file, an editable flag, a value
 * that is null in every test here, an optional script name and a last flag. With the last flag
 * true, the viewer is run on a WindowDriver thread that lives until the viewer closes; with false,
 * run returns and the window is fetched by its file name. DisplayStatusManager then saves or
 * closes windows by that name.
 */
package com.bravoria.test.ft.application;

import static org.junit.Assert.*;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.ui.DisplayStatusManager;
import com.bravoria.test.ft.ui.jfc.WindowDriver;
import com.bravoria.test.ft.vp.impl.FtVerificationPoint;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DisplayFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The relative path serves both as the file and as the viewer's window name.
	 */
	private static final String BASE = "resources/Login/title_vp.base";

	@After
	public void closeAll() {
		DisplayStatusManager.closeAllWindows();
	}

	/** -script Login -edit title_vp.rftvp: the script's baseline is shown, an edited value saved, and the command ends with its window. */
	@Test
	public void editSavesTheEditedBaseline() throws Throwable {
		final String ds = tmp.getRoot().getPath();
		// With script "Login", the name title_vp.rftvp resolves to the baseline file that
		// getBaselineFile gives for Login and title_vp, so the baseline is written there.
		File base = WindowDriver.write(FtVerificationPoint.getBaselineFile(ds, "Login", "title_vp"), "Welcome\n");
		WindowDriver command = new WindowDriver(new Runnable() {
			public void run() {
				new DisplayFile(ds, "title_vp.rftvp", true, null, "Login", true).run();
			}
		});
		final DisplayFile.Viewer viewer = (DisplayFile.Viewer) command.window("title_vp.rftvp");
		WindowDriver.edt(new Callable() {
			public Object call() {
				assertEquals("Welcome\n", viewer.getTextArea().getText());
				viewer.getTextArea().setText("Welcome back\n");
				// save writes the file but does not close the viewer; the command is still running
				// afterwards.
				viewer.save();
				return null;
			}
		});
		assertTrue(command.isRunning());
		viewer.close();
		command.join();
		assertEquals("Welcome back\n", WindowDriver.read(base));
	}

	/** -display shows the file read-only; from a session it returns at once, and closeDisplays saves nothing. */
	@Test
	public void displayIsReadOnly() throws Throwable {
		String ds = tmp.getRoot().getPath();
		File base = WindowDriver.write(new File(ds, BASE), "Welcome\n");
		// With editable false the text area is read-only, and the last flag false makes run return
		// at once.
		new DisplayFile(ds, BASE, false, null, "Login", false).run();
		DisplayFile.Viewer viewer = (DisplayFile.Viewer) WindowDriver.openWindow(BASE);
		assertFalse(viewer.getTextArea().isEditable());
		// Closing with true disposes the viewer; the file keeps its text because nothing could be
		// edited.
		DisplayStatusManager.closeWindow(BASE, true);
		assertFalse(viewer.isDisplayable());
		assertEquals("Welcome\n", WindowDriver.read(base));
	}

	/** saveDisplays and closeDisplays(save) write the edits; closing without save drops them. */
	@Test
	public void sessionSavesAndClosesByName() throws Throwable {
		String ds = tmp.getRoot().getPath();
		File base = WindowDriver.write(new File(ds, BASE), "a\n");
		new DisplayFile(ds, BASE, true, null, null, false).run();
		final DisplayFile.Viewer viewer = (DisplayFile.Viewer) WindowDriver.openWindow(BASE);
		setText(viewer, "b\n");
		// saveWindow writes "b" and keeps the viewer open, so "c" can be typed next.
		DisplayStatusManager.saveWindow(BASE);
		assertEquals("b\n", WindowDriver.read(base));
		setText(viewer, "c\n");
		// Closing with false drops "c", and the file keeps "b".
		DisplayStatusManager.closeWindow(BASE, false);
		assertEquals("b\n", WindowDriver.read(base));

		// A fresh viewer is opened, and closing it with true writes "d".
		new DisplayFile(ds, BASE, true, null, null, false).run();
		setText((DisplayFile.Viewer) WindowDriver.openWindow(BASE), "d\n");
		DisplayStatusManager.closeWindow(BASE, true);
		assertEquals("d\n", WindowDriver.read(base));
	}

	@Test
	public void missingFileIsRefused() {
		try {
			// A missing file is refused with a message naming it.
			new DisplayFile(tmp.getRoot().getPath(), "resources/none.base", false, null, null, true).run();
			fail();
		} catch (RationalTestException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("none.base"));
		}
	}

	/**
	 * Sets the text on the event thread, where Swing components must be changed.
	 */
	private static void setText(final DisplayFile.Viewer viewer, final String text) {
		WindowDriver.edt(new Callable() {
			public Object call() {
				viewer.getTextArea().setText(text);
				return null;
			}
		});
	}
}
