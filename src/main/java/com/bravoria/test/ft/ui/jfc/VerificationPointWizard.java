package com.bravoria.test.ft.ui.jfc;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.recorder.IRecordToolbar;
import com.bravoria.test.ft.recorder.TestObjectManager;
import com.bravoria.test.ft.script.impl.ScriptDefinition;
import com.bravoria.test.ft.util.Message;
import com.bravoria.test.ft.vp.impl.FtVerificationPoint;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.io.File;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The verification-point wizard: a property of one of the script's test objects and its
 * expected value. On Finish they become the baseline of a new verification point of the script
 * and, in a recording, a line performing it is added to the recording.
 */
public class VerificationPointWizard {
	private String datastore;
	private String script;
	private IRecordToolbar toolbar;
	private Window window;
	private boolean finished = false;
	private String vpName = null;
	private String testObjectName = null;

	/**
	 * Opens the wizard for the recording and returns when it is closed.
	 *
	 * @return true when the wizard was finished, false when it was cancelled or closed
	 */
	public boolean open(IRecordToolbar toolbar, TestObjectManager testObjectManager) {
		return open(toolbar.getDatastore(), toolbar.getScriptName(), toolbar);
	}

	/**
	 * Opens the wizard for the script and returns when it is closed.
	 *
	 * @param toolbar the recording to add the verifying line to, or null for none
	 * @return true when the wizard was finished, false when it was cancelled or closed
	 */
	public boolean open(String datastore, String script, IRecordToolbar toolbar) {
		this.datastore = datastore;
		this.script = script;
		this.toolbar = toolbar;
		final String[] names = testObjectNames(datastore, script);
		window = (Window) ToolFrame.onEventThread(new Callable() {
			public Object call() {
				return new Window(names);
			}
		});
		window.open(true);
		return finished;
	}

	public Window getWindow() {
		return window;
	}

	/**
	 * @return the name of the verification point made, or null
	 */
	public String getVPName() {
		return vpName;
	}

	/**
	 * @return the test object of the verification point made, or null
	 */
	public String getTestObjectName() {
		return testObjectName;
	}

	/**
	 * The test-object names of the script, none when it has no definition.
	 */
	public static String[] testObjectNames(String ds, String script) {
		ScriptDefinition sd = ScriptDefinition.load(ScriptDefinition.getFile(ds, script));
		if (sd == null)
			return new String[0];
		List names = Collections.list(sd.getTestObjectNames());
		return (String[]) names.toArray(new String[names.size()]);
	}

	/**
	 * The Java line performing the verification point.
	 */
	public static String code(String vpName) {
		return "vp(" + ScriptCommandWizard.quote(vpName) + ").performTest();";
	}

	/**
	 * Stores the baseline of a new verification point of the property of the test object and
	 * adds it to the script's definition.
	 */
	public static void storeVerificationPoint(String ds, String script, String vpName, String testObject,
			String property, String expected) {
		File defFile = ScriptDefinition.getFile(ds, script);
		ScriptDefinition sd = ScriptDefinition.load(defFile);
		if (sd == null)
			throw new RationalTestException(Message.fmt("tools.no_definition", script, defFile.getPath()));
		String[] vps = sd.getVPNames();
		for (int i = 0; i < vps.length; i++)
			if (vps[i].equalsIgnoreCase(vpName))
				throw new RationalTestException(Message.fmt("tools.vp.exists", vpName, script));
		Hashtable properties = new Hashtable();
		properties.put(property, expected);
		FtVerificationPoint.storeBaseline(ds, script, vpName, testObject, properties);
		sd.addVP(vpName);
		ScriptDefinition.store(sd, defFile);
	}

	public class Window extends ToolFrame {
		private final JTextField vpField = new JTextField(20);
		private final JComboBox testObject = new JComboBox();
		private final JTextField property = new JTextField(20);
		private final JTextField expected = new JTextField(20);

		Window(String[] names) {
			super(Message.fmt("tools.vp.title", script), toolbar != null ? "ScriptInsertVP" : "CreateVP");
			for (int i = 0; i < names.length; i++)
				testObject.addItem(names[i]);
			testObject.setEditable(true);
			JPanel fields = new JPanel(new GridLayout(4, 2, 4, 4));
			fields.add(new JLabel(Message.fmt("tools.vp.name")));
			fields.add(vpField);
			fields.add(new JLabel(Message.fmt("tools.vp.testobject")));
			fields.add(testObject);
			fields.add(new JLabel(Message.fmt("tools.vp.property")));
			fields.add(property);
			fields.add(new JLabel(Message.fmt("tools.vp.expected")));
			fields.add(expected);
			getContentPane().add(fields, BorderLayout.CENTER);
			getContentPane().add(buttons(new Component[] {
					button(Message.fmt("tools.finish"), action(new Runnable() {
						public void run() {
							Object to = testObject.getEditor().getItem();
							finish(vpField.getText(), to == null ? "" : to.toString(), property.getText(),
									expected.getText());
						}
					})),
					button(Message.fmt("tools.cancel"), action(new Runnable() {
						public void run() {
							close();
						}
					})) }), BorderLayout.SOUTH);
		}

		/**
		 * @return the test objects on offer
		 */
		public String[] getTestObjects() {
			String[] names = new String[testObject.getItemCount()];
			for (int i = 0; i < names.length; i++)
				names[i] = (String) testObject.getItemAt(i);
			return names;
		}

		/**
		 * Makes the verification point of the property of the test object and closes the wizard.
		 */
		public void finish(String name, String to, String prop, String value) {
			name = name.trim();
			to = to.trim();
			prop = prop.trim();
			if (name.length() == 0)
				throw new RationalTestException(Message.fmt("tools.vp.no_name"));
			if (to.length() == 0 || prop.length() == 0)
				throw new RationalTestException(Message.fmt("tools.vp.no_property"));
			if (!Character.isJavaIdentifierStart(name.charAt(0)))
				throw new RationalTestException(Message.fmt("tools.vp.bad_name", name));
			for (int i = 1; i < name.length(); i++)
				if (!Character.isJavaIdentifierPart(name.charAt(i)))
					throw new RationalTestException(Message.fmt("tools.vp.bad_name", name));
			storeVerificationPoint(datastore, script, name, to, prop, value);
			if (toolbar != null)
				toolbar.insertCode(code(name));
			vpName = name;
			testObjectName = to;
			finished = true;
			close();
		}
	}
}
