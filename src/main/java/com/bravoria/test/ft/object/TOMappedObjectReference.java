package com.bravoria.test.ft.object;

import com.bravoria.test.ft.object.interfaces.ITestObjectReference;
import com.bravoria.test.ft.object.map.SpyMappedTestObject;

/**
 * Refers to an object of an object map, found by its recognition properties when it is used,
 * optionally below an anchor (another test object or a process).
 */
public class TOMappedObjectReference extends TestObjectReference
{
    private SpyMappedTestObject mappedObject;
    private ITestObjectReference anchor;

    public TOMappedObjectReference(SpyMappedTestObject mappedObject, ITestObjectReference anchor, long scriptCommandFlags)
    {
        super(scriptCommandFlags);
        this.mappedObject = mappedObject;
        this.anchor = anchor;
    }

    public ITestObjectReference getAnchor()
    {
        return anchor;
    }

    public SpyMappedTestObject getMappedTestObject()
    {
        return mappedObject;
    }

    public String toString()
    {
        String name = mappedObject.getNameInScript();
        return name != null && name.length() > 0 ? name : mappedObject.getDescriptiveName();
    }
}
