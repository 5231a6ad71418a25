package com.bravoria.test.ft.util;

/**
 * The definition of one option: its name and its default value, whose class is the type of
 * the option (String, Boolean, Integer, Double).
 */
public class OptionDefinitionJava
{
	private String name;
	private Object defaultValue;

	public OptionDefinitionJava(String name, Object defaultValue)
	{
		this.name = name;
		this.defaultValue = defaultValue;
	}

	public String getName()
	{
		return name;
	}

	public Object getDefault()
	{
		return defaultValue;
	}

	/**
	 * <code>name=default</code>, one line of an option definition.
	 */
	public String toString()
	{
		return name + "=" + (defaultValue == null ? "" : defaultValue.toString());
	}
}
