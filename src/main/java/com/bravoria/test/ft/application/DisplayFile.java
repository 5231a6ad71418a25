package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.ui.jfc.ToolFrame;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;
import com.bravoria.test.ft.vp.impl.FtVerificationPoint;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows a datastore file (a verification-point baseline, an object map or a datapool) as text;
 * with edit, the text can be changed and saved back to the file.
 */
public class DisplayFile implements ICmdLineObject {
	private FtDebug debug = new FtDebug("tools");

	private String datastore;
	private String filename;
	private boolean edit;
	private String mapfiles;
	private String script;
	private boolean wait;

	/**
	 * @param datastore the datastore the file name is relative to
	 * @param filename the file to show
	 * @param edit true to let the file be edited and saved
	 * @param mapfiles the maps of the script, shown in the title
	 * @param script the script the file belongs to, shown in the title
	 * @param wait true to return only after the window is closed
	 */
	public DisplayFile(String datastore, String filename, boolean edit, String mapfiles, String script, boolean wait) {
		this.datastore = datastore;
		this.filename = filename;
		this.edit = edit;
		this.mapfiles = mapfiles;
		this.script = script;
		this.wait = wait;
	}

	public void run() throws RationalTestException {
		if (FtDebug.DEBUG)
			debug.verbose("DisplayFile: " + filename + " edit=" + edit);
		final File file = resolve(datastore, script, filename);
		final String text = read(file);
		Viewer viewer = (Viewer) ToolFrame.onEventThread(new Callable() {
			public Object call() {
				return new Viewer(file, text);
			}
		});
		viewer.open(wait);
	}

	/**
	 * The file: the name itself when absolute, otherwise relative to the datastore or, for a
	 * script, to the folder of the script's verification points.
	 */
	static File resolve(String datastore, String script, String name) {
		File file = new File(name);
		if (!file.isAbsolute() && datastore != null)
			file = new File(datastore, name);
		if (!file.isFile() && !new File(name).isAbsolute() && script != null)
			file = new File(FtVerificationPoint.getBaselineFile(datastore, script, name).getParentFile(), name);
		if (!file.isFile())
			throw new RationalTestException(Message.fmt("tools.display.not_found", file.getPath()));
		return file;
	}

	static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RationalTestException(Message.fmt("tools.display.read_failed", file.getPath(), e.getMessage()));
		}
	}

	public String toString() {
		return "DisplayFile - file[" + filename + "] edit[" + edit + "]";
	}

	/**
	 * The window; it is registered under the file name as given.
	 */
	public class Viewer extends ToolFrame {
		private final File file;
		private final JTextArea area;

		Viewer(File file, String text) {
			super(Message.fmt(edit ? "tools.display.edit_title" : "tools.display.title", file.getName(),
					script != null ? script : (mapfiles != null ? mapfiles : "")), filename);
			this.file = file;
			area = new JTextArea(text, 25, 80);
			area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
			area.setEditable(edit);
			area.setCaretPosition(0);
			getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);
			if (edit) {
				getDisplayStatus().setSaver(new Runnable() {
					public void run() {
						save();
					}
				});
				getContentPane().add(buttons(new Component[] {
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
			}
		}

		public JTextArea getTextArea() {
			return area;
		}

		/**
		 * Writes the text back to the file.
		 */
		public void save() {
			try {
				Files.write(file.toPath(), area.getText().getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new RationalTestException(Message.fmt("tools.display.write_failed", file.getPath(), e.getMessage()));
			}
		}
	}
}
