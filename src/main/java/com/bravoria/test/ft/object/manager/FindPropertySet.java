package com.bravoria.test.ft.object.manager;

import com.bravoria.test.ft.UnsupportedSubitemException;
import com.bravoria.test.ft.script.Anchor;
import com.bravoria.test.ft.script.Property;
import com.bravoria.test.ft.script.Subitem;

import java.util.Arrays;

/**
 * The properties a find below a test object looks for, and whether only the direct children are
 * searched (an anchored set) or all descendants.
 */
public class FindPropertySet implements java.io.Serializable
{
    private Property[] properties;
    private boolean childrenOnly;

    public FindPropertySet(Property[] properties, boolean childrenOnly)
    {
        this.properties = properties;
        this.childrenOnly = childrenOnly;
    }

    /** The set an Anchor describes; other subitems cannot describe a find. */
    public static FindPropertySet generatePropertySet(Subitem subitem)
    {
        if (!(subitem instanceof Anchor))
            throw new UnsupportedSubitemException(subitem);
        Anchor a = (Anchor)subitem;
        return new FindPropertySet(a.getProperties(), a.getAnchored());
    }

    public Property[] getProperties()
    {
        return properties;
    }

    public boolean isChildrenOnly()
    {
        return childrenOnly;
    }

    public String toString()
    {
        return Arrays.asList(properties).toString();
    }
}
