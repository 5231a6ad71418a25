package com.bravoria.test.ft.script;

/**
 * Constants shared by every test script.
 */
public interface RationalTestScriptConstants
{
}
