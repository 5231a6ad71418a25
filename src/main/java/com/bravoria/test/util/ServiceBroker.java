package com.bravoria.test.util;

import java.util.Hashtable;

/**
 * Finds the services of the program by name (by convention the class name of the service's
 * interface). A service is there once something has registered it; findService gives null
 * otherwise.
 */
public class ServiceBroker
{
	private static ServiceBroker broker = new ServiceBroker();

	private Hashtable services = new Hashtable();

	public static ServiceBroker getServiceBroker()
	{
		return broker;
	}

	public Object findService(String name)
	{
		return name == null ? null : services.get(name);
	}

	public void registerService(String name, Object service)
	{
		if (service == null)
			services.remove(name);
		else
			services.put(name, service);
	}
}
