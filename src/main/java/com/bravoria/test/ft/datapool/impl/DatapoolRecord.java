package com.bravoria.test.ft.datapool.impl;

import org.eclipse.hyades.execution.runtime.datapool.DatapoolException;
import org.eclipse.hyades.execution.runtime.datapool.IDatapoolCell;
import org.eclipse.hyades.execution.runtime.datapool.IDatapoolRecord;
import com.bravoria.test.ft.util.Message;

import java.util.Vector;

/**
 * A record (row) of a datapool: one cell per variable.
 */
public class DatapoolRecord implements IDatapoolRecord
{
	private Datapool datapool;
	private Vector cells = new Vector();

	DatapoolRecord(Datapool datapool)
	{
		this.datapool = datapool;
	}

	/**
	 * The cell of the variable; a variable appended after the record was made has an empty one.
	 */
	public IDatapoolCell getCell(int variableIndex)
	{
		if (variableIndex < 0 || variableIndex >= datapool.getVariableCount())
			throw new DatapoolException(Message.fmt("datapool.invalid_variable_index", Integer.valueOf(variableIndex)));
		while (cells.size() <= variableIndex)
			cells.addElement(new DatapoolCell(""));
		return (IDatapoolCell)cells.elementAt(variableIndex);
	}

	public IDatapoolCell getCell(String variableName)
	{
		int index = datapool.getVariableIndex(variableName);
		if (index < 0)
			throw new DatapoolException(Message.fmt("datapool.iterator.variable_name_not_found", variableName));
		return getCell(index);
	}
}
