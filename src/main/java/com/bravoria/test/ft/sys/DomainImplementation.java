package com.bravoria.test.ft.sys;

import java.util.Vector;

/**
 * A test domain (Java, Html, ...) with the objects that belong to it.
 */
public class DomainImplementation
{
    private String name;
    private Vector objects;

    public DomainImplementation(String name, Vector objects)
    {
        this.name = name;
        this.objects = objects;
    }

    public String getName()
    {
        return name;
    }

    public Vector getObjects()
    {
        return objects;
    }
}
