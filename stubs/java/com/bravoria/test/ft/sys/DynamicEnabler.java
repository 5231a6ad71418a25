// Stands for the native hook that injects the tool into a running process or browser (Windows DLL injection); nothing is injected here.
package com.bravoria.test.ft.sys;

import com.bravoria.test.ft.sys.graphical.Window;

/**
 * Hooks running processes on demand. No process outside this JVM can be hooked here, so each call
 * answers that nothing was hooked.
 */
public class DynamicEnabler {
	public static HookInfo hookProcess(Window window, String domain) {
		return new HookInfo();
	}

	public static HookInfo hookProcess(long processId) {
		return new HookInfo();
	}

	public static HookInfo hookProcess(String processName) {
		return new HookInfo();
	}

	public static HookInfo hookBrowsers() {
		return new HookInfo();
	}
}
