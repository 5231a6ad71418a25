/*
 * Each operation takes the TestObject it serves as its first argument, so one provider can serve
 * many test objects. The find variants resolve the object, alone or with subitem properties. The
 * findAndInvoke pair locates and calls in one step, while invoke and invokeProxy call a method
 * given by name, signature and arguments on the object or its proxy.
 */
package com.ibm.rational.test.ft.internal.object;

import com.bravoria.test.ft.object.interfaces.TestObject;
import com.bravoria.test.ft.script.Subitem;

/**
 * The operations a TestObject hands to its provider: finding the object and calling methods on
 * it or on its proxy.
 */
public interface ITestObjectProvider
{
    public boolean exists(TestObject testObj);

    public TestObject find(TestObject testObj);

    public TestObject[] find(TestObject testObj, Subitem properties, boolean mappableOnly);

    public Object findAndInvoke(TestObject testObj, Subitem properties, String methodName, String methodSignature, Object[] args, boolean mappableOnly);

    public Object findAndInvokeProxy(TestObject testObj, Subitem properties, String methodName, String methodSignature, Object[] args, boolean mappableOnly);

    public void waitForExistence(TestObject testObj, double maximum_find_object_time, double find_object_wait_between_retry);

    public void unregister(TestObject testObj);

    public Object invoke(TestObject testObj, String method, String methodSignature, Object[] args);

    public Object invokeProxy(TestObject testObj, String method, String methodSignature, Object[] args);
}
