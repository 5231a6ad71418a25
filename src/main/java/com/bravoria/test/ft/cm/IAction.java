package com.bravoria.test.ft.cm;

import com.bravoria.test.ft.services.IActionMonitor;

/**
 * One source-control step on one file. A prototype is made once per operation and cloned for
 * each file of the transaction.
 */
public interface IAction
{
	public void apply(IActionMonitor feedback) throws ClearCaseException;

	/**
	 * Reverses a completed apply.
	 */
	public void undo(IActionMonitor feedback) throws ClearCaseException;

	public boolean undoable();

	public boolean cancelable();

	/**
	 * Returns a copy of this prototype working on the given file.
	 */
	public IAction cloneFromPrototype(String sFileName);
}
