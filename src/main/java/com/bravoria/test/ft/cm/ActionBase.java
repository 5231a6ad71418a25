package com.bravoria.test.ft.cm;

import com.bravoria.test.ft.services.IActionMonitor;

import java.io.File;

/**
 * Holds the file an action works on and whether its apply completed. By default an action can be
 * neither undone nor cancelled.
 */
public abstract class ActionBase implements IAction
{
	File m_file;
	boolean m_bComplete = false;

	public void setFile(String sFileName)
	{
		m_file = new File(sFileName);
	}

	public void undo(IActionMonitor feedback) throws ClearCaseException
	{
	}

	public boolean undoable()
	{
		return false;
	}

	public boolean cancelable()
	{
		return false;
	}
}
