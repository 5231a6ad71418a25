package com.bravoria.test.ft.sys.graphical;

import com.bravoria.test.ft.util.FtDebug;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Screen pictures: captures a rectangle of the screen, writes a picture to a file in the format
 * its extension names (png when the extension names no format ImageIO writes), and compares two
 * picture files pixel by pixel.
 */
public class LeadImage
{
	private static FtDebug debug = new FtDebug("LeadImage");

	/**
	 * Captures the screen rectangle. The file name is only traced; null when the rectangle is
	 * empty or the screen cannot be read (no display).
	 */
	public static BufferedImage capture(Rectangle r, String fileName)
	{
		if (r == null || r.width <= 0 || r.height <= 0)
			return null;
		try
		{
			if (FtDebug.DEBUG)
				debug.verbose("capture " + r + " for " + fileName);
			return new Robot().createScreenCapture(r);
		}
		catch (Exception e)
		{
			debug.warning("cannot capture " + r + ": " + e);
			return null;
		}
	}

	/** Writes the picture; false when it cannot be written. */
	public static boolean Write(BufferedImage image, String fileName)
	{
		if (image == null || fileName == null)
			return false;
		String format = "png";
		int dot = fileName.lastIndexOf('.');
		if (dot > 0 && ImageIO.getImageWritersBySuffix(fileName.substring(dot + 1)).hasNext())
			format = fileName.substring(dot + 1).toLowerCase();
		try
		{
			File f = new File(fileName);
			if (f.getAbsoluteFile().getParentFile() != null)
				f.getAbsoluteFile().getParentFile().mkdirs();
			BufferedImage out = image;
			if ((format.equals("jpg") || format.equals("jpeg") || format.equals("bmp")) && image.getColorModel().hasAlpha())
			{
				out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
				out.getGraphics().drawImage(image, 0, 0, null);
			}
			return ImageIO.write(out, format, f);
		}
		catch (Exception e)
		{
			debug.warning("cannot write " + fileName + ": " + e);
			return false;
		}
	}

	/**
	 * Compares two picture files.
	 *
	 * @param area the part of the pictures to compare, null for the whole
	 * @param translate when true the smaller picture may sit anywhere inside the larger one;
	 *        otherwise both must have the same size and the same pixels
	 * @return true when the pictures are equal; false when they differ or one cannot be read
	 */
	public static boolean compare(String expectedFile, String actualFile, Rectangle area, boolean translate)
	{
		BufferedImage expected = read(expectedFile);
		BufferedImage actual = read(actualFile);
		if (expected == null || actual == null)
			return false;
		if (area != null)
		{
			Rectangle bounds = area.intersection(new Rectangle(0, 0, expected.getWidth(), expected.getHeight()))
				.intersection(new Rectangle(0, 0, actual.getWidth(), actual.getHeight()));
			if (bounds.isEmpty())
				return false;
			expected = expected.getSubimage(bounds.x, bounds.y, bounds.width, bounds.height);
			actual = actual.getSubimage(bounds.x, bounds.y, bounds.width, bounds.height);
		}
		if (!translate)
			return expected.getWidth() == actual.getWidth() && expected.getHeight() == actual.getHeight()
				&& matches(expected, actual, 0, 0);
		BufferedImage small = expected, large = actual;
		if (small.getWidth() > large.getWidth() || small.getHeight() > large.getHeight())
		{
			small = actual;
			large = expected;
		}
		if (small.getWidth() > large.getWidth() || small.getHeight() > large.getHeight())
			return false;
		for (int y = 0; y <= large.getHeight() - small.getHeight(); ++y)
			for (int x = 0; x <= large.getWidth() - small.getWidth(); ++x)
				if (matches(small, large, x, y))
					return true;
		return false;
	}

	/** True when every pixel of small equals the pixel of large at offset (dx, dy). */
	private static boolean matches(BufferedImage small, BufferedImage large, int dx, int dy)
	{
		for (int y = 0; y < small.getHeight(); ++y)
			for (int x = 0; x < small.getWidth(); ++x)
				if ((small.getRGB(x, y) | 0xff000000) != (large.getRGB(x + dx, y + dy) | 0xff000000))
					return false;
		return true;
	}

	private static BufferedImage read(String fileName)
	{
		try
		{
			return fileName != null ? ImageIO.read(new File(fileName)) : null;
		}
		catch (Exception e)
		{
			debug.warning("cannot read " + fileName + ": " + e);
			return null;
		}
	}
}
