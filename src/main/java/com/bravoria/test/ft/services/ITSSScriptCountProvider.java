package com.bravoria.test.ft.services;

/**
 * Supplies script instance numbers shared by every agent of a test-management run; registered
 * with the ServiceBroker when such a run provides one.
 */
public interface ITSSScriptCountProvider
{
	public int getGlobalScriptIterationCount();
}
