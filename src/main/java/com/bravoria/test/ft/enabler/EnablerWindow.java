/*
 * Opens a Swing window for editing the Java runtimes, browsers and Eclipse platforms of the
 * current configuration, then stores that configuration when the window closes. open() builds the
 * window on the event dispatch thread and registers a DisplayStatus for it under "Enabler". While
 * the window is open, the constructor and window listener record it as the enabler's window and
 * clear it once it is disposed. Each tab is an anonymous Tab subclass whose overrides map the
 * shared buttons onto one list of the configuration. After every button action the tab reloads its
 * list from the configuration.
 */
package com.bravoria.test.ft.enabler;

import com.ibm.rational.test.ft.tools.interfaces.FtTools;
import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.ui.DisplayStatus;
import com.bravoria.test.ft.ui.DisplayStatusManager;
import com.bravoria.test.ft.ui.jfc.MessageDialog;
import com.bravoria.test.ft.util.Configuration;
import com.bravoria.test.ft.util.ConfigurationManager;
import com.bravoria.test.ft.util.Message;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * The enabler window: one tab each for the Java runtimes, browsers and Eclipse platforms of the
 * current configuration, with buttons to add, search, remove, enable, disable and set the
 * default. Closing the window stores the configuration.
 */
public class EnablerWindow extends JFrame
{
	private static final long serialVersionUID = 1L;

	/** Name of the window in the DisplayStatusManager */
	public static final String DISPLAY_NAME = "Enabler";

	/**
	 * The configuration the tabs read and change; it is ConfigurationManager's current
	 * configuration at the time open() ran.
	 */
	private Configuration config;

	/**
	 * Opens the window on the current configuration and registers it as "Enabler".
	 * @throws HeadlessException when there is no display
	 */
	public static DisplayStatus open()
	{
		// Fails before anything is built or registered, so a headless run never reaches Swing
		// construction.
		if (GraphicsEnvironment.isHeadless())
			throw new HeadlessException();
		final Configuration config = ConfigurationManager.getCurrentConfig();
		// A one-element array carries the window out of the Runnable, because the anonymous class
		// can only capture effectively final locals.
		final EnablerWindow[] window = new EnablerWindow[1];
		try
		{
			// The window is built and shown on the event dispatch thread. open() must not itself
			// run on that thread, because invokeAndWait throws an Error there.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					window[0] = new EnablerWindow(config);
					window[0].setVisible(true);
				}
			});
		}
		catch (Exception e)
		{
			// InterruptedException and InvocationTargetException are rethrown as
			// RationalTestException with only their toString() text.
			throw new RationalTestException(e.toString());
		}
		DisplayStatus status = new DisplayStatus(window[0]);
		status.setSaver(new Runnable() {
			public void run() {
				ConfigurationManager.storeCurrentConfig();
			}
		});
		DisplayStatusManager.getDisplayStatusManager().add(DISPLAY_NAME, status);
		return status;
	}

	private EnablerWindow(Configuration config)
	{
		super(Message.fmt("enabler.window.title"));
		// Must be assigned before the tabs are built, because each Tab constructor calls items(),
		// which reads getConfig().
		this.config = config;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Makes dialogs elsewhere in the enabler use this window as their parent until
		// windowClosed clears it.
		FtTools.INSTANCE.getEnabler().setEnablerStaticInstance(this);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing from the title bar stores here, and then DISPOSE_ON_CLOSE disposes the
				// window, which fires windowClosed.
				store();
			}
			public void windowClosed(WindowEvent e) {
				FtTools.INSTANCE.getEnabler().setEnablerStaticInstance(null);
			}
		});

		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(Message.fmt("enabler.tab.jvms"), new Tab(true, false) {
			// The default JVM is passed so the listed entries are built against it; the browser
			// tab does the same with the default browser.
			String[] items() { return getConfig().getJvmList().getDirList(getConfig().getDefaults().getDefaultJVM()); }
			void add(File dir) { getConfig().getJvmList().setDirs(new File[] { dir }); }
			void remove(int[] sel) { getConfig().getJvmList().remove(sel); }
			void enable(int[] sel) { getConfig().getJvmList().enable(sel); }
			void disable(int[] sel) { getConfig().getJvmList().disable(sel); }
			void makeDefault(int i) { getConfig().setAsDefault(getConfig().getJvmList().getJVM(i)); }
		});
		tabs.addTab(Message.fmt("enabler.tab.browsers"), new Tab(true, true) {
			String[] items() { return getConfig().getBrowserList().getDirList(getConfig().getDefaults().getDefaultBrowser()); }
			void add(File dir) { getConfig().getBrowserList().setDirs(new File[] { dir }); }
			void search(File root) { getConfig().getBrowserList().append(SearchBrowsers.doSearch(root.getPath())); }
			void remove(int[] sel) { getConfig().getBrowserList().remove(sel); }
			void enable(int[] sel) { getConfig().getBrowserList().enable(sel); }
			void disable(int[] sel) { getConfig().getBrowserList().disable(sel); }
			void makeDefault(int i) { getConfig().setAsDefault(getConfig().getBrowserList().getBrowser(i)); }
		});
		// Created with no default and no search button, so this tab needs no makeDefault or search
		// override.
		tabs.addTab(Message.fmt("enabler.tab.eclipse"), new Tab(false, false) {
			String[] items() { return getConfig().getEclipseShellList().getDirList(); }
			void add(File dir) { getConfig().getEclipseShellList().setDirs(new File[] { dir }); }
			void remove(int[] sel) { getConfig().getEclipseShellList().remove(sel); }
			void enable(int[] sel) { getConfig().getEclipseShellList().enable(sel); }
			void disable(int[] sel) { getConfig().getEclipseShellList().disable(sel); }
		});

		JButton close = new JButton(Message.fmt("enabler.button.close"));
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Stores explicitly, because dispose() fires only windowClosed, not windowClosing,
				// so the listener's store would be skipped.
				store();
				dispose();
			}
		});
		JPanel bottom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		bottom.add(close);
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(bottom, BorderLayout.SOUTH);
		setSize(560, 360);
		// Passing null centres the window on the screen.
		setLocationRelativeTo(null);
	}

	private Configuration getConfig()
	{
		return config;
	}

	private void store()
	{
		try
		{
			ConfigurationManager.storeCurrentConfig();
		}
		catch (RationalTestException e)
		{
			showError(e);
		}
	}

	private void showError(RuntimeException e)
	{
		// The message of the exception is the only line shown in the error dialog.
		MessageDialog.show(this, new String[] { e.getMessage() }, Message.fmt("enabler.generictitle"), MessageDialog.OK, MessageDialog.ERROR, null, false);
	}

	/**
	 * One tab: the list of environments of one kind and the buttons that act on the selection.
	 */
	private abstract class Tab extends JPanel
	{
		private static final long serialVersionUID = 1L;

		private JList list = new JList();

		Tab(boolean hasDefault, boolean hasSearch)
		{
			super(new BorderLayout());
			JPanel buttons = new JPanel(new GridLayout(0, 1, 4, 4));
			button(buttons, "enabler.button.add", new Runnable() {
				public void run() {
					File dir = chooseFolder();
					if (dir != null)
						add(dir);
				}
			});
			if (hasSearch)
				button(buttons, "enabler.button.search", new Runnable() {
					public void run() {
						File root = chooseFolder();
						if (root != null)
							search(root);
					}
				});
			button(buttons, "enabler.button.remove", new Runnable() {
				// getSelectedIndices() returns an empty array when nothing is selected, and that
				// empty array is passed on unchanged.
				public void run() { remove(list.getSelectedIndices()); }
			});
			button(buttons, "enabler.button.enable", new Runnable() {
				public void run() { enable(list.getSelectedIndices()); }
			});
			button(buttons, "enabler.button.disable", new Runnable() {
				public void run() { disable(list.getSelectedIndices()); }
			});
			if (hasDefault)
				button(buttons, "enabler.button.default", new Runnable() {
					public void run() {
						// getSelectedIndex() is -1 when nothing is selected, so the guard skips
						// makeDefault in that case.
						if (list.getSelectedIndex() >= 0)
							makeDefault(list.getSelectedIndex());
					}
				});
			JPanel east = new JPanel(new BorderLayout());
			east.add(buttons, BorderLayout.NORTH);
			add(new JScrollPane(list), BorderLayout.CENTER);
			add(east, BorderLayout.EAST);
			refresh();
		}

		abstract String[] items();
		abstract void add(File dir);
		abstract void remove(int[] sel);
		abstract void enable(int[] sel);
		abstract void disable(int[] sel);
		/**
		 * Empty defaults. They are reached only from buttons that exist when the flags are set, so
		 * tabs without those buttons need not override them.
		 */
		void makeDefault(int i) { }
		void search(File root) { }

		private void refresh()
		{
			// Reloads the whole list from the configuration, which drops the current selection.
			list.setListData(items());
		}

		private void button(JPanel panel, String key, final Runnable action)
		{
			JButton button = new JButton(Message.fmt(key));
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try
					{
						// Only RationalTestException is turned into an error dialog. Any other
						// exception propagates out of the listener and skips the refresh below.
						action.run();
					}
					catch (RationalTestException ex)
					{
						showError(ex);
					}
					// Runs after a failure too, so the list shows whatever the action changed
					// before it threw.
					refresh();
				}
			});
			panel.add(button);
		}

		private File chooseFolder()
		{
			JFileChooser chooser = new JFileChooser();
			// Only folders can be chosen. Cancelling returns null, and the add and search actions
			// then do nothing.
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			return chooser.showOpenDialog(EnablerWindow.this) == JFileChooser.APPROVE_OPTION
				? chooser.getSelectedFile() : null;
		}
	}
}
