package com.bravoria.test.ft.object;

import com.bravoria.test.ft.object.interfaces.ITestObjectReference;
import com.bravoria.test.ft.object.map.SpyMappedTestObject;
import com.bravoria.test.ft.sys.OSProcessInformation;
import com.bravoria.test.ft.sys.RemoteProxyReference;
import com.bravoria.test.ft.sys.TestContext;

/**
 * The reference a TestObject holds. A bound reference names a registered proxy in a test
 * context; a process reference names a process; subclasses name mapped and described objects,
 * which are found when first used.
 */
public class TestObjectReference implements ITestObjectReference
{
    private RemoteProxyReference remoteProxyReference;
    private OSProcessInformation process;
    protected long scriptCommandFlags;

    protected TestObjectReference(long scriptCommandFlags)
    {
        this.scriptCommandFlags = scriptCommandFlags;
    }

    /** A reference to a process: objects anchored to it are searched in that process only. */
    public TestObjectReference(OSProcessInformation process)
    {
        this.process = process;
    }

    /** A bound reference to the given registered proxy. */
    public static TestObjectReference create(RemoteProxyReference rpr, long scriptCommandFlags)
    {
        TestObjectReference ref = new TestObjectReference(scriptCommandFlags);
        ref.remoteProxyReference = rpr;
        return ref;
    }

    public RemoteProxyReference getRemoteProxyReference()
    {
        return remoteProxyReference;
    }

    public long getScriptCommandFlags()
    {
        return scriptCommandFlags;
    }

    public boolean isBound()
    {
        return remoteProxyReference != null;
    }

    public boolean isDescribed()
    {
        return false;
    }

    public boolean isProcess()
    {
        return process != null;
    }

    public ITestObjectReference getAnchor()
    {
        return null;
    }

    public SpyMappedTestObject getMappedTestObject()
    {
        return null;
    }

    public OSProcessInformation getProcess()
    {
        return process;
    }

    public TestContext.Reference getTestContextReference()
    {
        return remoteProxyReference != null ? remoteProxyReference.getTestContextReference() : null;
    }

    public String toString()
    {
        if (remoteProxyReference != null)
            return remoteProxyReference.getClassName() + "(" + remoteProxyReference + ")";
        if (process != null)
            return "Process(" + process + ")";
        return "TestObjectReference";
    }
}
