package com.bravoria.test.ft.cm;

import com.bravoria.test.ft.services.IActionMonitor;
import com.bravoria.test.ft.util.Message;

import java.io.IOException;

/**
 * Puts m_file under ClearCase; undo removes the element again while keeping the local content.
 */
public class ActionAddToClearCase extends AbstractActionAddRemove implements
		IAction {

	private String m_sComment;
	
	/**
	 * @return boolean
	 */
	@Override
	public boolean undoable() {
		return true;
	}

	/**
	 * @return boolean
	 */
	@Override
	public boolean cancelable() {
		return true;
	}

	/**
	 * @param sComment String
	 */
	public ActionAddToClearCase(String sComment) {
		m_sComment = sComment;
	}

	/**
	 * @param action ActionAddToClearCase
	 */
	public ActionAddToClearCase(ActionAddToClearCase action) {
		// Copies only the comment; cloneFromPrototype sets the file separately.
		m_sComment = action.m_sComment;
	}

	/**
	 * @param feedback IActionMonitor
	 */
	@Override
	public void apply(IActionMonitor feedback) throws ClearCaseException {
		// m_bComplete is set once the add succeeded.
		// m_file is the file we are operating upon.
		// check to ensure the file exists
		if (!m_file.exists()) {
			throw new ClearCaseException(Message.fmt("cm.addtoclearcase.exists", m_file.getPath()));
		}
		ClearCaseState state = ClearCase.getInstance().getState(m_file.getPath());
		// If it is already under control return
		if (state.isUnderCM()) {
			// Returns without setting m_bComplete, so undo leaves an element that was already
			// under control in place.
			return;
		}
		// send a report back to the user
		// this gives more intimate details than the 
		// add directory tree.
		String sFeedback = Message.fmt("wsw.feedback_adding_file", m_file.getName());
		feedback.verbose(sFeedback);
		// Abort if the model should be stored as multistream
		boolean bMulti = ClearCase.getInstance().isModelMultiStream(m_file.getPath());
		// Rejected before any ClearCase change is made.
		if (bMulti) {
			String sMessage = Message.fmt("wsw.cm.multistream_not_supported");
			throw new ClearCaseException(sMessage);
		}

		addToClearCase(m_file, m_sComment, true);
		// Set only when the add returned without throwing.
		m_bComplete = true;
	}

	/**
	 * @param feedback IActionMonitor
	 * @exception ClearCaseException
	 */
	@Override
	public void undo(IActionMonitor feedback) throws ClearCaseException {
		// Feedback is reported even when undo then does nothing.
		String sFeedback = Message.fmt("wsw.feedback_removing_file", m_file.getName());
		feedback.verbose(sFeedback);
		if (!m_bComplete) {
			return;
		}

		FileEx fileEx = new FileEx(m_file.getPath());
		// make a temporary file with a .copy extension
		FileEx copyEx = new FileEx(fileEx.getPath()+".copy");

		try {
			// copy it there
			fileEx.copyTo(copyEx);
		} catch (IOException e) {
			String sMessage = Message.fmt("cm.actionadd.io",m_file.getPath());
			sMessage += e.toString();
			throw new ClearCaseException(sMessage);
		}

		// now remove it from clear case
		// to undo an addtoclearcase operation.
		removeFromClearCase( feedback );
		try {
			copyEx.copyTo(fileEx);
		} catch (IOException e) {
			String sMessage = Message.fmt("cm.actionadd.io",m_file.getPath());
			sMessage += e.toString();
			throw new ClearCaseException(sMessage);
		}
		// get rid of the temporary file.
		copyEx.delete();
	}

	/**
	 * This operation is used as a part of the prototype pattern
	 * @param sFileName String
	 * @return IAction
	 */
	@Override
	public IAction cloneFromPrototype(String sFileName) {
		ActionAddToClearCase action = new ActionAddToClearCase(this);
		action.setFile(sFileName);
		return action;
	}
	
}
