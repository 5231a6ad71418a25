package com.bravoria.test.ft.recorder;

import com.bravoria.test.ft.object.map.IMappedTestObject;

/**
 * Resolves <code>%map:name%</code> placeholders against one mapped test object: its property of
 * that name, else for "role", "class" and "name" its role, class name and descriptive name.
 */
public class MtoResolvePlaceholder implements Placeholders.IResolver
{
	private IMappedTestObject mto = null;

	public MtoResolvePlaceholder()
	{
		super();
	}

	/**
	 * The object the next placeholders are resolved against.
	 */
	public void updateMappedTestObject(IMappedTestObject mto)
	{
		this.mto = mto;
	}

	public String resolve(String source, String name)
	{
		if (mto == null || !"map".equals(source))
			return null;
		Object value = mto.getProperty(name);
		if (value == null)
		{
			if (name.equals("role") || name.equals("#role"))
				value = mto.getRole();
			else if (name.equals("class") || name.equals("#class"))
				value = mto.getClassName();
			else if (name.equals("name") || name.equals("#name"))
				value = mto.getDescriptiveName();
		}
		return value == null ? null : value.toString();
	}
}
