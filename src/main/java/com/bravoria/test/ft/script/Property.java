/*
 * Holds a name and a value fixed at construction, as used in the property sets of Anchor.
 */
package com.bravoria.test.ft.script;

/**
 * A property name and the value it must have.
 */
public class Property
{
    private String propertyName;
    private Object propertyValue;

    public Property(String propertyName, Object propertyValue)
    {
        this.propertyName = propertyName;
        this.propertyValue = propertyValue;
    }

    public String getPropertyName()
    {
        return propertyName;
    }

    public Object getPropertyValue()
    {
        return propertyValue;
    }

    public String toString()
    {
        // Concatenation prints a null value as "null", e.g. "text=null".
        return propertyName + "=" + propertyValue;
    }
}
