package com.bravoria.test.ft.datapool.impl;

import org.eclipse.hyades.execution.runtime.datapool.IDatapoolEquivalenceClass;

import java.util.Vector;

/**
 * A named set of records of a datapool, in order.
 */
public class DatapoolEquivalenceClass implements IDatapoolEquivalenceClass
{
	private Datapool datapool;
	private String name;
	private Vector records = new Vector();

	DatapoolEquivalenceClass(Datapool datapool, String name)
	{
		this.datapool = datapool;
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public int getRecordCount()
	{
		return records.size();
	}

	public DatapoolRecord getRecord(int index)
	{
		return (DatapoolRecord)records.elementAt(index);
	}

	/**
	 * Appends a record with these values, one per variable in order.
	 */
	public DatapoolRecord appendRecord(Object[] values)
	{
		DatapoolRecord record = new DatapoolRecord(datapool);
		for (int i = 0; values != null && i < values.length && i < datapool.getVariableCount(); i++)
			((DatapoolCell)record.getCell(i)).setCellValue(values[i]);
		records.addElement(record);
		return record;
	}
}
