package com.bravoria.test.ft.object.map;

/**
 * The mapped test object a script's test objects refer to. The objects of a loaded map are of
 * this kind, so their parents and owners are too. It also carries the name the script gives the
 * object.
 */
public class SpyMappedTestObject extends MappedTestObject
{
	private String nameInScript = null;

	public SpyMappedTestObject()
	{
		super();
	}

	public SpyMappedTestObject(IMappedTestObject mto)
	{
		super(mto);
	}

	public String getNameInScript()
	{
		return nameInScript;
	}

	public void setNameInScript(String nameInScript)
	{
		this.nameInScript = nameInScript;
	}
}
