// Stands for the script services of a test-management run (shared script instance numbers); no server is there, so it only keeps the class loader the services would be loaded through.
package com.bravoria.test.ft.services;

import com.bravoria.test.ft.util.FtClassLoader;

/**
 * The provider SuiteServiceManager builds for its service name.
 */
public class TSSProvider
{
	private FtClassLoader classLoader;

	public TSSProvider(FtClassLoader classLoader) throws ClassNotFoundException
	{
		if (classLoader == null)
			throw new ClassNotFoundException(getClass().getName());
		this.classLoader = classLoader;
	}
}
