package com.bravoria.test.ft.ui.jfc;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.datapool.impl.Datapool;
import com.bravoria.test.ft.recorder.IRecordToolbar;
import com.bravoria.test.ft.script.impl.ScriptDefinition;
import com.bravoria.test.ft.util.Message;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The datapool-driver wizard: lists the variables of the datapool and, on Finish, adds a line
 * reading each chosen variable to the recording.
 */
public class DatapoolDriverWizard {
	private IRecordToolbar toolbar;
	private Window window;
	private boolean finished = false;

	/**
	 * Opens the wizard and returns when it is closed.
	 *
	 * @return true when the wizard was finished, false when it was cancelled or closed
	 */
	public boolean open(IRecordToolbar toolbar, java.awt.Frame parent, boolean modal) {
		this.toolbar = toolbar;
		window = (Window) ToolFrame.onEventThread(new Callable() {
			public Object call() {
				return new Window(variables());
			}
		});
		window.open(true);
		return finished;
	}

	public Window getWindow() {
		return window;
	}

	/**
	 * The variable names of the datapool given to the recording, or else of the script's datapool.
	 */
	String[] variables() {
		String ds = toolbar.getDatastore();
		String name = toolbar.getDatapoolName();
		if (name == null) {
			ScriptDefinition sd = ScriptDefinition.load(ScriptDefinition.getFile(ds, toolbar.getScriptName()));
			if (sd == null)
				return new String[0];
			name = sd.getDatapoolName();
		}
		if (name == null || name.length() == 0)
			return new String[0];
		File file = new File(name);
		if (!file.isAbsolute())
			file = new File(ds, name);
		if (!file.isFile())
			throw new RationalTestException(Message.fmt("tools.datapool.not_found", file.getPath()));
		Datapool dp = Datapool.load(file);
		String[] names = new String[dp.getVariableCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = dp.getVariableName(i);
		return names;
	}

	/**
	 * The Java line reading the variable.
	 */
	public static String code(String variable) {
		StringBuffer id = new StringBuffer();
		for (int i = 0; i < variable.length(); i++) {
			char c = variable.charAt(i);
			id.append(i == 0 ? (Character.isJavaIdentifierStart(c) ? c : '_')
					: (Character.isJavaIdentifierPart(c) ? c : '_'));
		}
		if (id.length() == 0)
			throw new RationalTestException(Message.fmt("tools.datapool.no_variable"));
		return "String " + id + " = dpString(" + ScriptCommandWizard.quote(variable) + ");";
	}

	public class Window extends ToolFrame {
		private final DefaultListModel model = new DefaultListModel();
		private final JList list = new JList(model);
		private final JTextField other = new JTextField(20);

		Window(String[] variables) {
			super(Message.fmt("tools.datapool.title", toolbar.getScriptName()), "DatapoolDriver");
			for (int i = 0; i < variables.length; i++)
				model.addElement(variables[i]);
			getContentPane().add(new JLabel(Message.fmt("tools.datapool.choose")), BorderLayout.NORTH);
			getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
			JLabel label = new JLabel(Message.fmt("tools.datapool.other"));
			getContentPane().add(buttons(new Component[] { label, other,
					button(Message.fmt("tools.finish"), action(new Runnable() {
						public void run() {
							finish(list.getSelectedValuesList(), other.getText());
						}
					})),
					button(Message.fmt("tools.cancel"), action(new Runnable() {
						public void run() {
							close();
						}
					})) }), BorderLayout.SOUTH);
		}

		/**
		 * @return the variables on offer
		 */
		public String[] getVariables() {
			String[] names = new String[model.size()];
			model.copyInto(names);
			return names;
		}

		/**
		 * Adds a line for each chosen variable and for the other names (separated by commas)
		 * and closes the wizard.
		 */
		public void finish(List chosen, String others) {
			StringBuffer code = new StringBuffer();
			for (int i = 0; i < chosen.size(); i++)
				code.append(code((String) chosen.get(i))).append('\n');
			String[] names = others.split(",");
			for (int i = 0; i < names.length; i++)
				if (names[i].trim().length() > 0)
					code.append(code(names[i].trim())).append('\n');
			if (code.length() == 0)
				throw new RationalTestException(Message.fmt("tools.datapool.no_variable"));
			toolbar.insertCode(code.toString().trim());
			finished = true;
			close();
		}
	}
}
