package com.bravoria.test.ft.ui.jfc;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.application.InspectorTool;
import com.bravoria.test.ft.ui.DisplayStatus;
import com.bravoria.test.ft.ui.Highlight;
import com.bravoria.test.ft.util.Message;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.concurrent.Callable;

/**
 * The inspector and highlight tools for a session.
 */
public class Display {
	/**
	 * Opens the test-object inspector without waiting for it.
	 */
	public DisplayStatus callStaticRunTestObjectInspectorTool() {
		return new InspectorTool().open(false);
	}

	/**
	 * Flashes a border around the showing component of the given name, or removes the highlight
	 * when cancel is true.
	 */
	public void callStaticHighlight(String datastore, String mapName, final String objectName, Object unused,
			boolean cancel) {
		if (cancel) {
			Highlight.cancel();
			return;
		}
		Rectangle bounds = (Rectangle) ToolFrame.onEventThread(new Callable() {
			public Object call() {
				Window[] windows = Window.getWindows();
				for (int i = 0; i < windows.length; i++) {
					Component c = find(windows[i], objectName);
					if (c != null)
						return new Rectangle(c.getLocationOnScreen(), c.getSize());
				}
				return null;
			}
		});
		if (bounds == null)
			throw new RationalTestException(Message.fmt("tools.highlight.not_found", objectName));
		Highlight.show(bounds);
	}

	private static Component find(Component c, String name) {
		if (!c.isShowing())
			return null;
		if (name.equals(c.getName()))
			return c;
		if (c instanceof Container) {
			Component[] children = ((Container) c).getComponents();
			for (int i = 0; i < children.length; i++) {
				Component found = find(children[i], name);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
