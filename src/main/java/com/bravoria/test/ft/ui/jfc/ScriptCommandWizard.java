/*
 * Turns script-support commands into single Java lines and hands each one to the recording
 * toolbar. open keeps the toolbar, builds the Window on the event thread through
 * ToolFrame.onEventThread and blocks until the window closes. The Insert button passes the
 * selected kind index and the argument text to Window.insert, which asks code for the line. A
 * RationalTestException thrown by code for a bad argument is caught by the ToolFrame action
 * wrapper and shown in a message box.
 */
package com.bravoria.test.ft.ui.jfc;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.recorder.IRecordToolbar;
import com.bravoria.test.ft.util.Message;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.concurrent.Callable;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The script-support-command wizard: each Insert adds one command (a comment, a log entry, a
 * sleep, a script call, an application start or a timer) to the recording.
 */
public class ScriptCommandWizard {
	/**
	 * These numbers are indexes into KINDS and into the combo box items, so all three must keep
	 * the same order.
	 */
	public static final int COMMENT = 0, LOG_INFO = 1, LOG_WARNING = 2, LOG_ERROR = 3, LOG_TEST_RESULT = 4,
			SLEEP = 5, CALL_SCRIPT = 6, START_APP = 7, TIMER_START = 8, TIMER_STOP = 9;

	/**
	 * Each entry is the suffix of the message key that labels its combo box item.
	 */
	private static final String[] KINDS = { "comment", "loginfo", "logwarning", "logerror", "logtestresult",
			"sleep", "callscript", "startapp", "timerstart", "timerstop" };

	private IRecordToolbar toolbar;
	private Window window;

	/**
	 * Opens the wizard and returns when it is closed.
	 */
	public void open(IRecordToolbar toolbar) {
		// Must be set before the Window is built, because its constructor reads the script name
		// from this toolbar.
		this.toolbar = toolbar;
		window = (Window) ToolFrame.onEventThread(new Callable() {
			public Object call() {
				return new Window();
			}
		});
		window.open(true);
	}

	/**
	 * @return the open wizard window, or null
	 */
	public Window getWindow() {
		return window;
	}

	/**
	 * The Java line for a command of the kind with the argument.
	 */
	public static String code(int kind, String arg) {
		// The comment and log kinds use the argument untrimmed; only the log kinds quote it.
		switch (kind) {
		case COMMENT:
			return "// " + arg;
		case LOG_INFO:
			return "logInfo(" + quote(arg) + ");";
		case LOG_WARNING:
			return "logWarning(" + quote(arg) + ");";
		case LOG_ERROR:
			return "logError(" + quote(arg) + ");";
		case LOG_TEST_RESULT:
			return "logTestResult(" + quote(arg) + ", true);";
		case SLEEP:
			try {
				// The argument is parsed and printed back as a double, so " 2 " gives
				// "sleep(2.0);"; a negative, NaN or unparseable value falls through to the
				// exception.
				double seconds = Double.parseDouble(arg.trim());
				if (seconds >= 0)
					return "sleep(" + seconds + ");";
			} catch (NumberFormatException e) {
			}
			throw new RationalTestException(Message.fmt("tools.insertcommand.bad_seconds", arg));
		}
		// The remaining kinds need a non-blank name; any kind number above TIMER_START lands on
		// timerStop. For example, CALL_SCRIPT with " Login " gives callScript("Login");
		if (arg.trim().length() == 0)
			throw new RationalTestException(Message.fmt("tools.insertcommand.no_name"));
		String name = quote(arg.trim());
		switch (kind) {
		case CALL_SCRIPT:
			return "callScript(" + name + ");";
		case START_APP:
			return "startApp(" + name + ");";
		case TIMER_START:
			return "timerStart(" + name + ");";
		default:
			return "timerStop(" + name + ");";
		}
	}

	/**
	 * The text as a Java string literal.
	 */
	public static String quote(String text) {
		// Escapes quote and backslash with a backslash, and newline, return and tab as \n, \r and
		// \t. For example, a"b becomes "a\"b".
		StringBuffer b = new StringBuffer("\"");
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c == '\n')
				b.append("\\n");
			else if (c == '\r')
				b.append("\\r");
			else if (c == '\t')
				b.append("\\t");
			else
				b.append(c);
		}
		return b.append('"').toString();
	}

	public class Window extends ToolFrame {
		private final JComboBox kind = new JComboBox();
		private final JTextField argument = new JTextField(30);
		private final DefaultListModel inserted = new DefaultListModel();

		Window() {
			super(Message.fmt("tools.insertcommand.title", toolbar.getScriptName()), "ScriptInsert");
			for (int i = 0; i < KINDS.length; i++)
				kind.addItem(Message.fmt("tools.insertcommand." + KINDS[i]));
			JPanel fields = new JPanel(new GridLayout(2, 2, 4, 4));
			fields.add(new JLabel(Message.fmt("tools.insertcommand.command")));
			fields.add(kind);
			fields.add(new JLabel(Message.fmt("tools.insertcommand.argument")));
			fields.add(argument);
			getContentPane().add(fields, BorderLayout.NORTH);
			getContentPane().add(new JScrollPane(new JList(inserted)), BorderLayout.CENTER);
			getContentPane().add(buttons(new Component[] {
					button(Message.fmt("tools.insert"), action(new Runnable() {
						public void run() {
							insert(kind.getSelectedIndex(), argument.getText());
						}
					})),
					button(Message.fmt("tools.close"), action(new Runnable() {
						public void run() {
							close();
						}
					})) }), BorderLayout.SOUTH);
		}

		/**
		 * Adds the command to the recording.
		 */
		public void insert(int which, String arg) {
			// code runs first, so a bad argument throws before the recording or the list changes,
			// and the field is cleared only after a successful insert.
			String line = code(which, arg);
			toolbar.insertCode(line);
			inserted.addElement(line);
			argument.setText("");
		}
	}
}
