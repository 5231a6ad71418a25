/*
 * Undoes this view's checkout of m_file through ClearCase; cloneFromPrototype gives a fresh copy
 * bound to another path.
 */
package com.bravoria.test.ft.cm;

import com.bravoria.test.ft.services.IActionMonitor;
import com.bravoria.test.ft.util.Message;

/**
 * Cancels this view's checkout of m_file, bringing back the checked-in version.
 */
public class ActionUncheckout extends ActionBase implements IAction
{
	public void apply(IActionMonitor feedback) throws ClearCaseException
	{
		ClearCase cc = ClearCase.getInstance();
		String sPath = m_file.getPath();
		// A file not checked out here is skipped and leaves m_bComplete false, so nothing is
		// reported as done.
		if (!cc.getState(sPath).isCheckedOutSelf())
			return;
		feedback.verbose(Message.fmt("cm.actioncheckout.feedback_cancel_check_out", m_file.getName()));
		cc.uncheckout(sPath);
		m_bComplete = true;
	}

	public IAction cloneFromPrototype(String sFileName)
	{
		ActionUncheckout action = new ActionUncheckout();
		action.setFile(sFileName);
		return action;
	}
}
