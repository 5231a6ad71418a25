// Stand-in for the .NET global assembly cache registration of the testing assembly; there is no .NET here.
package com.bravoria.test.ft.sys;

/**
 * Registers the testing assembly in the .NET global assembly cache, so that other test programs can
 * load the test API. Without .NET no registration is ever needed.
 */
public class GACUtility {
	public static boolean doesTestAssemblyNeedRegistration() {
		return false;
	}

	public static boolean gACTestingAssembly() {
		return false;
	}

	public static void registerAssemblyName() {
	}
}
