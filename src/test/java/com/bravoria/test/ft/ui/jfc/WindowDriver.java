package com.bravoria.test.ft.ui.jfc;

import com.bravoria.test.ft.ui.DisplayStatus;
import com.bravoria.test.ft.ui.DisplayStatusManager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Drives tool windows from tests: runs a command in the background, waits for its window by
 * name, and acts on the event thread.
 */
public class WindowDriver {
	private final Thread thread;
	private Throwable failure = null;

	/**
	 * Starts the command in the background.
	 */
	public WindowDriver(final Runnable command) {
		thread = new Thread(new Runnable() {
			public void run() {
				try {
					command.run();
				} catch (Throwable t) {
					failure = t;
				}
			}
		});
		thread.start();
	}

	/**
	 * Waits for the command to end and throws what it threw.
	 */
	public void join() throws Throwable {
		thread.join(20000);
		if (thread.isAlive())
			throw new AssertionError("the command did not end");
		if (failure != null)
			throw failure;
	}

	public boolean isRunning() {
		return thread.isAlive();
	}

	/**
	 * The open window of that name, waited for while the command runs.
	 */
	public Object window(String name) throws Throwable {
		for (int i = 0; i < 400 && thread.isAlive(); i++) {
			DisplayStatus status = DisplayStatusManager.getDisplayStatusManager().getOpen(name);
			if (status != null && status.getWindow().isShowing())
				return status.getWindow();
			Thread.sleep(50);
		}
		join();
		throw new AssertionError("no window " + name);
	}

	/**
	 * The open window of that name, waited for up to 20 seconds.
	 */
	public static Object openWindow(String name) {
		for (int i = 0; i < 400; i++) {
			DisplayStatus status = DisplayStatusManager.getDisplayStatusManager().getOpen(name);
			if (status != null && status.getWindow().isShowing())
				return status.getWindow();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		throw new AssertionError("no window " + name);
	}

	/**
	 * Runs the action on the event thread, as a click would.
	 */
	public static Object edt(Callable action) {
		return ToolFrame.onEventThread(action);
	}

	public static File write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	public static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
