package com.bravoria.test.ft.vom;

import com.bravoria.test.ft.object.map.IMappedTestObject;

/**
 * The VisualTestDomain of a mapped object's domain (Html, Pdf, or the default).
 */
public class VisualDomain
{
    public static VisualTestDomain get(String domainName)
    {
        if ("Html".equals(domainName))
            return new VisualHtmlTestDomain();
        if ("Pdf".equals(domainName))
            return new VisualPdfTestDomain();
        return new VisualTestDomain();
    }

    public static IMappedTestObject getTopVisualParent(IMappedTestObject mto)
    {
        return get(mto.getDomainName()).getTopVisualParent(mto);
    }
}
