package com.bravoria.test.ft.recorder;

import com.bravoria.test.ft.object.interfaces.TestObject;

import java.util.Vector;

/**
 * Keeps the test objects a wizard finds while it runs, so that they are all released together
 * when it ends.
 */
public class TestObjectManager {
	private Vector testObjects = new Vector();

	public synchronized void register(TestObject testObject) {
		if (testObject != null && !testObjects.contains(testObject))
			testObjects.addElement(testObject);
	}

	public synchronized int size() {
		return testObjects.size();
	}

	/**
	 * Releases every kept test object.
	 */
	public synchronized void unregister() {
		for (int i = 0; i < testObjects.size(); i++)
			((TestObject) testObjects.elementAt(i)).unregister();
		testObjects.removeAllElements();
	}
}
