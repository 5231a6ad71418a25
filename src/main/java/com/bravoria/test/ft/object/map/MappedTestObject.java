/*
 * Holds one test object's description, its weighted properties and its links to a parent, an owner
 * and child objects. The parent/child links stay consistent through setParent, which edits the
 * children vectors of the old and new parent. The copy constructor copies the description and
 * properties but none of these links. The class name, test object class name and proxy class name
 * read as "" when unset, while the other strings stay null.
 */
package com.bravoria.test.ft.object.map;

import com.bravoria.test.ft.script.WeightedProperty;
import com.bravoria.test.ft.script.WeightedPropertySet;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A test object of an object map. Parent and children are held as references; the map stores
 * them as ids. Unset class names read as "".
 */
public class MappedTestObject implements IMappedTestObject
{
	private String id = null;
	private IMappedTestObject parent = null;
	private IMappedTestObject owner = null;
	/**
	 * Changed only through setParent, called on the child; the initial capacity of 4 only sizes
	 * the vector.
	 */
	private Vector children = new Vector(4);

	private String className = null;
	private String testObjectClassName = null;
	private String domainName = null;
	private String proxyClassName = null;
	private String role = null;
	private String descriptiveName = null;
	private String simpleName = null;
	private boolean descriptionObject = false;

	private WeightedPropertySet properties = new WeightedPropertySet();
	/**
	 * Set from outside, or copied by reference in the copy constructor, so two copies share one
	 * set.
	 */
	private ObjectMapPropertySet mapProperties = null;

	public MappedTestObject()
	{
		super();
	}

	/**
	 * A copy of <code>mto</code>: its id, owner, description and properties, but neither its
	 * parent nor its children.
	 */
	public MappedTestObject(IMappedTestObject mto)
	{
		id = mto.getId();
		owner = mto.getOwner();
		className = mto.getClassName();
		testObjectClassName = mto.getTestObjectClassName();
		domainName = mto.getDomainName();
		proxyClassName = mto.getProxyClassName();
		role = mto.getRole();
		descriptiveName = mto.getDescriptiveName();
		descriptionObject = mto.isDescriptionObject();
		// Only an instance of this class exposes simpleName and mapProperties; from any other
		// source both stay null, so getSimpleDescription falls back to the descriptive name.
		if (mto instanceof MappedTestObject)
		{
			simpleName = ((MappedTestObject)mto).simpleName;
			mapProperties = ((MappedTestObject)mto).mapProperties;
		}
		// Each property goes through setProperty, so a property whose value reads as null is not
		// copied.
		String[] names = mto.getPropertyNames();
		for (int i = 0; i < names.length; i++)
			setProperty(names[i], mto.getProperty(names[i]), mto.getPropertyWeight(names[i]));
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }

	public IMappedTestObject getParent() { return parent; }

	/**
	 * Moves this object under <code>parent</code> (null: to the top level).
	 */
	public void setParent(IMappedTestObject parent)
	{
		// The child leaves the old parent's list before it joins the new one, so it is never in
		// two lists. Calling setParent(p) again with the same p removes the child and adds it
		// back, which moves it to the end of p's children.
		if (this.parent instanceof MappedTestObject)
			((MappedTestObject)this.parent).children.removeElement(this);
		this.parent = parent;
		if (parent instanceof MappedTestObject && !((MappedTestObject)parent).children.contains(this))
			((MappedTestObject)parent).children.addElement(this);
	}

	public IMappedTestObject getTopParent()
	{
		// Starts at this object, so an object without a parent is its own top parent.
		IMappedTestObject top = this;
		while (top.getParent() != null)
			top = top.getParent();
		return top;
	}

	public IMappedTestObject getOwner() { return owner; }
	public void setOwner(IMappedTestObject owner) { this.owner = owner; }

	public IMappedTestObject[] getChildren()
	{
		// Returns a snapshot, so a caller can reparent children while it iterates over the array.
		IMappedTestObject[] result = new IMappedTestObject[children.size()];
		children.copyInto(result);
		return result;
	}

	public String getClassName() { return className == null ? "" : className; }
	public void setClassName(String className) { this.className = className; }
	public String getTestObjectClassName() { return testObjectClassName == null ? "" : testObjectClassName; }
	public void setTestObjectClassName(String name) { this.testObjectClassName = name; }
	public String getDomainName() { return domainName; }
	public void setDomainName(String domainName) { this.domainName = domainName; }
	public String getProxyClassName() { return proxyClassName == null ? "" : proxyClassName; }
	public void setProxyClassName(String proxyClassName) { this.proxyClassName = proxyClassName; }
	public String getRole() { return role; }
	public void setRole(String role) { this.role = role; }
	public String getDescriptiveName() { return descriptiveName; }
	public void setDescriptiveName(String descriptiveName) { this.descriptiveName = descriptiveName; }
	public void setSimpleName(String simpleName) { this.simpleName = simpleName; }
	public boolean isDescriptionObject() { return descriptionObject; }
	public void setDescriptionObject(boolean descriptionObject) { this.descriptionObject = descriptionObject; }

	/**
	 * The simple name when one is set, else the descriptive name.
	 */
	public String getSimpleDescription()
	{
		// An empty simpleName is non-null and wins over the descriptive name.
		return simpleName != null ? simpleName : descriptiveName;
	}

	public Object getProperty(String name)
	{
		// Returns null for an absent name, the same result as a removed property.
		WeightedProperty p = properties.get(name);
		return p == null ? null : p.getValue();
	}

	/**
	 * The weight of the property, 0 when absent.
	 */
	public int getPropertyWeight(String name)
	{
		WeightedProperty p = properties.get(name);
		return p == null ? 0 : p.getWeight();
	}

	/**
	 * Sets the property; a null value removes it.
	 */
	public void setProperty(String name, Object value, int weight)
	{
		// Removing first keeps at most one entry per name. For example, setProperty("x", null, 50)
		// only removes x, so getPropertyWeight("x") then returns 0.
		properties.remove(name);
		if (value != null)
			properties.add(name, value, weight);
	}

	public void removeProperty(String name)
	{
		properties.remove(name);
	}

	public String[] getPropertyNames()
	{
		// The names come in the order the property set enumerates them.
		Vector names = new Vector();
		for (Enumeration e = properties.getProperties(); e.hasMoreElements();)
			names.addElement(((WeightedProperty)e.nextElement()).getProperty());
		String[] result = new String[names.size()];
		names.copyInto(result);
		return result;
	}

	/**
	 * The properties the object is recognized by: all but the administrative ones ('#...').
	 */
	public WeightedPropertySet getRecognitionProperties()
	{
		WeightedPropertySet result = new WeightedPropertySet();
		for (Enumeration e = properties.getProperties(); e.hasMoreElements();)
		{
			WeightedProperty p = (WeightedProperty)e.nextElement();
			// A property named "#id" is left out and one named ".id" is kept.
			if (!p.getProperty().startsWith("#"))
				result.add(p);
		}
		return result;
	}

	public ObjectMapPropertySet getMapProperties() { return mapProperties; }
	public void setMapProperties(ObjectMapPropertySet mapProperties) { this.mapProperties = mapProperties; }

	public String toString()
	{
		// An unset id prints as "[null]".
		return "[" + id + "] " + getSimpleDescription();
	}
}
