package com.bravoria.test.ft.object.interfaces;

import com.bravoria.test.ft.object.TOMappedObjectReference;
import com.bravoria.test.ft.object.TestObjectReference;
import com.bravoria.test.ft.object.map.SpyMappedTestObject;
import com.bravoria.test.ft.sys.OSProcessInformation;
import com.bravoria.test.ft.sys.RegisteredObjectReference;
import com.bravoria.test.ft.sys.RemoteProxyReference;
import com.ibm.rational.test.ft.internal.object.ITestObjectProvider;
import com.ibm.rational.test.ft.internal.object.impl.TestObjectProvider;

import java.util.Hashtable;

/**
 * A handle to an object of an application under test. The handle is either bound (it names a
 * registered proxy in a test context) or it refers to a mapped or described object, which is
 * found each time a method is called on it. Calls go to the object itself (invoke) or to its
 * proxy (invokeProxy).
 */
public class TestObject
{
    private static ITestObjectProvider provider = new TestObjectProvider();

    protected TestObjectReference ref;

    public TestObject()
    {
        ref = TestObjectReference.create(null, 0);
    }

    /** A bound handle to the registered object. */
    public TestObject(RegisteredObjectReference ror)
    {
        RemoteProxyReference rpr = (ror instanceof RemoteProxyReference) ? (RemoteProxyReference)ror
            : new RemoteProxyReference(ror.getTestContextReference(), ror.getObjectId(), getClass().getName());
        ref = TestObjectReference.create(rpr, 0);
    }

    public TestObject(SpyMappedTestObject mappedObject)
    {
        this(mappedObject, null, 0);
    }

    public TestObject(SpyMappedTestObject mappedObject, TestObject anchor)
    {
        this(mappedObject, anchor, 0);
    }

    public TestObject(SpyMappedTestObject mappedObject, TestObject anchor, long scriptCommandFlags)
    {
        ref = new TOMappedObjectReference(mappedObject, anchor != null ? anchor.getObjectReference() : null, scriptCommandFlags);
    }

    /** Another handle to the same object. */
    public TestObject(TestObject obj)
    {
        ref = obj.ref;
    }

    public TestObject(TestObjectReference ref)
    {
        this.ref = ref;
    }

    public TestObjectReference getObjectReference()
    {
        return ref;
    }

    public boolean exists()
    {
        return provider.exists(this);
    }

    public TestObject find()
    {
        return provider.find(this);
    }

    public void waitForExistence(double maximum_find_object_time, double find_object_wait_between_retry)
    {
        provider.waitForExistence(this, maximum_find_object_time, find_object_wait_between_retry);
    }

    public void unregister()
    {
        provider.unregister(this);
    }

    public Object invoke(String method, String methodSignature, Object[] args)
    {
        return provider.invoke(this, method, methodSignature, args);
    }

    protected Object invokeProxy(String method, String methodSignature, Object[] args)
    {
        return provider.invokeProxy(this, method, methodSignature, args);
    }

    protected Object invokeProxy(String method)
    {
        return invokeProxy(method, null, null);
    }

    /** The value of a property of the object, read by its proxy. */
    public Object getProperty(String propertyName)
    {
        return invokeProxy("getProperty", null, new Object[] { propertyName });
    }

    /** The properties that recognize the object, as its proxy reports them. */
    public Hashtable getRecognitionProperties()
    {
        return (Hashtable)invokeProxy("getRecognitionProperties", "()", null);
    }

    /** The process the object lives in. */
    public ProcessTestObject getProcess()
    {
        OSProcessInformation pi = new OSProcessInformation();
        pi.processId = ((Number)invokeProxy("getProcessId")).longValue();
        return new ProcessTestObject(pi);
    }

    public boolean isMappedObject()
    {
        return ref instanceof TOMappedObjectReference;
    }

    /** A property of the mapped object (such as #role), or null for an object that is not mapped. */
    public Object getPropertyFromMap(String propertyName)
    {
        SpyMappedTestObject mto = ref.getMappedTestObject();
        return mto != null ? mto.getProperty(propertyName) : null;
    }

    /** The name the script gives the object, or null. */
    public String getNameInScript()
    {
        SpyMappedTestObject mto = ref.getMappedTestObject();
        return mto != null ? mto.getNameInScript() : null;
    }

    public String toString()
    {
        return ref.toString();
    }
}
