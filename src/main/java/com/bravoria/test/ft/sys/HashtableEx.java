package com.bravoria.test.ft.sys;

import java.util.Hashtable;
import java.util.Map;

/**
 * The Hashtable the product keeps its property sets and tables in.
 */
public class HashtableEx extends Hashtable
{
	public HashtableEx()
	{
		super();
	}

	public HashtableEx(int initialCapacity)
	{
		super(initialCapacity);
	}

	public HashtableEx(Map map)
	{
		super(map);
	}
}
