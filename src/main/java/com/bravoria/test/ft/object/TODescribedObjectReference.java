package com.bravoria.test.ft.object;

import com.bravoria.test.ft.ObjectNotFoundException;
import com.bravoria.test.ft.object.interfaces.DomainTestObject;
import com.bravoria.test.ft.object.interfaces.RootTestObject;
import com.bravoria.test.ft.object.interfaces.TestObject;
import com.bravoria.test.ft.object.manager.ObjectManager;
import com.bravoria.test.ft.script.Anchor;
import com.bravoria.test.ft.script.Property;
import com.bravoria.test.ft.sys.TestContext;
import com.bravoria.test.ft.util.Message;

import java.util.Map;
import java.util.Vector;

/**
 * Refers to an object by a map of property names to values: the first object of the test
 * contexts that has them all.
 */
public class TODescribedObjectReference extends TestObjectReference
{
    private Map properties;

    public TODescribedObjectReference(Object propertyMap)
    {
        super(0);
        properties = (Map)propertyMap;
    }

    public boolean isDescribed()
    {
        return true;
    }

    /** The test contexts whose domains can hold the object, or null when there are none. */
    public TestContext.Reference[] getTestContext()
    {
        DomainTestObject[] domains = ObjectManager.getDomains();
        Vector v = new Vector();
        for (int i = 0; i < domains.length; i++)
            if (!v.contains(domains[i].getTestContextReference()))
                v.addElement(domains[i].getTestContextReference());
        if (v.isEmpty())
            return null;
        TestContext.Reference[] tcs = new TestContext.Reference[v.size()];
        v.copyInto(tcs);
        return tcs;
    }

    /** Finds the described object; throws ObjectNotFoundException when none has the properties. */
    public TestObject find()
    {
        Property[] props = new Property[properties.size()];
        int i = 0;
        for (Object key : properties.keySet())
            props[i++] = new Property((String)key, properties.get(key));
        TestObject[] found = RootTestObject.getRootTestObject().find(new Anchor(false, props), false);
        if (found.length == 0)
            throw new ObjectNotFoundException(Message.fmt("testobjectmethodinvoker.notfound", properties.toString()));
        return found[0];
    }

    public String toString()
    {
        return properties.toString();
    }
}
