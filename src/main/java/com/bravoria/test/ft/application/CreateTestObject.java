package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.object.map.MappedTestObject;
import com.bravoria.test.ft.object.map.ObjectMap;
import com.bravoria.test.ft.script.impl.ScriptDefinition;
import com.bravoria.test.ft.ui.jfc.ToolFrame;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;
import com.bravoria.test.ft.util.OptionManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The test-object wizard: a test object described by its domain, class and recognition
 * properties is added to the script's object map and, under its name, to the script's
 * definition, and the script's helper is made again. A script without a map gets its private
 * map.
 */
public class CreateTestObject extends ScriptBase implements ICmdLineObject {
	public static final String[] DOMAINS = { "Java", "Html", "Win", "Net" };
	private static final int WEIGHT = 100;
	private FtDebug debug = new FtDebug("tools");
	private int startLine;
	private boolean isNotModel;
	private String datastore;
	private Window window;
	private String testObjectName = null;

	/**
	 * @param script the script
	 * @param startLine the script line the test object is for, -1 for none
	 * @param isNotModel false for a simplified script
	 */
	public CreateTestObject(String script, int startLine, boolean isNotModel) {
		setScript(script);
		this.startLine = startLine;
		this.isNotModel = isNotModel;
	}

	public void run() throws RationalTestException {
		if (FtDebug.DEBUG)
			debug.verbose("CreateTestObject: " + script + " line " + startLine);
		datastore = OptionManager.getString("rt.datastore");
		if (ScriptDefinition.load(ScriptDefinition.getFile(datastore, script)) == null)
			throw new RationalTestException(Message.fmt("tools.no_definition", script,
					ScriptDefinition.getFile(datastore, script).getPath()));
		window = (Window) ToolFrame.onEventThread(new Callable() {
			public Object call() {
				return new Window();
			}
		});
		window.open(true);
	}

	public Window getWindow() {
		return window;
	}

	/**
	 * @return the name of the test object added, or null when the wizard was cancelled
	 */
	public String getTestObjectName() {
		return testObjectName;
	}

	/**
	 * Adds the test object to the script's map and definition.
	 *
	 * @param properties recognition properties, one "name=value" a line
	 * @return the map id of the new test object
	 */
	public String addTestObject(String name, String domain, String className, String properties) {
		name = name.trim();
		className = className.trim();
		if (name.length() == 0 || !Character.isJavaIdentifierStart(name.charAt(0)))
			throw new RationalTestException(Message.fmt("tools.testobject.bad_name", name));
		for (int i = 1; i < name.length(); i++)
			if (!Character.isJavaIdentifierPart(name.charAt(i)))
				throw new RationalTestException(Message.fmt("tools.testobject.bad_name", name));
		if (className.length() == 0)
			throw new RationalTestException(Message.fmt("tools.testobject.no_class"));
		File defFile = ScriptDefinition.getFile(datastore, script);
		ScriptDefinition sd = ScriptDefinition.load(defFile);
		if (sd.getMapId(name) != null)
			throw new RationalTestException(Message.fmt("tools.testobject.exists", name, script));
		if (sd.getMapName() == null || sd.getMapName().length() == 0)
			sd.setMapName("resources/" + script.replace('.', '/') + ".rftmap");
		File mapFile = new File(datastore, sd.getMapName());
		ObjectMap map = mapFile.isFile() ? ObjectMap.load(mapFile) : new ObjectMap();

		MappedTestObject mto = new MappedTestObject();
		mto.setDomainName(domain);
		mto.setClassName(className);
		mto.setTestObjectClassName("GuiTestObject");
		mto.setDescriptiveName(name);
		String[] lines = properties.split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			int eq = lines[i].indexOf('=');
			if (lines[i].trim().length() == 0)
				continue;
			if (eq <= 0)
				throw new RationalTestException(Message.fmt("tools.testobject.bad_property", lines[i]));
			mto.setProperty(lines[i].substring(0, eq).trim(), lines[i].substring(eq + 1).trim(), WEIGHT);
		}
		String id = map.addElement(mto, true);
		ObjectMap.store(map, mapFile);
		sd.setMapId(name, id);
		ScriptDefinition.store(sd, defFile);
		// the helper gives the script a method for the new test object
		new ScriptHelper(script).run();
		testObjectName = name;
		return id;
	}

	public String toString() {
		return "CreateTestObject - script[" + script + "]";
	}

	/**
	 * The wizard window, registered as "CreateTestObject".
	 */
	public class Window extends ToolFrame {
		private final JTextField name = new JTextField(20);
		private final JComboBox domain = new JComboBox(DOMAINS);
		private final JTextField className = new JTextField(20);
		private final JTextArea properties = new JTextArea(6, 30);

		Window() {
			super(Message.fmt("tools.testobject.title", script), "CreateTestObject");
			JPanel fields = new JPanel(new GridLayout(3, 2, 4, 4));
			fields.add(new JLabel(Message.fmt("tools.testobject.name")));
			fields.add(name);
			fields.add(new JLabel(Message.fmt("tools.testobject.domain")));
			fields.add(domain);
			fields.add(new JLabel(Message.fmt("tools.testobject.class")));
			fields.add(className);
			getContentPane().add(fields, BorderLayout.NORTH);
			JPanel props = new JPanel(new BorderLayout());
			props.add(new JLabel(Message.fmt("tools.testobject.properties")), BorderLayout.NORTH);
			props.add(new JScrollPane(properties), BorderLayout.CENTER);
			getContentPane().add(props, BorderLayout.CENTER);
			getContentPane().add(buttons(new Component[] {
					button(Message.fmt("tools.finish"), action(new Runnable() {
						public void run() {
							finish(name.getText(), (String) domain.getSelectedItem(), className.getText(),
									properties.getText());
						}
					})),
					button(Message.fmt("tools.cancel"), action(new Runnable() {
						public void run() {
							close();
						}
					})) }), BorderLayout.SOUTH);
		}

		/**
		 * Adds the test object and closes the wizard.
		 */
		public void finish(String toName, String toDomain, String toClass, String toProperties) {
			addTestObject(toName, toDomain, toClass, toProperties);
			close();
		}
	}
}
