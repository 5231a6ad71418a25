package com.bravoria.test.ft.object.map;

import java.util.Hashtable;

/**
 * Knows the names of the map properties in use (those of every map property set made in this
 * program). A script option may not take the name of a map property.
 */
public class ObjectMapPropertySetManager
{
	private static Hashtable names = new Hashtable();

	public ObjectMapPropertySetManager()
	{
		super();
	}

	static void addObjectMapPropertyName(String name)
	{
		names.put(name, name);
	}

	public boolean isObjectMapPropertyName(String name)
	{
		return name != null && names.containsKey(name);
	}
}
