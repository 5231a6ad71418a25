package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.recorder.IRecordToolbar;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;
import com.bravoria.test.ft.util.OptionManager;
import com.ibm.rational.test.ft.extensions.IPseudoRecorder;
import com.ibm.rational.test.ft.extensions.IPseudoRecorderParams;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The recorder behind the insert wizards. Between start and stop the wizards add script lines
 * through the record toolbar; stop writes them into the script so that the first of them
 * becomes line getInsertBefore(), indented like the line above. cancel drops them.
 */
public class PseudoRecorder implements IPseudoRecorder {
	private static FtDebug debug = new FtDebug("recorder");

	private IPseudoRecorderParams params = null;
	private final List code = new ArrayList();

	private final IRecordToolbar toolbar = new IRecordToolbar() {
		public String getScriptName() {
			return params.getScriptName();
		}

		public String getDatastore() {
			return PseudoRecorder.this.getDatastore();
		}

		public String getDatapoolName() {
			return params.getDatapoolName();
		}

		public void insertCode(String text) {
			synchronized (code) {
				code.addAll(Arrays.asList(text.split("\r?\n")));
			}
		}

		public String[] getCode() {
			synchronized (code) {
				return (String[]) code.toArray(new String[code.size()]);
			}
		}
	};

	public void initParams(IPseudoRecorderParams ivsParams) {
		this.params = ivsParams;
	}

	public IRecordToolbar getRecordToolbar() {
		return toolbar;
	}

	public void start() {
		if (FtDebug.DEBUG)
			debug.verbose("PseudoRecorder start: " + params.getScriptName() + " before line " + params.getInsertBefore());
		synchronized (code) {
			code.clear();
		}
	}

	public void cancel() {
		if (FtDebug.DEBUG)
			debug.verbose("PseudoRecorder cancel");
		synchronized (code) {
			code.clear();
		}
	}

	/**
	 * Writes the lines added since start into the script.
	 */
	public void stop() {
		String[] lines = toolbar.getCode();
		cancel();
		if (lines.length == 0)
			return;
		File file = getScriptFile();
		if (!file.isFile())
			throw new RationalTestException(Message.fmt("pseudorecorder.no_script", file.getPath()));
		try {
			String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			String eol = text.indexOf("\r\n") >= 0 ? "\r\n" : "\n";
			List script = new ArrayList(Arrays.asList(text.split("\r?\n", -1)));
			// A final line end leaves an empty last element: it is not a line of the script.
			boolean endsWithEol = text.endsWith("\n");
			if (endsWithEol)
				script.remove(script.size() - 1);
			int at = params.getInsertBefore() - 1;
			if (at < 0 || at > script.size())
				throw new RationalTestException(Message.fmt("pseudorecorder.bad_line",
						Integer.toString(params.getInsertBefore()), file.getPath()));
			String indent = indentAt(script, at);
			for (int i = 0; i < lines.length; i++)
				script.add(at + i, lines[i].length() == 0 ? "" : indent + lines[i]);
			StringBuffer out = new StringBuffer();
			for (int i = 0; i < script.size(); i++) {
				out.append((String) script.get(i));
				if (i < script.size() - 1 || endsWithEol)
					out.append(eol);
			}
			Files.write(file.toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
			if (FtDebug.DEBUG)
				debug.debug("PseudoRecorder wrote " + lines.length + " lines into " + file);
		} catch (IOException e) {
			throw new RationalTestException(Message.fmt("pseudorecorder.write_failed", file.getPath(), e.getMessage()));
		}
	}

	/**
	 * The indentation of the nearest non-blank line above the insertion point, one level deeper
	 * when that line opens a block.
	 */
	private static String indentAt(List script, int at) {
		for (int i = at - 1; i >= 0; i--) {
			String line = (String) script.get(i);
			if (line.trim().length() == 0)
				continue;
			int n = 0;
			while (n < line.length() && Character.isWhitespace(line.charAt(n)))
				n++;
			String indent = line.substring(0, n);
			return line.trim().endsWith("{") ? indent + "\t" : indent;
		}
		return "";
	}

	private String getDatastore() {
		String ds = params.getProjectName();
		if (ds == null)
			ds = OptionManager.getString("rt.datastore");
		return ds;
	}

	/**
	 * The script's Java file: the name itself when it is a file, otherwise the script's file in
	 * the datastore.
	 */
	File getScriptFile() {
		String script = params.getScriptName();
		File file = new File(script);
		if (file.isFile())
			return file;
		if (script.endsWith(".java"))
			script = script.substring(0, script.length() - 5);
		return new File(getDatastore(), script.replace('.', File.separatorChar) + ".java");
	}
}
