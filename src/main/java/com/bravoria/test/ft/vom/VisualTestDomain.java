package com.bravoria.test.ft.vom;

import com.bravoria.test.ft.object.map.IMappedTestObject;

/**
 * How a domain's objects group into the images of a visual object map. By default the image is
 * the object's top-level window; domains whose windows hold documents or pages override this.
 */
public class VisualTestDomain
{
    /** The object whose image holds mto: its top-level parent. */
    public IMappedTestObject getTopVisualParent(IMappedTestObject mto)
    {
        return mto.getTopParent();
    }

    /** The objects of a top-level object that have images of their own. */
    public IMappedTestObject[] getTopVisualParentForTopObjects(IMappedTestObject topObj)
    {
        return new IMappedTestObject[] { topObj };
    }

    /** A made-up window of the application above the top visual parent, or null when there is none. */
    public IMappedTestObject getTopAUTParent(IMappedTestObject mto)
    {
        return null;
    }
}
