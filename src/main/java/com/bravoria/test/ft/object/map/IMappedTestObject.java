package com.bravoria.test.ft.object.map;

import com.bravoria.test.ft.script.WeightedPropertySet;

/**
 * A test object as an object map holds it: its map id, its place in the map (parent, owner,
 * children), what it is (class, domain, role, proxy) and its weighted properties. Properties whose
 * names start with '#' are administrative; the others are the recognition properties the object
 * is found by.
 */
public interface IMappedTestObject
{
	public String getId();
	public void setId(String id);

	public IMappedTestObject getParent();
	public void setParent(IMappedTestObject parent);
	public IMappedTestObject getTopParent();
	public IMappedTestObject getOwner();
	public void setOwner(IMappedTestObject owner);
	public IMappedTestObject[] getChildren();

	public String getClassName();
	public void setClassName(String className);
	public String getTestObjectClassName();
	public void setTestObjectClassName(String testObjectClassName);
	public String getDomainName();
	public void setDomainName(String domainName);
	public String getProxyClassName();
	public void setProxyClassName(String proxyClassName);
	public String getRole();
	public void setRole(String role);
	public String getDescriptiveName();
	public void setDescriptiveName(String descriptiveName);
	public void setSimpleName(String simpleName);
	public String getSimpleDescription();
	public boolean isDescriptionObject();

	public Object getProperty(String name);
	public int getPropertyWeight(String name);
	public void setProperty(String name, Object value, int weight);
	public void removeProperty(String name);
	public String[] getPropertyNames();
	public WeightedPropertySet getRecognitionProperties();
}
