package com.bravoria.test.ft.cm;

import com.bravoria.test.ft.services.IActionMonitor;
import com.bravoria.test.ft.util.Message;

/**
 * Checks in m_file if this view has it checked out, unless the state to return to (when given)
 * is itself checked out.
 */
public class ActionCheckinIfNecessary extends ActionBase implements IAction
{
	private String m_sComment;
	private ClearCaseState m_toState;

	public ActionCheckinIfNecessary(String sComment)
	{
		this(sComment, null);
	}

	public ActionCheckinIfNecessary(String sComment, ClearCaseState toState)
	{
		m_sComment = sComment;
		m_toState = toState;
	}

	public void apply(IActionMonitor feedback) throws ClearCaseException
	{
		ClearCase cc = ClearCase.getInstance();
		String sPath = m_file.getPath();
		if (!cc.getState(sPath).isCheckedOutSelf())
			return;
		if (m_toState != null && m_toState.isCheckedOutSelf())
			return;
		feedback.verbose(Message.fmt("cm.feedback_checking_in", m_file.getName()));
		cc.checkin(sPath, m_sComment);
		m_bComplete = true;
	}

	public IAction cloneFromPrototype(String sFileName)
	{
		ActionCheckinIfNecessary action = new ActionCheckinIfNecessary(m_sComment, m_toState);
		action.setFile(sFileName);
		return action;
	}
}
