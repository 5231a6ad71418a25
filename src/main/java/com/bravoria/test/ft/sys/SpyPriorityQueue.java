package com.bravoria.test.ft.sys;

import java.util.IdentityHashMap;
import java.util.Vector;

/**
 * A queue of elements kept in ascending order of priority (lowest first) in one SpyVector. An
 * element goes before the first element of greater priority, so equal priorities keep the
 * order they came in. The priority of an element is the one it was added with; for an element
 * put straight into the vector it is the Integer at index 0 of that element when it is a
 * Vector (candidate records keep their score there), else 0.
 */
public class SpyPriorityQueue
{
	private SpyVector vector;
	private IdentityHashMap priorities = new IdentityHashMap();

	public SpyPriorityQueue(long txId, int initialCapacity, int increment)
	{
		vector = new SpyVector(txId);
		vector.ensureCapacity(initialCapacity);
	}

	public SpyVector getVector()
	{
		return vector;
	}

	public void addElement(int priority, Object element)
	{
		int i = 0;
		while (i < vector.size() && priorityOf(vector.elementAt(i)) <= priority)
			i++;
		vector.insertElementAt(element, i);
		priorities.put(element, Integer.valueOf(priority));
	}

	private int priorityOf(Object element)
	{
		Integer p = (Integer)priorities.get(element);
		if (p != null)
			return p.intValue();
		if (element instanceof Vector && !((Vector)element).isEmpty() && ((Vector)element).elementAt(0) instanceof Integer)
			return ((Integer)((Vector)element).elementAt(0)).intValue();
		return 0;
	}

	public Object valueAt(int index)
	{
		return vector.elementAt(index);
	}

	public void removeElementAt(int index)
	{
		priorities.remove(vector.elementAt(index));
		vector.removeElementAt(index);
	}

	public int size()
	{
		return vector.size();
	}

	public boolean isEmpty()
	{
		return vector.isEmpty();
	}

	public void removeAllElements()
	{
		vector.removeAllElements();
		priorities.clear();
	}

	/**
	 * Gives the queue back to the spy; a queue in this program's heap needs nothing done.
	 */
	public void free()
	{
	}
}
