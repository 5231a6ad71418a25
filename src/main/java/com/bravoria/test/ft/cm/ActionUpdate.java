/*
 * Runs a ClearCase update on m_file when it is an element and marks the action complete; paths
 * outside ClearCase are skipped.
 */
package com.bravoria.test.ft.cm;

import com.bravoria.test.ft.services.IActionMonitor;
import com.bravoria.test.ft.util.Message;

/**
 * Updates m_file (a file or a whole folder) from the view's selected versions.
 */
public class ActionUpdate extends ActionBase implements IAction
{
	public void apply(IActionMonitor feedback) throws ClearCaseException
	{
		ClearCase cc = ClearCase.getInstance();
		String sPath = m_file.getPath();
		if (!cc.getState(sPath).isUnderCM())
			return;
		feedback.verbose(Message.fmt("cm.feedback_updating", m_file.getName()));
		// ClearCase empties the StateCache even when this throws, so later getState calls see
		// fresh states.
		cc.update(sPath);
		m_bComplete = true;
	}

	public IAction cloneFromPrototype(String sFileName)
	{
		ActionUpdate action = new ActionUpdate();
		action.setFile(sFileName);
		return action;
	}
}
