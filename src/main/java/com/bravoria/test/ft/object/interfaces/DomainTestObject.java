package com.bravoria.test.ft.object.interfaces;

import com.bravoria.test.ft.object.TestObjectReference;
import com.bravoria.test.ft.sys.RemoteProxyReference;
import com.bravoria.test.ft.sys.TestContext;

/**
 * A test domain (such as Java) of one test context. Its proxy is registered in that context under
 * the name "Domain." plus the domain name.
 */
public class DomainTestObject extends TestObject
{
    private TestContext.Reference testContext;
    private String domainName;

    public DomainTestObject(TestContext.Reference testContext, String domainName)
    {
        super(TestObjectReference.create(new RemoteProxyReference(testContext, "Domain." + domainName,
            DomainTestObject.class.getName()), 0));
        this.testContext = testContext;
        this.domainName = domainName;
    }

    public TestContext.Reference getTestContextReference()
    {
        return testContext;
    }

    /** The toolkit that implements the domain, such as Swing. */
    public Object getImplementationName()
    {
        return invokeProxy("getImplementationName");
    }

    /** The top-level objects (windows) of the domain. */
    public TestObject[] getTopObjects()
    {
        return (TestObject[])invokeProxy("getTopObjects");
    }

    public String toString()
    {
        return "Domain(" + domainName + ", " + testContext + ")";
    }
}
