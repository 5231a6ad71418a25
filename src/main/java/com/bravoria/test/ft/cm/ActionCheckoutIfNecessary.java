package com.bravoria.test.ft.cm;

import com.bravoria.test.ft.services.IActionMonitor;

/**
 * Checks out m_file only when it is under ClearCase and this view does not have it checked out;
 * a file outside ClearCase is left alone.
 */
public class ActionCheckoutIfNecessary extends ActionCheckout implements IAction
{
	public ActionCheckoutIfNecessary(String sComment, boolean bConvertHijackToCheckout, boolean bReplaceHijacked, boolean bReserved)
	{
		super(sComment, bConvertHijackToCheckout, bReplaceHijacked, bReserved, true);
	}

	public ActionCheckoutIfNecessary(ActionCheckoutIfNecessary action)
	{
		super(action);
	}

	public void apply(IActionMonitor feedback) throws ClearCaseException
	{
		ClearCaseState state = ClearCase.getInstance().getState(m_file.getPath());
		if (state.isUnderCM() && !state.isCheckedOutSelf())
			super.apply(feedback);
	}

	public IAction cloneFromPrototype(String sFileName)
	{
		ActionCheckoutIfNecessary action = new ActionCheckoutIfNecessary(this);
		action.setFile(sFileName);
		return action;
	}
}
