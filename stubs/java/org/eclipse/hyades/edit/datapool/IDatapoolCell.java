// Stands for the TPTP datapool edit API (org.eclipse.hyades), which no library served from Maven provides: only the members the product uses.
package org.eclipse.hyades.edit.datapool;

/** A datapool cell whose value can be changed. */
public interface IDatapoolCell extends org.eclipse.hyades.execution.runtime.datapool.IDatapoolCell
{
	public void setCellValue(Object value);
}
