/*
 * Shows the object recognition properties in a Swing tree window. library() builds sorted maps of
 * domain, control class and property to value, adding the installed defaults first and the
 * customized set second, so a class found in both keeps its customized properties. open reads that
 * library, has ToolFrame.onEventThread build the window from it, and then opens the window,
 * waiting for it to close when asked.
 */
package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.object.library.ClientRecognitionAttributesManager;
import com.bravoria.test.ft.object.library.RecognitionAttributes;
import com.bravoria.test.ft.ui.DisplayStatus;
import com.bravoria.test.ft.ui.jfc.ToolFrame;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The object library tool: the object recognition properties, by domain and control class,
 * with their weights; the customized ones replace the installed defaults of the same class.
 */
public class ObjectLibTool implements ICmdLineObject {
	private FtDebug debug = new FtDebug("tools");
	private boolean returnImmediate;

	/**
	 * @param returnImmediate false to return only after the window is closed
	 */
	public ObjectLibTool(boolean returnImmediate) {
		this.returnImmediate = returnImmediate;
	}

	public void run() throws RationalTestException {
		if (FtDebug.DEBUG)
			debug.verbose("ObjectLibTool: run");
		// The window is waited for only when returnImmediate is false.
		open(!returnImmediate);
	}

	public DisplayStatus open(boolean wait) {
		final Map library = library();
		// The library is read before this call, and the window is built inside the Callable that
		// ToolFrame.onEventThread runs; the returned Object is cast back to Window.
		Window window = (Window) ToolFrame.onEventThread(new Callable() {
			public Object call() {
				return new Window(library);
			}
		});
		return window.open(wait);
	}

	/**
	 * The recognition properties: domain → class → property → weight, sorted by name.
	 */
	public static Map library() {
		TreeMap library = new TreeMap();
		add(library, ClientRecognitionAttributesManager.getDefaultFilePropertiesForUI());
		add(library, ClientRecognitionAttributesManager.getCustomFilePropertiesForUI());
		return library;
	}

	/**
	 * A null domain map adds nothing. The keys of each inner map are not used: each
	 * RecognitionAttributes is filed under its own control class name, so a later call with the
	 * same domain and class replaces the earlier entry. Each property map is copied into a TreeMap
	 * so properties show sorted by name, and null properties become an empty map.
	 */
	private static void add(TreeMap library, Map domains) {
		if (domains == null)
			return;
		for (java.util.Iterator d = domains.entrySet().iterator(); d.hasNext();) {
			Map.Entry domain = (Map.Entry) d.next();
			TreeMap classes = (TreeMap) library.get(domain.getKey());
			if (classes == null)
				library.put(domain.getKey(), classes = new TreeMap());
			for (java.util.Iterator c = ((Map) domain.getValue()).values().iterator(); c.hasNext();) {
				RecognitionAttributes attributes = (RecognitionAttributes) c.next();
				Map props = attributes.getProperties();
				classes.put(attributes.getControlClassName(), props == null ? new TreeMap() : new TreeMap(props));
			}
		}
	}

	public String toString() {
		return "ObjectLibTool";
	}

	/**
	 * The window, registered as "ObjectLibrary".
	 */
	public static class Window extends ToolFrame {
		private final JTree tree;

		Window(Map library) {
			super(Message.fmt("tools.objectlibrary.title"), "ObjectLibrary");
			DefaultMutableTreeNode root = new DefaultMutableTreeNode(Message.fmt("tools.objectlibrary.root"));
			for (java.util.Iterator d = library.entrySet().iterator(); d.hasNext();) {
				Map.Entry domain = (Map.Entry) d.next();
				DefaultMutableTreeNode domainNode = new DefaultMutableTreeNode(domain.getKey());
				root.add(domainNode);
				for (java.util.Iterator c = ((Map) domain.getValue()).entrySet().iterator(); c.hasNext();) {
					Map.Entry cls = (Map.Entry) c.next();
					DefaultMutableTreeNode classNode = new DefaultMutableTreeNode(cls.getKey());
					domainNode.add(classNode);
					for (java.util.Iterator p = ((Map) cls.getValue()).entrySet().iterator(); p.hasNext();) {
						Map.Entry prop = (Map.Entry) p.next();
						classNode.add(new DefaultMutableTreeNode(prop.getKey() + " = " + prop.getValue()));
					}
				}
			}
			tree = new JTree(root);
			// getRowCount is read on every pass because expanding a row adds the rows below it.
			// Root and domain rows have paths of fewer than 3 nodes, so domains open to show their
			// classes while class rows stay collapsed.
			for (int i = 0; i < tree.getRowCount(); i++)
				if (tree.getPathForRow(i).getPathCount() < 3)
					tree.expandRow(i);
			JScrollPane pane = new JScrollPane(tree);
			pane.setPreferredSize(new Dimension(420, 480));
			getContentPane().add(pane, BorderLayout.CENTER);
		}

		public JTree getTree() {
			return tree;
		}
	}
}
