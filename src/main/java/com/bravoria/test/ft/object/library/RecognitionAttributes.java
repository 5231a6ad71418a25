/*
 * Pairs a control class name with a HashtableEx of its recognition properties; both are set once
 * in the constructor and handed back as given, without copying or checks.
 */
package com.bravoria.test.ft.object.library;

import com.bravoria.test.ft.sys.HashtableEx;

/**
 * The recognition properties of one control class: property name to weight.
 */
public class RecognitionAttributes
{
    private String controlClassName;
    private HashtableEx properties;

    public RecognitionAttributes(String controlClassName, HashtableEx properties)
    {
        this.controlClassName = controlClassName;
        this.properties = properties;
    }

    public String getControlClassName()
    {
        return controlClassName;
    }

    public HashtableEx getProperties()
    {
        return properties;
    }

    public String toString()
    {
        // No separator is inserted between the name and the table's text, and a null name or table
        // prints as "null".
        return controlClassName + properties;
    }
}
