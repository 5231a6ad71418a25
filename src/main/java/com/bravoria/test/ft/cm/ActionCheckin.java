package com.bravoria.test.ft.cm;

import com.bravoria.test.ft.services.IActionMonitor;
import com.bravoria.test.ft.util.Message;

/**
 * Checks in m_file when this view has it checked out. A file not yet under ClearCase is added,
 * which checks it in as its first version.
 */
public class ActionCheckin extends AbstractActionAddRemove implements IAction
{
	private String m_sComment;

	public ActionCheckin(String sComment)
	{
		m_sComment = sComment;
	}

	public void apply(IActionMonitor feedback) throws ClearCaseException
	{
		ClearCase cc = ClearCase.getInstance();
		String sPath = m_file.getPath();
		ClearCaseState state = cc.getState(sPath);
		if (!state.isUnderCM()) {
			feedback.verbose(Message.fmt("wsw.feedback_adding_file", m_file.getName()));
			addToClearCase(m_file, m_sComment, false);
		}
		else if (state.isCheckedOutSelf()) {
			feedback.verbose(Message.fmt("cm.feedback_checking_in", m_file.getName()));
			cc.checkin(sPath, m_sComment);
		}
		else
			return;
		m_bComplete = true;
	}

	public IAction cloneFromPrototype(String sFileName)
	{
		ActionCheckin action = new ActionCheckin(m_sComment);
		action.setFile(sFileName);
		return action;
	}
}
