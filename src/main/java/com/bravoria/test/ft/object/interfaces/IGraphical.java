package com.bravoria.test.ft.object.interfaces;

/**
 * Marks a test object that has a place on the screen.
 */
public interface IGraphical
{
}
