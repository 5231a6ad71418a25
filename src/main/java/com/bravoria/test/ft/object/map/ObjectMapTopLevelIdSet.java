package com.bravoria.test.ft.object.map;

import java.util.Vector;

/**
 * The ids of a map's top-level objects (those without a parent), in map order.
 */
public class ObjectMapTopLevelIdSet extends Vector
{
	public ObjectMapTopLevelIdSet()
	{
		super(16);
	}
}
