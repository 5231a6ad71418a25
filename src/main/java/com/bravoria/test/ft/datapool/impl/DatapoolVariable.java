/*
 * Holds only a variable's name; the variable's index in the datapool is what ties it to record
 * cells.
 */
package com.bravoria.test.ft.datapool.impl;

/**
 * A variable (column) of a datapool.
 */
public class DatapoolVariable
{
	private String name = null;

	public DatapoolVariable()
	{
		super();
	}

	public DatapoolVariable(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
