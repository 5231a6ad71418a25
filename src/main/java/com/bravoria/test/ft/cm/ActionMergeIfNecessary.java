package com.bravoria.test.ft.cm;

import com.bravoria.test.ft.services.IActionMonitor;
import com.bravoria.test.ft.util.Message;

/**
 * Merges the latest version into m_file when the version it is based on is no longer the latest.
 */
public class ActionMergeIfNecessary extends ActionBase implements IAction
{
	public void apply(IActionMonitor feedback) throws ClearCaseException
	{
		ClearCase cc = ClearCase.getInstance();
		String sPath = m_file.getPath();
		if (!cc.getState(sPath).isUnderCM() || cc.isLatest(sPath))
			return;
		feedback.verbose(Message.fmt("cm.feedback_merging", m_file.getName()));
		cc.merge(sPath, m_file.isDirectory(), true);
		m_bComplete = true;
	}

	public IAction cloneFromPrototype(String sFileName)
	{
		ActionMergeIfNecessary action = new ActionMergeIfNecessary();
		action.setFile(sFileName);
		return action;
	}
}
