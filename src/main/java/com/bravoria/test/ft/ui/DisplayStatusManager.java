package com.bravoria.test.ft.ui;

import com.bravoria.test.ft.util.FtDebug;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The open tool windows by name: a displayed file by its file name, the tools by
 * "ObjectLibrary", "Enabler", "AppConfigTool", "Inspector" and the wizards by their own names.
 */
public class DisplayStatusManager {
	private static FtDebug debug = new FtDebug("ui");
	private static DisplayStatusManager manager = new DisplayStatusManager();

	private final LinkedHashMap windows = new LinkedHashMap();

	public static DisplayStatusManager getDisplayStatusManager() {
		return manager;
	}

	/**
	 * Registers a window under a name, replacing a closed one of the same name.
	 */
	public synchronized void add(String name, DisplayStatus status) {
		windows.put(name, status);
	}

	/**
	 * @return the window registered under the name, or null
	 */
	public synchronized DisplayStatus get(String name) {
		return (DisplayStatus) windows.get(name);
	}

	/**
	 * @return the open window registered under the name, or null
	 */
	public DisplayStatus getOpen(String name) {
		DisplayStatus status = get(name);
		return status == null || status.isClosed() ? null : status;
	}

	private synchronized DisplayStatus remove(String name) {
		return (DisplayStatus) windows.remove(name);
	}

	/**
	 * Closes the named window if it is open, saving first when save is true.
	 */
	public static void closeWindow(String name, boolean save) {
		if (FtDebug.DEBUG)
			debug.verbose("closeWindow " + name + " save=" + save);
		DisplayStatus status = manager.remove(name);
		if (status != null && !status.isClosed())
			status.close(save);
	}

	/**
	 * Saves the named window's data if it is open.
	 */
	public static void saveWindow(String name) {
		DisplayStatus status = manager.getOpen(name);
		if (status != null)
			status.save();
	}

	/**
	 * Closes every window without saving.
	 */
	public static void closeAllWindows() {
		ArrayList names;
		synchronized (manager) {
			names = new ArrayList(manager.windows.keySet());
		}
		for (int i = 0; i < names.size(); i++)
			closeWindow((String) names.get(i), false);
	}
}
