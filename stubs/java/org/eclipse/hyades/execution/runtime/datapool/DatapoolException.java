// Stands for the TPTP datapool runtime API (org.eclipse.hyades), which no library served from Maven provides: only the members the product uses.
package org.eclipse.hyades.execution.runtime.datapool;

/** A failure of a datapool operation (unchecked). */
public class DatapoolException extends RuntimeException
{
	public DatapoolException(String message)
	{
		super(message);
	}
}
