package com.bravoria.test.ft.object.interfaces;

/**
 * The screen of the machine the test runs on.
 */
public interface IScreen
{
}
