// Stands for the script services of a test-management run reached from a remote agent; no server is there, so it only keeps the class loader the services would be loaded through.
package com.bravoria.test.ft.services;

import com.bravoria.test.ft.util.FtClassLoader;

/**
 * The provider SuiteServiceManager builds for its service name.
 */
public class TSSRemoteProvider
{
	private FtClassLoader classLoader;

	public TSSRemoteProvider(FtClassLoader classLoader) throws ClassNotFoundException
	{
		if (classLoader == null)
			throw new ClassNotFoundException(getClass().getName());
		this.classLoader = classLoader;
	}
}
