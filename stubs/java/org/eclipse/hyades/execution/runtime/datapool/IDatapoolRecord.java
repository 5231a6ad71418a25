// Stands for the TPTP datapool runtime API (org.eclipse.hyades), which no library served from Maven provides: only the members the product uses.
package org.eclipse.hyades.execution.runtime.datapool;

/** A record (row) of a datapool: one cell per variable. */
public interface IDatapoolRecord
{
	public IDatapoolCell getCell(int variableIndex);

	public IDatapoolCell getCell(String variableName);
}
