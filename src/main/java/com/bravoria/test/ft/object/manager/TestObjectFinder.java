package com.bravoria.test.ft.object.manager;

import com.bravoria.test.ft.SubitemNotFoundException;
import com.bravoria.test.ft.object.interfaces.DomainTestObject;
import com.bravoria.test.ft.object.interfaces.RootTestObject;
import com.bravoria.test.ft.object.interfaces.TestObject;

import java.util.Arrays;
import java.util.Vector;

/**
 * Finds the objects below a test object (or below the root: in every domain) that have given
 * properties. The search runs in the proxy of the object searched from.
 */
public class TestObjectFinder
{
    public static TestObject[] findByPropertySet(TestObject from, FindPropertySet propSet, boolean mappableOnly)
    {
        Object[] args = { propSet, Boolean.valueOf(mappableOnly) };
        if (!(from instanceof RootTestObject))
            return (TestObject[])ObjectManager.findObjectAndInvoke(true, from, "find", null, args);
        Vector v = new Vector();
        DomainTestObject[] domains = ObjectManager.getDomains();
        for (int i = 0; i < domains.length; i++)
            v.addAll(Arrays.asList((TestObject[])ObjectManager.findObjectAndInvoke(true, domains[i], "find", null, args)));
        TestObject[] result = new TestObject[v.size()];
        v.copyInto(result);
        return result;
    }

    /**
     * Calls the method on the first object found, on its proxy when onProxy; no object found gives
     * SubitemNotFoundException.
     */
    public static Object findByPropertySetAndInvoke(TestObject from, FindPropertySet propSet, String method,
        String methodSignature, Object[] args, boolean mappableOnly, boolean onProxy)
    {
        TestObject[] found = findByPropertySet(from, propSet, mappableOnly);
        if (found.length == 0)
            throw new SubitemNotFoundException(propSet.toString());
        try
        {
            return ObjectManager.findObjectAndInvoke(onProxy, found[0], method, methodSignature, args);
        }
        finally
        {
            ObjectManager.unregister(found);
        }
    }
}
