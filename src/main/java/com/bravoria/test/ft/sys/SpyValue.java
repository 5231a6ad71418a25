package com.bravoria.test.ft.sys;

import java.util.Hashtable;

/**
 * Values shared by name between the finder and the agent while an object is searched for.
 */
public class SpyValue
{
    public static final Hashtable pool = new Hashtable();
}
