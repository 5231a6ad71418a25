package com.bravoria.test.ft.object.interfaces;

/**
 * A top-level window of an application under test.
 */
public interface IWindow
{
}
