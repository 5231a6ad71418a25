// Stand-in for the native Windows routine that writes a .NET application configuration file; there is no .NET here.
package com.bravoria.test.ft.util;

/**
 * Writes the configuration that redirects an executable to the 1.0 framework's testing assembly.
 * Without .NET there is nothing to redirect, so the configuration is never written.
 */
public class NativeWriteConfig {
	/**
	 * @return false: no configuration was written
	 */
	public boolean nativeredirectTestingAssemblyToUse10Framework(String fullPathToExecutable) {
		return false;
	}
}
