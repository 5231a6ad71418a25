package com.bravoria.test.ft.script;

/**
 * A test project (datastore) that scripts belong to.
 */
public interface ITestProject
{
}
