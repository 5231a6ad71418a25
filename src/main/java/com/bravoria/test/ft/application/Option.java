package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.OptionManager;

/**
 * The option commands of the command line: <code>-name value</code> sets an option for the
 * commands after it, <code>-reset name</code> and <code>-resetall</code> put options back to
 * their defaults.
 */
public class Option implements ICmdLineObject {
	private static FtDebug debug = new FtDebug("rational_ft");

	private String name = null;
	private String value = null;
	private boolean reset = false;

	/**
	 * An option command that resets; {@link #reset(String)} or {@link #resetAll()} say which.
	 */
	public Option() {
	}

	/**
	 * An option command that sets <code>name</code> to <code>value</code>.
	 */
	public Option(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * Makes this command reset the named option to its default.
	 */
	public void reset(String name) {
		this.name = name;
		this.reset = true;
	}

	/**
	 * Makes this command reset every option to its default.
	 */
	public void resetAll() {
		this.name = null;
		this.reset = true;
	}

	public void run() throws RationalTestException {
		if (FtDebug.DEBUG) {
			debug.verbose("Option: " + this);
		}
		if (!reset) {
			OptionManager.set(name, value);
		} else if (name != null) {
			OptionManager.reset(name);
		} else {
			OptionManager.resetAll();
		}
	}

	public String toString() {
		return reset ? "Option - reset[" + (name == null ? "all" : name) + "]"
				: "Option - name[" + name + "] value[" + value + "]";
	}
}
