package com.bravoria.test.ft.cm;

import com.bravoria.test.ft.services.IActionMonitor;
import com.bravoria.test.ft.util.Message;

/**
 * Follows an uncheckout that does not keep files: deletes m_file when it is a view-private file,
 * one that never came under ClearCase.
 */
public class ActionUncheckoutCleanup extends ActionBase implements IAction
{
	public void apply(IActionMonitor feedback) throws ClearCaseException
	{
		if (!m_file.isFile())
			return;
		ClearCaseState state = ClearCase.getInstance().getState(m_file.getPath());
		if (!state.isInView() || state.isUnderCM())
			return;
		feedback.verbose(Message.fmt("wsw.feedback_removing_file", m_file.getName()));
		m_file.delete();
		m_bComplete = true;
	}

	public IAction cloneFromPrototype(String sFileName)
	{
		ActionUncheckoutCleanup action = new ActionUncheckoutCleanup();
		action.setFile(sFileName);
		return action;
	}
}
