package com.bravoria.test.ft.sys.graphical;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * Facts about the screen.
 */
public class Screen
{
    /** The pixels a font size in points takes on this screen (points x dots per inch / 72). */
    public static int getPixelsFromPoints(int points)
    {
        int dpi = GraphicsEnvironment.isHeadless() ? 96 : Toolkit.getDefaultToolkit().getScreenResolution();
        return Math.round(points * dpi / 72.0f);
    }
}
