package com.bravoria.test.ft.sys;

/**
 * Names an object registered in a test context: the context and the object's id there.
 */
public class RegisteredObjectReference implements java.io.Serializable
{
    private TestContext.Reference testContext;
    private Object objectId;

    public RegisteredObjectReference(TestContext.Reference testContext, Object objectId)
    {
        this.testContext = testContext;
        this.objectId = objectId;
    }

    public TestContext.Reference getTestContextReference()
    {
        return testContext;
    }

    public Object getObjectId()
    {
        return objectId;
    }

    public String toString()
    {
        return objectId + "@" + (testContext != null ? testContext.getMailslotName() : null);
    }
}
