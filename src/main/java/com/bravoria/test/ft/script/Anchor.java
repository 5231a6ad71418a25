package com.bravoria.test.ft.script;

/**
 * Properties that the objects looked for must all have. An anchored set looks only at the direct
 * children of the object searched from; otherwise all its descendants are searched.
 */
public class Anchor extends Subitem
{
    private boolean anchored;
    private Property[] properties;

    public Anchor(boolean anchored, Property[] properties)
    {
        this.anchored = anchored;
        this.properties = properties;
    }

    public boolean getAnchored()
    {
        return anchored;
    }

    public Property[] getProperties()
    {
        return properties;
    }

    public String toString()
    {
        return java.util.Arrays.asList(properties).toString();
    }
}
