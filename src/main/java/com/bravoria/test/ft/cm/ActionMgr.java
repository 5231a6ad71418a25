package com.bravoria.test.ft.cm;

import com.bravoria.test.ft.services.IActionMonitor;
import com.bravoria.test.ft.util.FtDebug;

import java.util.LinkedList;

/**
 * Applies actions one at a time and remembers the completed ones that can be undone, so that
 * cancel can roll them back, newest first.
 */
public class ActionMgr
{
	private static FtDebug debug = new FtDebug("cm");

	private LinkedList<IAction> m_applied = new LinkedList<IAction>();
	private boolean m_bKeepGoing = false;

	/**
	 * When false (the default), an action is skipped once the error buffer passed in already
	 * holds an error, so one failure stops the rest of a list. When true, every action runs.
	 */
	public void setKeepGoing(boolean bKeepGoing)
	{
		m_bKeepGoing = bKeepGoing;
	}

	/**
	 * Applies the action. A failure is appended to sbErrors, one message per line, and not
	 * thrown.
	 * @exception RationalCMInterruptedException if the thread was interrupted
	 */
	public void apply(IAction action, IActionMonitor feedback, StringBuffer sbErrors)
	{
		if (Thread.interrupted())
			throw new RationalCMInterruptedException();
		if (!m_bKeepGoing && sbErrors.length() > 0)
			return;
		try {
			action.apply(feedback);
			if (action.undoable())
				m_applied.addFirst(action);
		}
		catch (RationalCMInterruptedException e) {
			throw e;
		}
		catch (ClearCaseException e) {
			if (FtDebug.DEBUG)
				debug.debug("action failed: " + e);
			if (sbErrors.length() > 0)
				sbErrors.append("\n");
			sbErrors.append(e.toString());
		}
	}

	/**
	 * Undoes the completed cancelable actions, newest first, then forgets them all.
	 */
	public void cancel(IActionMonitor feedback) throws ClearCaseException
	{
		StringBuffer sbErrors = new StringBuffer();
		for (IAction action : m_applied) {
			if (!action.cancelable())
				continue;
			try {
				action.undo(feedback);
			}
			catch (ClearCaseException e) {
				if (sbErrors.length() > 0)
					sbErrors.append("\n");
				sbErrors.append(e.toString());
			}
		}
		m_applied.clear();
		if (sbErrors.length() > 0)
			throw new ClearCaseException(sbErrors.toString());
	}

	/**
	 * Forgets the completed actions; they can no longer be cancelled.
	 */
	public void clear()
	{
		m_applied.clear();
	}
}
