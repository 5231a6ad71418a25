/*
 * Holds one name and value pair, fixed at construction; toString gives "name = value", printing
 * null as "null".
 */
package com.bravoria.test.ft.services;

/**
 * A name/value property of a log message.
 */
public class LogMessageProperty implements java.io.Serializable
{
	private String name;
	private Object value;

	public LogMessageProperty(String name, Object value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public Object getValue()
	{
		return value;
	}

	public String toString()
	{
		return name + " = " + value;
	}
}
