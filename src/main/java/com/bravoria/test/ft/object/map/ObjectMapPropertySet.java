package com.bravoria.test.ft.object.map;

import com.bravoria.test.ft.sys.HashtableEx;

/**
 * The properties of a map as a whole: name to value (Strings). Their names are recorded with
 * ObjectMapPropertySetManager.
 */
public class ObjectMapPropertySet extends HashtableEx
{
	public ObjectMapPropertySet()
	{
		super(8);
	}

	public synchronized Object put(Object name, Object value)
	{
		ObjectMapPropertySetManager.addObjectMapPropertyName((String)name);
		return super.put(name, value);
	}
}
