package com.bravoria.test.ft.sys;

/**
 * Names the proxy of a test object registered in a test context, with the class name of the
 * test object it stands for.
 */
public class RemoteProxyReference extends RegisteredObjectReference
{
    private String className;

    public RemoteProxyReference(TestContext.Reference testContext, Object objectId, String className)
    {
        super(testContext, objectId);
        this.className = className;
    }

    public String getClassName()
    {
        return className;
    }
}
