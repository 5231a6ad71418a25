package com.bravoria.test.ft.script;

/**
 * Base of test scripts below RationalTestScript; builds on the datapool support.
 */
public abstract class SubitemFactory extends DatapoolScriptSupport
{
}
