package com.ibm.rational.test.ft.tools.interfaces;

import com.bravoria.test.ft.enabler.EnablerTool;
import com.bravoria.test.ft.ui.jfc.DatapoolDriverWizard;
import com.bravoria.test.ft.ui.jfc.Display;
import com.bravoria.test.ft.ui.jfc.ScriptCommandWizard;
import com.bravoria.test.ft.ui.jfc.VerificationPointWizard;

/**
 * Hands out the tool windows and wizards.
 */
public class FtTools {
	public static final FtTools INSTANCE = new FtTools();

	private EnablerTool enabler = null;
	private final Display display = new Display();

	private FtTools() {
	}

	/**
	 * @return the enabler tool, made on first use
	 */
	public synchronized EnablerTool getEnabler() {
		if (enabler == null)
			enabler = new EnablerTool();
		return enabler;
	}

	/**
	 * @return the inspector and highlight tools
	 */
	public Display getDisplay() {
		return display;
	}

	/**
	 * @return a new datapool-driver wizard
	 */
	public DatapoolDriverWizard getDataPoolDriver() {
		return new DatapoolDriverWizard();
	}

	/**
	 * @return a new script-command wizard
	 */
	public ScriptCommandWizard getScriptInsert() {
		return new ScriptCommandWizard();
	}

	/**
	 * @return a new verification-point wizard
	 */
	public VerificationPointWizard getScriptInsertVP() {
		return new VerificationPointWizard();
	}
}
