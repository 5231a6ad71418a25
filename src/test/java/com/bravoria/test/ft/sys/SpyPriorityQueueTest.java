/*
 * Checks that SpyPriorityQueue orders entries by ascending priority and keeps equal priorities in
 * arrival order. A record put straight into its backing vector is ranked by its leading Integer
 * score.
 */
package com.bravoria.test.ft.sys;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class SpyPriorityQueueTest
{
	/**
	 * Builds a [score, name] pair to insert directly into the backing vector, bypassing
	 * addElement.
	 */
	private static Vector record(int score, String name)
	{
		Vector v = new Vector();
		v.add(Integer.valueOf(score));
		v.add(name);
		return v;
	}

	@Test
	public void lowestPriorityFirstEqualOnesInArrivalOrder()
	{
		SpyPriorityQueue q = new SpyPriorityQueue(1, 32, 32);
		// The expected order is a(100), direct(300), d(400), b(500), c(500); b comes before c
		// because both are 500 and b arrived first.
		q.getVector().addElement(record(300, "direct"));
		q.addElement(500, "b");
		q.addElement(100, "a");
		q.addElement(500, "c");
		q.addElement(400, "d");
		assertEquals("a", q.valueAt(0));
		assertEquals("direct", ((Vector)q.valueAt(1)).get(1));
		assertEquals("d", q.valueAt(2));
		assertEquals("b", q.valueAt(3));
		assertEquals("c", q.valueAt(4));
		// After a(100) is removed, re-adding a with 50 must put it back at the front, leaving 5
		// entries.
		q.removeElementAt(0);
		q.addElement(50, "a");
		assertEquals("a", q.valueAt(0));
		assertEquals(5, q.size());
	}
}
