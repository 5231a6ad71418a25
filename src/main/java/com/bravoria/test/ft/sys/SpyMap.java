package com.bravoria.test.ft.sys;

/**
 * A table shared with the spy (the recognition side): kept in this program's heap.
 */
public class SpyMap extends HashtableEx
{
	public SpyMap()
	{
		super();
	}

	public SpyMap(int initialCapacity)
	{
		super(initialCapacity);
	}

	/**
	 * Gives the table back to the spy; a table in this program's heap needs nothing done.
	 */
	public void free()
	{
	}
}
