package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.ui.DisplayStatus;
import com.bravoria.test.ft.ui.jfc.ToolFrame;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

/**
 * The test-object inspector: shows the properties of the control under the mouse pointer,
 * looked up again twice a second.
 */
public class InspectorTool implements ICmdLineObject {
	private FtDebug debug = new FtDebug("tools");

	/**
	 * Opens the inspector and waits until it is closed.
	 */
	public void run() throws RationalTestException {
		if (FtDebug.DEBUG)
			debug.verbose("InspectorTool: run");
		open(true);
	}

	/**
	 * Opens the inspector; when wait is true, returns only after it is closed.
	 */
	public DisplayStatus open(boolean wait) {
		Inspector inspector = (Inspector) ToolFrame.onEventThread(new Callable() {
			public Object call() {
				return new Inspector();
			}
		});
		return inspector.open(wait);
	}

	public String toString() {
		return "InspectorTool";
	}

	/**
	 * The readable properties of a control: its class, and each bean property of a plain type.
	 */
	public static Map properties(Component c) {
		TreeMap props = new TreeMap();
		props.put("class", c.getClass().getName());
		try {
			PropertyDescriptor[] pds = Introspector.getBeanInfo(c.getClass()).getPropertyDescriptors();
			for (int i = 0; i < pds.length; i++) {
				Method read = pds[i].getReadMethod();
				Class type = pds[i].getPropertyType();
				if (read == null || type == null || !isPlain(type))
					continue;
				try {
					Object value = read.invoke(c, new Object[0]);
					props.put(pds[i].getName(), String.valueOf(value));
				} catch (Exception e) {
					// a property that cannot be read is left out
				}
			}
		} catch (Exception e) {
			// no bean information: the class alone
		}
		return props;
	}

	private static boolean isPlain(Class type) {
		return type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type)
				|| type == Boolean.class || type == Color.class || type == Font.class || type == Dimension.class
				|| type == Point.class || type == Rectangle.class;
	}

	/**
	 * The inspector window.
	 */
	public static class Inspector extends ToolFrame {
		private final JLabel current = new JLabel(" ");
		private final DefaultTableModel model = new DefaultTableModel(
				new Object[] { Message.fmt("tools.inspector.property"), Message.fmt("tools.inspector.value") }, 0);
		private final Timer timer;
		private Component shown = null;

		Inspector() {
			super(Message.fmt("tools.inspector.title"), "Inspector");
			getContentPane().add(current, BorderLayout.NORTH);
			getContentPane().add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
			setPreferredSize(new Dimension(420, 480));
			timer = new Timer(500, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (!isDisplayable()) {
						timer.stop();
						return;
					}
					PointerInfo pointer = MouseInfo.getPointerInfo();
					if (pointer != null)
						inspect(pointer.getLocation());
				}
			});
			timer.start();
		}

		/**
		 * Shows the control at the screen point, if it is not in this window.
		 *
		 * @return the control shown, or null when there is none
		 */
		public Component inspect(Point screen) {
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++) {
				Window w = windows[i];
				if (w == this || !w.isShowing())
					continue;
				Point p = new Point(screen);
				SwingUtilities.convertPointFromScreen(p, w);
				if (!w.contains(p))
					continue;
				Component c = SwingUtilities.getDeepestComponentAt(w, p.x, p.y);
				if (c == null)
					c = w;
				if (c != shown)
					show(c);
				return c;
			}
			return null;
		}

		private void show(Component c) {
			shown = c;
			current.setText(c.getClass().getName() + (c.getName() != null ? " \"" + c.getName() + "\"" : ""));
			model.setRowCount(0);
			Map props = properties(c);
			for (java.util.Iterator it = props.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				model.addRow(new Object[] { e.getKey(), e.getValue() });
			}
		}

		/**
		 * @return the value shown for the property, or null
		 */
		public String getShownValue(String property) {
			for (int i = 0; i < model.getRowCount(); i++)
				if (property.equals(model.getValueAt(i, 0)))
					return (String) model.getValueAt(i, 1);
			return null;
		}
	}
}
