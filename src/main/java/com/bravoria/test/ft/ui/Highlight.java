package com.bravoria.test.ft.ui;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Flashes a border around a screen rectangle, e.g. the bounds of a test object.
 * The border is four thin windows, shown and hidden every flash interval until the display
 * time has passed.
 */
public class Highlight {
	private static Color borderColor = Color.red;
	private static int borderWidth = 3;
	private static int flashInterval = 250;
	private static int displayTime = 2000;

	private static JWindow[] edges = null;
	private static Timer timer = null;

	/**
	 * Sets how highlights look: border colour, border width in pixels, flash interval and display
	 * time in milliseconds. Values below one keep the current setting.
	 */
	public static synchronized void setOptions(Color color, int width, int interval, int time) {
		if (color != null)
			borderColor = color;
		if (width > 0)
			borderWidth = width;
		if (interval > 0)
			flashInterval = interval;
		if (time > 0)
			displayTime = time;
	}

	/**
	 * Flashes the border around the rectangle, replacing any highlight on show.
	 */
	public static void show(final Rectangle r) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				showNow(r);
			}
		});
	}

	/**
	 * Removes the highlight on show, if any.
	 */
	public static void cancel() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				hideNow();
			}
		});
	}

	/**
	 * @return true while a highlight is on show
	 */
	public static boolean isShowing() {
		return timer != null;
	}

	private static void showNow(Rectangle r) {
		hideNow();
		int w;
		Color c;
		final int interval;
		final int time;
		synchronized (Highlight.class) {
			w = borderWidth;
			c = borderColor;
			interval = flashInterval;
			time = displayTime;
		}
		Rectangle[] bounds = new Rectangle[] {
			new Rectangle(r.x - w, r.y - w, r.width + 2 * w, w),
			new Rectangle(r.x - w, r.y + r.height, r.width + 2 * w, w),
			new Rectangle(r.x - w, r.y, w, r.height),
			new Rectangle(r.x + r.width, r.y, w, r.height) };
		edges = new JWindow[4];
		for (int i = 0; i < 4; i++) {
			edges[i] = new JWindow();
			edges[i].getContentPane().setBackground(c);
			edges[i].setBounds(bounds[i]);
			edges[i].setAlwaysOnTop(true);
			edges[i].setVisible(true);
		}
		final long end = System.currentTimeMillis() + time;
		timer = new Timer(interval, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (edges == null)
					return;
				if (System.currentTimeMillis() >= end) {
					hideNow();
					return;
				}
				boolean visible = !edges[0].isVisible();
				for (int i = 0; i < 4; i++)
					edges[i].setVisible(visible);
			}
		});
		timer.start();
	}

	private static void hideNow() {
		if (timer != null)
			timer.stop();
		timer = null;
		if (edges != null)
			for (int i = 0; i < 4; i++)
				edges[i].dispose();
		edges = null;
	}
}
