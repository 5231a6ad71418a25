package com.bravoria.test.ft.object.library;

import com.bravoria.test.ft.domain.java.JavaDomain;
import com.bravoria.test.ft.sys.HashtableEx;
import com.bravoria.test.ft.sys.SpyMap;
import com.bravoria.test.ft.util.FtDebug;

/**
 * The recognition properties of control classes, by domain: domain name to a SpyMap of control
 * class name to RecognitionAttributes.
 */
public class RecognitionAttributesManager
{
    protected static FtDebug debug = new FtDebug("recognitionattributes");

    protected HashtableEx recognitionAtt = new HashtableEx();

    /** True for the domains the agent of this JVM can search. */
    public boolean doesDomainExistsInSpy(String domainName)
    {
        return JavaDomain.NAME.equals(domainName);
    }

    /** Adds (or replaces) the attributes of one control class of the domain. */
    public void add(String domainName, RecognitionAttributes attributes)
    {
        SpyMap classes = (SpyMap)recognitionAtt.get(domainName);
        if (classes == null)
            recognitionAtt.put(domainName, classes = new SpyMap());
        classes.put(attributes.getControlClassName(), attributes);
    }
}
