package com.bravoria.test.ft.ui;

import java.awt.Font;
import java.util.Enumeration;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * Look and feel and font settings shared by every window of the product.
 */
public class UiUtil {
	/**
	 * Uses the platform's own look and feel. A look and feel that cannot be set (for example
	 * with no display) leaves Swing's default in place.
	 */
	public static void setDefaultLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Throwable t) {
			// the default look and feel stays
		}
	}

	/**
	 * Sets the font of every Swing component type to the given name, style and size.
	 */
	public static void setFontAll(String name, int style, int size) {
		FontUIResource font = new FontUIResource(new Font(name, style, size));
		Enumeration keys = UIManager.getDefaults().keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			if (UIManager.get(key) instanceof FontUIResource) {
				UIManager.put(key, font);
			}
		}
	}
}
