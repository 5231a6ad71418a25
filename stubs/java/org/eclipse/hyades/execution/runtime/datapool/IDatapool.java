// Stands for the TPTP datapool runtime API (org.eclipse.hyades), which no library served from Maven provides: only the members the product uses.
package org.eclipse.hyades.execution.runtime.datapool;

/** A datapool: variables (columns) and equivalence classes holding records. */
public interface IDatapool
{
	public int getEquivalenceClassCount();

	public IDatapoolEquivalenceClass getEquivalenceClass(int index);

	/** The index of the class iterated by default. */
	public int getDefaultEquivalenceClassIndex();

	/** The index of the variable named <code>name</code>, or -1. */
	public int getVariableIndex(String name);
}
