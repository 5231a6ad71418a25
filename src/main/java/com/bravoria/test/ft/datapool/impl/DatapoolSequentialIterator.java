package com.bravoria.test.ft.datapool.impl;

import com.bravoria.test.ft.datapool.BaseDatapoolIterator;
import com.bravoria.test.ft.util.Message;

import org.eclipse.hyades.execution.runtime.datapool.DatapoolException;
import org.eclipse.hyades.execution.runtime.datapool.IDatapool;
import org.eclipse.hyades.execution.runtime.datapool.IDatapoolRecord;

/**
 * Goes through the records of one equivalence class in order, once.
 */
public class DatapoolSequentialIterator extends BaseDatapoolIterator
{
	private int index = 0;

	public DatapoolSequentialIterator()
	{
		super();
	}

	/**
	 * Starts at the first record of that equivalence class of that datapool, also when the
	 * iterator was used before.
	 */
	public void dpInitialize(IDatapool datapool, int equivalenceClassIndex)
	{
		equivalenceClass = null;
		super.dpInitialize(datapool, equivalenceClassIndex);
		index = 0;
	}

	private DatapoolEquivalenceClass records()
	{
		return (DatapoolEquivalenceClass)getEquivalenceClass();
	}

	public IDatapoolRecord dpCurrent()
	{
		if (dpDone())
			throw new DatapoolException(Message.fmt("datapool.no_more_records"));
		return records().getRecord(index);
	}

	public boolean dpDone()
	{
		return index >= records().getRecordCount();
	}

	public void dpNext()
	{
		if (!dpDone())
			index++;
	}

	public void dpReset()
	{
		index = 0;
	}
}
