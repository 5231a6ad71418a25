/*
 * Wraps one file as a transaction: the filtered list holds just that file, and both state checks
 * ask ClearCase about it, answering false when ClearCase is not installed.
 */
package com.bravoria.test.ft.cm;

import java.io.File;

/**
 * Transaction over one file.
 */
public class CMFileTransaction extends CMBaseTransaction implements ICMTransaction
{
	private File m_file;

	public CMFileTransaction(File file)
	{
		super();
		m_file = file;
		m_filteredList = new FileLinkedList();
		m_filteredList.add(file);
	}

	public boolean isUnderCM()
	{
		if (!ClearCase.isClearCaseInstalled())
			return false;
		return ClearCase.getInstance().getState(m_file.getPath()).isUnderCM();
	}

	public boolean isCheckedOutSelf()
	{
		if (!ClearCase.isClearCaseInstalled())
			return false;
		return ClearCase.getInstance().getState(m_file.getPath()).isCheckedOutSelf();
	}
}
