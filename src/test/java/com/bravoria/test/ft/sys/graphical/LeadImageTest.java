/*
 * Shows an undecorated frame split into a red half and a blue half, then captures screen regions
 * through a rational_ft_impl session and compares them with compareImagesJ. Two red crops must
 * match, and red against blue must not. A crop spanning both halves matches only when shifting is
 * allowed, and a missing file fails. A zero-width capture fails without writing a file.
 */
package com.bravoria.test.ft.sys.graphical;

import static org.junit.Assert.*;

import com.bravoria.test.ft.application.rational_ft_impl;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Robot;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Screen pictures taken and compared through the session, as an IDE asks for them (needs a display: xvfb-run).
 */
public class LeadImageTest
{
	/**
	 * A plain panel filled with one color, so any crop taken inside it is uniform.
	 */
	private static JPanel panel(Color c)
	{
		JPanel p = new JPanel();
		p.setBackground(c);
		return p;
	}

	@Test
	public void captureAndCompare() throws Exception
	{
		File dir = Files.createTempDirectory("leadimage").toFile();
		final JFrame frame = new JFrame("pictures");
		SwingUtilities.invokeAndWait(() -> {
			frame.getContentPane().setLayout(new GridLayout(1, 2));
			frame.getContentPane().add(panel(Color.RED));
			frame.getContentPane().add(panel(Color.BLUE));
			frame.setUndecorated(true);
			frame.setBounds(50, 50, 200, 100);
			frame.setVisible(true);
		});
		// Waiting for the event queue and then half a second gives the window time to be painted
		// before its pixels are captured.
		new Robot().waitForIdle();
		Thread.sleep(500);
		try
		{
			Point p = frame.getContentPane().getLocationOnScreen();
			rational_ft_impl ft = new rational_ft_impl();
			ft.initSession(dir.getPath());
			// The frame is 200 by 100 with two halves 100 wide each. Offsets 10 and 20 fall in the
			// red half and 130 in the blue half. The 80-wide crop from 60 spans x 60 to 140,
			// across the boundary at 100.
			String red1 = dir + "/red1.png", red2 = dir + "/red2.bmp", blue = dir + "/blue.png", both = dir + "/both.png";
			assertTrue(ft.captureImageAndWriteJ(red1, p.x + 10, p.y + 10, 40, 40));
			assertTrue(ft.captureImageAndWriteJ(red2, p.x + 20, p.y + 30, 40, 40));
			assertTrue(ft.captureImageAndWriteJ(blue, p.x + 130, p.y + 10, 40, 40));
			assertTrue(ft.captureImageAndWriteJ(both, p.x + 60, p.y + 10, 80, 40));
			assertTrue(ft.compareImagesJ(red1, red2, false));
			assertFalse(ft.compareImagesJ(red1, blue, false));
			// the red square sits inside the picture across both halves only when shifting is allowed
			assertFalse(ft.compareImagesJ(red1, both, false));
			assertTrue(ft.compareImagesJ(red1, both, true));
			assertFalse(ft.compareImagesJ(red1, dir + "/none.png", false));
			// A width of 0 must make the capture return false and leave no file behind.
			assertFalse(ft.captureImageAndWriteJ(dir + "/empty.png", p.x, p.y, 0, 10));
			assertFalse(new File(dir, "empty.png").exists());
		}
		finally
		{
			frame.dispose();
		}
	}
}
