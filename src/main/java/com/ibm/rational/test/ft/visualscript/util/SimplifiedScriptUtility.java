package com.ibm.rational.test.ft.visualscript.util;

import com.ibm.rational.test.ft.visualscript.TestElement;

import org.eclipse.emf.common.util.EList;

/**
 * Helpers over a simplified script model.
 */
public class SimplifiedScriptUtility {

	/**
	 * Finds the element of the given line (from 1) in a list of test elements.
	 * 
	 * @return the element, or null when no element has that line
	 */
	public static TestElement getTestElementFromGroup(EList elements, int line) {
		if (elements == null)
			return null;
		for (int i = 0; i < elements.size(); i++) {
			Object element = elements.get(i);
			if (element instanceof TestElement && ((TestElement) element).getLineNumber() == line)
				return (TestElement) element;
		}
		return null;
	}
}
