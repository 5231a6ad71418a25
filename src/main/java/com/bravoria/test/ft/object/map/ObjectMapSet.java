package com.bravoria.test.ft.object.map;

import com.bravoria.test.ft.sys.HashtableEx;

/**
 * The objects of a map by id.
 */
public class ObjectMapSet extends HashtableEx
{
	public ObjectMapSet(int initialCapacity)
	{
		super(initialCapacity);
	}
}
