package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.ui.jfc.ToolFrame;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;

/**
 * The verification-point comparator: the expected and the actual file side by side, with the
 * lines that differ marked. With a baseline, the actual file can replace it.
 */
public class CompareFiles implements ICmdLineObject {
	private static final Color MARK = new Color(255, 200, 200);
	private FtDebug debug = new FtDebug("tools");

	private String datastore;
	private String baseline;
	private String expected;
	private String actual;
	private boolean wait;

	/**
	 * @param datastore the datastore the file names are relative to
	 * @param baseline the baseline file of the verification point, or null
	 * @param expected the expected file; null compares the baseline
	 * @param actual the actual file
	 * @param wait true to return only after the window is closed
	 */
	public CompareFiles(String datastore, String baseline, String expected, String actual, boolean wait) {
		this.datastore = datastore;
		this.baseline = baseline;
		this.expected = expected;
		this.actual = actual;
		this.wait = wait;
	}

	public void run() throws RationalTestException {
		if (FtDebug.DEBUG)
			debug.verbose("CompareFiles: baseline=" + baseline + " expected=" + expected + " actual=" + actual);
		if (actual == null || (expected == null && baseline == null))
			throw new RationalTestException(Message.fmt("tools.compare.no_files"));
		final File expectedFile = DisplayFile.resolve(datastore, null, expected != null ? expected : baseline);
		final File actualFile = DisplayFile.resolve(datastore, null, actual);
		final File baselineFile = baseline == null ? null : new File(new File(baseline).isAbsolute() || datastore == null
				? baseline : new File(datastore, baseline).getPath());
		Comparator window = (Comparator) ToolFrame.onEventThread(new Callable() {
			public Object call() {
				return new Comparator(expectedFile, actualFile, baselineFile);
			}
		});
		window.open(wait);
	}

	/**
	 * Marks the lines of a and b that are not in their longest common subsequence.
	 *
	 * @return the marks of a's lines and of b's lines
	 */
	public static boolean[][] differingLines(String[] a, String[] b) {
		int[][] lcs = new int[a.length + 1][b.length + 1];
		for (int i = a.length - 1; i >= 0; i--)
			for (int j = b.length - 1; j >= 0; j--)
				lcs[i][j] = a[i].equals(b[j]) ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
		boolean[] ma = new boolean[a.length];
		boolean[] mb = new boolean[b.length];
		int i = 0, j = 0;
		while (i < a.length || j < b.length) {
			if (i < a.length && j < b.length && a[i].equals(b[j])) {
				i++;
				j++;
			} else if (j >= b.length || (i < a.length && lcs[i + 1][j] >= lcs[i][j + 1])) {
				ma[i++] = true;
			} else {
				mb[j++] = true;
			}
		}
		return new boolean[][] { ma, mb };
	}

	public String toString() {
		return "CompareFiles - expected[" + expected + "] actual[" + actual + "]";
	}

	/**
	 * The window; it is registered under the actual file name as given.
	 */
	public class Comparator extends ToolFrame {
		private final JTextArea left;
		private final JTextArea right;
		private final int differences;
		private final File actualFile;
		private final File baselineFile;

		Comparator(File expectedFile, File actualFile, File baselineFile) {
			super(Message.fmt("tools.compare.title", expectedFile.getName(), actualFile.getName()), actual);
			this.actualFile = actualFile;
			this.baselineFile = baselineFile;
			String[] a = DisplayFile.read(expectedFile).split("\r?\n");
			String[] b = DisplayFile.read(actualFile).split("\r?\n");
			boolean[][] marks = differingLines(a, b);
			left = area(a, marks[0]);
			right = area(b, marks[1]);
			int n = 0;
			for (int k = 0; k < 2; k++)
				for (int i = 0; i < marks[k].length; i++)
					if (marks[k][i])
						n++;
			differences = n;
			JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(left), new JScrollPane(right));
			split.setResizeWeight(0.5);
			getContentPane().add(new JLabel(Message.fmt("tools.compare.header", expectedFile.getPath(),
					actualFile.getPath(), Integer.toString(n))), BorderLayout.NORTH);
			getContentPane().add(split, BorderLayout.CENTER);
			Component close = button(Message.fmt("tools.close"), action(new Runnable() {
				public void run() {
					close();
				}
			}));
			getContentPane().add(buttons(baselineFile == null ? new Component[] { close } : new Component[] {
					button(Message.fmt("tools.compare.replace_baseline"), action(new Runnable() {
						public void run() {
							replaceBaseline();
						}
					})), close }), BorderLayout.SOUTH);
		}

		private JTextArea area(String[] lines, boolean[] marks) {
			StringBuffer text = new StringBuffer();
			for (int i = 0; i < lines.length; i++)
				text.append(lines[i]).append('\n');
			JTextArea area = new JTextArea(text.toString(), 25, 50);
			area.setEditable(false);
			area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
			DefaultHighlighter.DefaultHighlightPainter painter = new DefaultHighlighter.DefaultHighlightPainter(MARK);
			try {
				for (int i = 0; i < marks.length; i++)
					if (marks[i])
						area.getHighlighter().addHighlight(area.getLineStartOffset(i), area.getLineEndOffset(i), painter);
			} catch (BadLocationException e) {
				// lines and text agree, so every offset exists
			}
			return area;
		}

		/**
		 * @return the number of marked lines on both sides
		 */
		public int getDifferences() {
			return differences;
		}

		/**
		 * @return the marked lines of the left (expected, 0) or right (actual, 1) side
		 */
		public int getMarkedLines(int side) {
			return (side == 0 ? left : right).getHighlighter().getHighlights().length;
		}

		/**
		 * Copies the actual file over the baseline.
		 */
		public void replaceBaseline() {
			try {
				Files.copy(actualFile.toPath(), baselineFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				throw new RationalTestException(Message.fmt("tools.display.write_failed", baselineFile.getPath(),
						e.getMessage()));
			}
		}
	}
}
