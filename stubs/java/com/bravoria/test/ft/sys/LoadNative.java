// Stand-in for the loader of the product's native Windows library; no native library exists on this platform.
package com.bravoria.test.ft.sys;

/**
 * Loads the native library that the Windows-only commands call into.
 */
public class LoadNative {
	/**
	 * Nothing to load here: the commands that need native code are Windows-only.
	 */
	public static void load() {
	}
}
