package com.bravoria.test.ft.sys;

/**
 * The outcome of hooking a running process or browser into the tool. A new HookInfo stands for
 * "nothing was hooked".
 */
public class HookInfo {
	public HookInfo() {
	}
}
