package com.bravoria.test.ft.services;

/**
 * Progress of a recording as shown to the user.
 */
public interface IMonitor
{
	public void setStatus(String status);
}
