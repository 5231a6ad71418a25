package com.ibm.rational.test.ft.visualscript;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The root of a simplified script model: its list of test elements, one per line.
 */
public interface RFTScript extends EObject {

	/**
	 * @return the TestElement objects of the script
	 */
	public EList getTestElements();
}
