package com.bravoria.test.ft.application;

/**
 * Base of the commands that work on one script. The script name is kept so that a later
 * command without a name (for example -compile after -playback) can reuse it.
 */
public class ScriptBase {
	/** The script the command works on. */
	protected String script = null;

	/** The -line value, shared by every command that opens a script at a line. */
	private static int line = 1;

	public void setScript(String script) {
		this.script = script;
	}

	public String getScript() {
		return script;
	}

	public static void setLine(int scriptLine) {
		line = scriptLine;
	}

	public static int getLine() {
		return line;
	}
}
