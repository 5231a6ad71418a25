package com.bravoria.test.ft.cm;

import com.bravoria.test.ft.services.IActionMonitor;
import com.bravoria.test.ft.util.Message;

/**
 * Removes m_file. A file outside ClearCase is just deleted. For an element, how 1 removes it
 * fully (check in our checkout, restore a hijack, delete, rmname); how 3 only deletes the local
 * copy, leaving the checked-out element marked for a later rmname; any other how runs rmname and
 * deletes the file.
 */
public class ActionRemove extends AbstractActionAddRemove implements IAction
{
	private int m_nHow;

	public ActionRemove(int nHow)
	{
		m_nHow = nHow;
	}

	public void apply(IActionMonitor feedback) throws ClearCaseException
	{
		String sPath = m_file.getPath();
		feedback.verbose(Message.fmt("wsw.feedback_removing_file", m_file.getName()));
		if (!ClearCase.getInstance().getState(sPath).isUnderCM())
			m_file.delete();
		else if (m_nHow == 1)
			removeInternal(sPath);
		else if (m_nHow == 3)
			m_file.delete();
		else {
			removeFromClearCase(feedback);
			m_file.delete();
		}
		m_bComplete = true;
	}

	public IAction cloneFromPrototype(String sFileName)
	{
		ActionRemove action = new ActionRemove(m_nHow);
		action.setFile(sFileName);
		return action;
	}
}
