/*
 * Opens the window as "-enable" does, with a JVM list holding one fake runtime, selects it and
 * clicks Enable and then Close on the Swing event thread. After waiting for the window to finish,
 * it checks that the bootstrap jar was written into the runtime, that the enabled state was stored
 * in the shared configuration, and that the enabler's static instance was cleared. The test is
 * skipped when no display is available.
 */
package com.bravoria.test.ft.enabler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.rational.test.ft.tools.interfaces.FtTools;
import com.bravoria.test.ft.application.Enabler;
import com.bravoria.test.ft.ui.DisplayStatus;
import com.bravoria.test.ft.ui.DisplayStatusManager;
import com.bravoria.test.ft.util.ConfigurationManager;
import com.bravoria.test.ft.util.Message;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The window that -enable with no argument opens (needs a display: run under Xvfb).
 */
public class EnablerWindowTest {
	@BeforeClass
	public static void setUpInstall() throws Exception {
		EnablerFixture.setUp();
	}

	@AfterClass
	public static void tearDownInstall() {
		EnablerFixture.tearDown();
	}

	@Test
	public void windowEnablesTheSelectedJreAndStoresOnClose() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// A fresh user.home gives an empty configuration folder, so the reload at the end reads
		// only what closing the window stored.
		EnablerFixture.newHome();
		File jre = EnablerFixture.jre("jre");
		ConfigurationManager.getCurrentConfig().getJvmList().setDirs(new File[] { jre });

		new Enabler(null, true).run();
		DisplayStatus status = DisplayStatusManager.getDisplayStatusManager().get("Enabler");
		final Container window = (Container) status.getWindow();
		// While open, the window is registered as the enabler's static instance; after Close it
		// must be null.
		assertSame(window, FtTools.INSTANCE.getEnabler().getEnablerStaticInstance());

		// Swing components are used on the event thread; invokeAndWait returns once both clicks
		// have run.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The first JList found is taken as the list of runtimes.
				JList list = (JList) find(window, JList.class, null);
				// The Enable button is searched for from three containers above the list rather
				// than from the whole window.
				list.setSelectedIndex(0);
				((AbstractButton) find(list.getParent().getParent().getParent(), AbstractButton.class,
						Message.fmt("enabler.button.enable"))).doClick();
				((AbstractButton) find(window, AbstractButton.class, Message.fmt("enabler.button.close"))).doClick();
			}
		});
		// Blocks until the window's display has completed after Close.
		status.waitForDisplayToComplete();

		assertTrue(new File(jre, "lib/ext/rational_ft_bootstrap.jar").isFile());
		assertTrue(ConfigurationManager.load(ConfigurationManager.getSharedFileName()).getJvmList().getJVM(0).isEnabled());
		assertEquals(null, FtTools.INSTANCE.getEnabler().getEnablerStaticInstance());
	}

	/**
	 * Depth-first search returning the first component of the given type, or null. When text is
	 * given the match is cast to AbstractButton, so text may only be passed with a button type.
	 */
	private static Component find(Container c, Class type, String text) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			Component child = children[i];
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
				return child;
			if (child instanceof Container) {
				Component found = find((Container) child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
