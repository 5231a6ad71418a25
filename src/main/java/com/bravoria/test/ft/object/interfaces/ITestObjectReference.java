package com.bravoria.test.ft.object.interfaces;

import com.bravoria.test.ft.object.map.SpyMappedTestObject;
import com.bravoria.test.ft.sys.OSProcessInformation;
import com.bravoria.test.ft.sys.TestContext;

/**
 * What a test object handle refers to: a mapped object (possibly below an anchor), a process or
 * a registered object in some test context.
 */
public interface ITestObjectReference
{
    public ITestObjectReference getAnchor();

    public SpyMappedTestObject getMappedTestObject();

    public OSProcessInformation getProcess();

    public TestContext.Reference getTestContextReference();
}
