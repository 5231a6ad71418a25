package com.bravoria.test.ft.exceptions;

/**
 * An action an exception handler offers the user: its name and a description.
 */
public class ActionObject
{
	private String name;
	private String description;

	public ActionObject(String name, String description)
	{
		this.name = name;
		this.description = description;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}
}
