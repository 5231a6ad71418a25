package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.cm.CMScriptTransaction;
import com.bravoria.test.ft.cm.ClearCaseException;
import com.bravoria.test.ft.script.impl.ScriptDefinition;
import com.bravoria.test.ft.util.Message;

import java.io.File;

/**
 * The -addscripttocc and -checkout commands on one script: "addscripttocc" puts the script's files
 * under ClearCase and keeps them checked out; "checkout" checks them out. Reserved or not as set.
 */
public class ScriptCMCmdLine implements ICmdLineObject
{
	private static final String ADD_SCRIPT_TO_CC = "addscripttocc";

	private String datastore;
	private String script;
	private String action;
	private boolean reserved = false;

	public ScriptCMCmdLine(String datastore, String script, String action)
	{
		this.datastore = datastore;
		this.script = script;
		this.action = action;
	}

	public void setReserved(boolean reserved)
	{
		this.reserved = reserved;
	}

	public void run() throws RationalTestException
	{
		DatastoreCMCmdLine.checkInView(datastore);
		File defFile = ScriptDefinition.getFile(datastore, script);
		if (!defFile.exists())
			throw new CommandLineProcessingException(Message.fmt("cm.cmdline.no_script", script));
		CMScriptTransaction cm = new CMScriptTransaction(ScriptDefinition.load(defFile));
		try {
			if (ADD_SCRIPT_TO_CC.equalsIgnoreCase(action))
				cm.addToClearCase("", true, reserved);
			else {
				// Files this view already has checked out are skipped; say so.
				if (cm.isCheckedOutSelf())
					System.out.println(Message.fmt("cm.cmdline.already_checked_out", script));
				cm.checkOut("", true, reserved, true);
			}
		}
		catch (ClearCaseException e) {
			throw new CommandLineProcessingException(e.toString());
		}
	}

	public String toString()
	{
		return "ScriptCMCmdLine - script[" + script + "] action[" + action + "] reserved[" + reserved + "]";
	}
}
