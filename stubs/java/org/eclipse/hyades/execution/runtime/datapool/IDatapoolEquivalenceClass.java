// Stands for the TPTP datapool runtime API (org.eclipse.hyades), which no library served from Maven provides: only the members the product uses.
package org.eclipse.hyades.execution.runtime.datapool;

/** A group of records of a datapool. */
public interface IDatapoolEquivalenceClass
{
}
