// Stands for the TPTP datapool runtime API (org.eclipse.hyades), which no library served from Maven provides: only the members the product uses.
package org.eclipse.hyades.execution.runtime.datapool;

/** Walks the records of an equivalence class of a datapool. */
public interface IDatapoolIterator
{
	public void dpInitialize(IDatapool datapool);

	public void dpInitialize(IDatapool datapool, int equivalenceClassIndex);

	public IDatapoolRecord dpCurrent();

	public boolean dpDone();

	public void dpNext();

	public void dpReset();
}
