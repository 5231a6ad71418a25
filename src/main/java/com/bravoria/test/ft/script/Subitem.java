package com.bravoria.test.ft.script;

/**
 * Describes a part of a test object, or the objects to look for below it, by properties.
 */
public abstract class Subitem
{
}
