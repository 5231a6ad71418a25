package com.bravoria.test.ft.ui.jfc;

import com.bravoria.test.ft.application.InspectorTool;
import com.bravoria.test.ft.object.interfaces.GuiTestObject;
import com.bravoria.test.ft.object.map.ObjectMap;
import com.bravoria.test.ft.ui.DisplayStatus;
import com.bravoria.test.ft.ui.Highlight;

import java.awt.Rectangle;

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
	 * Flashes a border around the test object of the map with the given id, found in the
	 * application under test, or removes the highlight when cancel is true.
	 */
	public void callStaticHighlight(String datastore, String mapName, String objectId, Object unused, boolean cancel) {
		if (cancel) {
			Highlight.cancel();
			return;
		}
		ObjectMap map = ObjectMap.load(ObjectMap.locateFile(datastore, mapName));
		GuiTestObject testObject = new GuiTestObject(map.getSharedInstance(objectId));
		try {
			Rectangle bounds = testObject.getScreenRectangle();
			Highlight.show(bounds);
		} finally {
			testObject.unregister();
		}
	}
}
