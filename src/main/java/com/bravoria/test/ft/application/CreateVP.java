package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.ui.jfc.VerificationPointWizard;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.OptionManager;
import com.ibm.rational.test.ft.tools.interfaces.FtTools;

/**
 * Runs the verification-point wizard for a script: the new verification point's baseline is
 * stored and it is added to the script's definition. The caller writes the script line that
 * uses it, from the names this command returns.
 */
public class CreateVP extends ScriptBase implements ICmdLineObject {
	private FtDebug debug = new FtDebug("tools");
	private int startLine;
	private boolean isNotModel;
	private String vpName = null;
	private String testObjectName = null;

	/**
	 * @param script the script
	 * @param startLine the script line the verification point is for, -1 for none
	 * @param isNotModel false for a simplified script
	 */
	public CreateVP(String script, int startLine, boolean isNotModel) {
		setScript(script);
		this.startLine = startLine;
		this.isNotModel = isNotModel;
	}

	public void run() throws RationalTestException {
		if (FtDebug.DEBUG)
			debug.verbose("CreateVP: " + script + " line " + startLine);
		VerificationPointWizard wizard = FtTools.INSTANCE.getScriptInsertVP();
		if (wizard.open(OptionManager.getString("rt.datastore"), script, null)) {
			vpName = wizard.getVPName();
			testObjectName = wizard.getTestObjectName();
		}
	}

	/**
	 * @return the name of the verification point made, or null when the wizard was cancelled
	 */
	public String getVPName() {
		return vpName;
	}

	/**
	 * @return the test object the verification point is on, or null
	 */
	public String getTestObjectName() {
		return testObjectName;
	}

	public String toString() {
		return "CreateVP - script[" + script + "]";
	}
}
