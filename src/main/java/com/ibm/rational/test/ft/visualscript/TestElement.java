package com.ibm.rational.test.ft.visualscript;

import org.eclipse.emf.ecore.EObject;

/**
 * One line of a simplified script model.
 */
public interface TestElement extends EObject {

	/**
	 * @return the line of the simplified script this element stands for (from 1)
	 */
	public int getLineNumber();
}
