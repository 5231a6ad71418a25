package com.bravoria.test.ft.ui.jfc;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import com.bravoria.test.ft.util.OptionManager;

import javax.swing.JOptionPane;

/**
 * A message box of some lines. Without a display, or with the option rt.interactive false, the
 * lines go to the error stream and a question is answered no.
 */
public class MessageDialog {
	/** Buttons: OK only. */
	public static final int OK = 1;
	/** Buttons: Yes and No. */
	public static final int YES_NO = 3;

	/** Icons. */
	public static final int ERROR = 1;
	public static final int WARNING = 2;
	public static final int INFORMATION = 3;
	public static final int QUESTION = 4;

	/**
	 * @return false when the option rt.interactive is false
	 */
	private static boolean interactive() {
		try {
			return OptionManager.getBoolean("rt.interactive");
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * Shows the lines and waits for an answer.
	 *
	 * @param parent the window to centre on, or null
	 * @param lines the message, one line each
	 * @param title the title of the box
	 * @param buttons OK or YES_NO
	 * @param icon ERROR, WARNING, INFORMATION or QUESTION
	 * @return true for OK or Yes
	 */
	public static boolean show(Component parent, String[] lines, String title, int buttons, int icon,
			Object unused, boolean unused2) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; lines != null && i < lines.length; i++) {
			if (i > 0)
				text.append('\n');
			text.append(lines[i]);
		}
		if (GraphicsEnvironment.isHeadless() || !interactive()) {
			System.err.println((title != null ? title + ": " : "") + text);
			return buttons != YES_NO;
		}
		int type = icon == ERROR ? JOptionPane.ERROR_MESSAGE
				: icon == WARNING ? JOptionPane.WARNING_MESSAGE
				: icon == QUESTION ? JOptionPane.QUESTION_MESSAGE
				: JOptionPane.INFORMATION_MESSAGE;
		if (buttons == YES_NO)
			return JOptionPane.showConfirmDialog(parent, text.toString(), title,
					JOptionPane.YES_NO_OPTION, type) == JOptionPane.YES_OPTION;
		JOptionPane.showMessageDialog(parent, text.toString(), title, type);
		return true;
	}
}
