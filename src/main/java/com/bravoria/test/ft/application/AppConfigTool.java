/*
 * Edits the current configuration's application list in a Swing window built on the event thread
 * through ToolFrame.onEventThread. The run method opens the window and waits for it to close
 * unless returnImmediate is set. The window keeps a list model of names beside the
 * ApplicationList, and add, apply and remove change both. Selecting a name copies that
 * application's values into the form fields, and add and apply copy the fields back through fill.
 * Edits change the live configuration in memory, and save stores it.
 */
package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.config.Application;
import com.bravoria.test.ft.config.ApplicationList;
import com.bravoria.test.ft.ui.DisplayStatus;
import com.bravoria.test.ft.ui.jfc.ToolFrame;
import com.bravoria.test.ft.util.Configuration;
import com.bravoria.test.ft.util.ConfigurationManager;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The application configuration tool: lists the applications to test (name, kind, path,
 * command, arguments, working directory and, for Java, class path), and adds, edits and removes
 * them; Save stores the configuration that startApp reads.
 */
public class AppConfigTool implements ICmdLineObject {
	/**
	 * These are the kind combo box's choices; fill stores whichever one is selected as the
	 * application's kind.
	 */
	public static final String[] KINDS = { "java", "html", "executable" };
	private FtDebug debug = new FtDebug("tools");

	private String applicationName;
	/**
	 * The run method negates this into open's wait flag, so true returns without waiting for the
	 * window to close.
	 */
	private boolean returnImmediate;

	/**
	 * @param applicationName the application to select first, or null
	 * @param returnImmediate false to return only after the window is closed
	 */
	public AppConfigTool(String applicationName, boolean returnImmediate) {
		this.applicationName = applicationName;
		this.returnImmediate = returnImmediate;
	}

	public void run() throws RationalTestException {
		if (FtDebug.DEBUG)
			debug.verbose("AppConfigTool: run " + applicationName);
		open(!returnImmediate);
	}

	/**
	 * Opens the tool on the configuration; an unknown application name is reported and nothing
	 * is selected.
	 */
	public DisplayStatus open(boolean wait) {
		// Fails before any window is built when there is no current configuration or it has no
		// application list.
		final Configuration config = ConfigurationManager.getCurrentConfig();
		if (config == null || config.getApplicationList() == null)
			throw new RationalTestException(Message.fmt("tools.appconfig.no_config"));
		// The window is built on the event thread and handed back here; an unknown name only
		// prints to standard error, so the tool still opens with nothing selected.
		Window window = (Window) ToolFrame.onEventThread(new Callable() {
			public Object call() {
				Window w = new Window(config.getApplicationList());
				if (applicationName != null && !w.select(applicationName))
					System.err.println(Message.fmt("tools.appconfig.no_application", applicationName));
				return w;
			}
		});
		// The DisplayStatus goes back to the caller; run discards it.
		return window.open(wait);
	}

	public String toString() {
		return "AppConfigTool - application[" + applicationName + "]";
	}

	/**
	 * The window, registered as "AppConfigTool".
	 */
	public static class Window extends ToolFrame {
		/**
		 * This is the live list from the configuration, so add, apply and remove change it
		 * directly.
		 */
		private final ApplicationList applications;
		/**
		 * Mirrors the application names in list order; select, apply and remove find rows by name,
		 * which relies on add and apply keeping names unique.
		 */
		private final DefaultListModel names = new DefaultListModel();
		private final JList list = new JList(names);
		private final JTextField name = new JTextField(30);
		private final JComboBox kind = new JComboBox(KINDS);
		private final JTextField path = new JTextField(30);
		private final JTextField command = new JTextField(30);
		private final JTextField args = new JTextField(30);
		private final JTextField workingDir = new JTextField(30);
		private final JTextField classpath = new JTextField(30);

		Window(ApplicationList applications) {
			super(Message.fmt("tools.appconfig.title"), "AppConfigTool");
			this.applications = applications;
			Vector all = applications.getApplications();
			for (int i = 0; i < all.size(); i++)
				names.addElement(((Application) all.elementAt(i)).getName());
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// A selection change refills the fields; a cleared selection leaves them as they are,
			// because showSelected returns on null.
			list.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					showSelected();
				}
			});
			// Seven rows, one per label; labels and fields are paired by index, so both arrays
			// must keep the same order, and each label text comes from a tools.appconfig message
			// key.
			JPanel form = new JPanel(new GridLayout(7, 2, 4, 4));
			String[] labels = { "name", "kind", "path", "command", "args", "workingdir", "classpath" };
			Component[] fields = { name, kind, path, command, args, workingDir, classpath };
			for (int i = 0; i < labels.length; i++) {
				form.add(new JLabel(Message.fmt("tools.appconfig." + labels[i])));
				form.add(fields[i]);
			}
			JPanel right = new JPanel(new BorderLayout());
			right.add(form, BorderLayout.NORTH);
			getContentPane().add(new JScrollPane(list), BorderLayout.WEST);
			getContentPane().add(right, BorderLayout.CENTER);
			getContentPane().add(buttons(new Component[] {
					button(Message.fmt("tools.appconfig.add"), action(new Runnable() {
						public void run() {
							// The name field is passed as typed; add trims it.
							add(name.getText());
						}
					})),
					button(Message.fmt("tools.appconfig.apply"), action(new Runnable() {
						public void run() {
							apply();
						}
					})),
					button(Message.fmt("tools.appconfig.remove"), action(new Runnable() {
						public void run() {
							remove();
						}
					})),
					button(Message.fmt("tools.save"), action(new Runnable() {
						public void run() {
							save();
						}
					})),
					button(Message.fmt("tools.close"), action(new Runnable() {
						public void run() {
							close();
						}
					})) }), BorderLayout.SOUTH);
			// Save is also registered as the display status's saver.
			getDisplayStatus().setSaver(new Runnable() {
				public void run() {
					save();
				}
			});
		}

		/**
		 * Selects the application and shows it in the fields.
		 *
		 * @return false when there is no such application
		 */
		public boolean select(String appName) {
			// Exact, case-sensitive lookup in the list model; a change of selection fires the
			// listener, which fills the fields.
			int i = names.indexOf(appName);
			if (i < 0)
				return false;
			list.setSelectedIndex(i);
			return true;
		}

		public String getSelected() {
			return (String) list.getSelectedValue();
		}

		/**
		 * Fills the fields, as a user would before Add or Apply.
		 */
		public void setFields(String appKind, String appPath, String appCommand, String appArgs, String dir,
				String appClasspath) {
			kind.setSelectedItem(appKind);
			path.setText(appPath);
			command.setText(appCommand);
			args.setText(appArgs);
			workingDir.setText(dir);
			classpath.setText(appClasspath);
		}

		private void showSelected() {
			String selected = getSelected();
			// If the selected name has no application in the list, the fields are left alone.
			Application app = selected == null ? null : applications.getApplication(selected);
			if (app == null)
				return;
			name.setText(app.getName());
			setFields(app.getKind(), app.getPath(), app.getCommand(), app.getArgs(), app.getWorkingDir(),
					app.getClasspath());
		}

		/**
		 * Adds a new application with the fields' values and selects it.
		 */
		public void add(String appName) {
			// Example: "  calc " is stored as "calc"; an empty or blank name, or one already
			// present, throws before anything changes.
			appName = appName.trim();
			if (appName.length() == 0)
				throw new RationalTestException(Message.fmt("tools.appconfig.no_name"));
			if (applications.getApplication(appName) != null)
				throw new RationalTestException(Message.fmt("tools.appconfig.exists", appName));
			Application app = new Application(appName);
			// The application is filled before it is added; appending the name and then selecting
			// it refills the fields from the stored values.
			fill(app);
			applications.addApplication(app);
			names.addElement(appName);
			select(appName);
		}

		/**
		 * Puts the fields' values (the name included) into the selected application.
		 */
		public void apply() {
			String selected = getSelected();
			if (selected == null)
				throw new RationalTestException(Message.fmt("tools.appconfig.none_selected"));
			String newName = name.getText().trim();
			if (newName.length() == 0)
				throw new RationalTestException(Message.fmt("tools.appconfig.no_name"));
			// Keeping the same name is allowed, but renaming onto another existing application is
			// refused, so names stay unique.
			if (!newName.equals(selected) && applications.getApplication(newName) != null)
				throw new RationalTestException(Message.fmt("tools.appconfig.exists", newName));
			Application app = applications.getApplication(selected);
			app.setName(newName);
			fill(app);
			// The name is replaced in place, so the list order is kept.
			names.set(names.indexOf(selected), newName);
		}

		/**
		 * Removes the selected application.
		 */
		public void remove() {
			String selected = getSelected();
			if (selected == null)
				throw new RationalTestException(Message.fmt("tools.appconfig.none_selected"));
			// Removes the application from the configuration first, then from the model; this
			// method does not clear the fields.
			applications.removeApplication(selected);
			names.removeElement(selected);
		}

		/**
		 * Stores the configuration.
		 */
		public void save() {
			// Stores the whole current configuration, not only this list.
			ConfigurationManager.storeCurrentConfig();
		}

		/**
		 * Every text value is trimmed; the name is not set here, so add and apply set it
		 * themselves.
		 */
		private void fill(Application app) {
			app.setKind((String) kind.getSelectedItem());
			app.setPath(path.getText().trim());
			app.setCommand(command.getText().trim());
			app.setArgs(args.getText().trim());
			app.setWorkingDir(workingDir.getText().trim());
			app.setClasspath(classpath.getText().trim());
		}
	}
}
