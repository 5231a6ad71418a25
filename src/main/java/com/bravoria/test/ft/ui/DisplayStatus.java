package com.bravoria.test.ft.ui;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * The state of one tool window: open or closed, and the way to save, close or raise it.
 * Commands that wait for their window block in waitForDisplayToComplete until it is closed.
 */
public class DisplayStatus {
	private final Window window;
	private boolean closed = false;
	private Runnable saver = null;

	public DisplayStatus(Window window) {
		this.window = window;
		window.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				setClosed();
			}
		});
	}

	/**
	 * The action run by save(), e.g. writing an edited file. None means save does nothing.
	 */
	public void setSaver(Runnable saver) {
		this.saver = saver;
	}

	public Window getWindow() {
		return window;
	}

	public synchronized boolean isClosed() {
		return closed;
	}

	private synchronized void setClosed() {
		closed = true;
		notifyAll();
	}

	/**
	 * Brings the window to the front.
	 */
	public void activate() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				window.setVisible(true);
				window.toFront();
			}
		});
	}

	/**
	 * Saves the window's data, on the event thread.
	 */
	public void save() {
		if (saver == null || isClosed())
			return;
		onEventThread(saver);
	}

	/**
	 * Closes the window, saving its data first when save is true.
	 */
	public void close(boolean save) {
		if (save)
			save();
		onEventThread(new Runnable() {
			public void run() {
				window.dispose();
			}
		});
		setClosed();
	}

	/**
	 * Blocks until the window is closed.
	 */
	public synchronized void waitForDisplayToComplete() {
		while (!closed) {
			try {
				wait();
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static void onEventThread(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException)
				throw (RuntimeException) e.getCause();
			throw new RuntimeException(e.getCause());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
