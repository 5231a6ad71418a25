/*
 * Drives the tool's display commands against a small Swing window holding one button named buy.
 * The inspector must show that button's text, class and name once the pointer is over it.
 * Highlight must show and then cancel on a mapped object stored in an object map file. The object
 * library must list recognition properties, with a customization file replacing an installed
 * default. Tool windows are waited for with WindowDriver polling loops, and tearDown closes every
 * tool window and disposes the application frame.
 */
package com.bravoria.test.ft.ui.jfc;

import static org.junit.Assert.*;

import com.bravoria.test.ft.application.InspectorTool;
import com.bravoria.test.ft.application.ObjectLibTool;
import com.bravoria.test.ft.object.map.MappedTestObject;
import com.bravoria.test.ft.object.map.ObjectMap;
import com.bravoria.test.ft.services.FtInstallOptions;
import com.bravoria.test.ft.ui.DisplayStatus;
import com.bravoria.test.ft.ui.DisplayStatusManager;
import com.bravoria.test.ft.ui.Highlight;
import com.ibm.rational.test.ft.tools.interfaces.FtTools;

import java.awt.Point;
import java.awt.Robot;
import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * -inspector, the session's inspector and highlight, and -objectlibrary.
 */
public class DisplayToolsTest {
	/**
	 * A fresh folder for each test, used as the datastore for the map file and as user.home for
	 * the customization file.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private JFrame app;

	/**
	 * Closing the tool windows before disposing the frame keeps an inspector or library window
	 * from lingering into the next test.
	 */
	@After
	public void tearDown() {
		DisplayStatusManager.closeAllWindows();
		if (app != null)
			app.dispose();
	}

	/**
	 * Builds and shows the frame on the event thread and returns its button; the name buy is what
	 * the inspector is expected to report.
	 */
	private JButton showApplication() {
		return (JButton) WindowDriver.edt(new Callable() {
			public Object call() {
				app = new JFrame("Shop");
				JButton buy = new JButton("Buy");
				buy.setName("buy");
				app.getContentPane().add(buy);
				app.setBounds(400, 300, 200, 120);
				app.setVisible(true);
				return buy;
			}
		});
	}

	/** The inspector shows the properties of the Swing control under the mouse pointer. */
	@Test
	public void inspectorFollowsThePointer() throws Exception {
		final JButton buy = showApplication();
		DisplayStatus status = FtTools.INSTANCE.getDisplay().callStaticRunTestObjectInspectorTool();
		// The inspector window appears asynchronously, so it is polled for by name for up to about
		// 20 seconds.
		InspectorTool.Inspector inspector = (InspectorTool.Inspector) WindowDriver.openWindow("Inspector");
		// Reads the button's position on the event thread and moves to its centre, so the pointer
		// lands inside the button.
		Point p = (Point) WindowDriver.edt(new Callable() {
			public Object call() {
				Point at = buy.getLocationOnScreen();
				at.translate(buy.getWidth() / 2, buy.getHeight() / 2);
				return at;
			}
		});
		new Robot().mouseMove(p.x, p.y);
		// Polls up to 60 times at 100 ms, about 6 seconds in all, for the inspector to catch up
		// with the pointer move.
		for (int i = 0; i < 60 && !"Buy".equals(inspector.getShownValue("text")); i++)
			Thread.sleep(100);
		assertEquals("Buy", inspector.getShownValue("text"));
		assertEquals("javax.swing.JButton", inspector.getShownValue("class"));
		assertEquals("buy", inspector.getShownValue("name"));
		status.close(false);
		assertTrue(status.isClosed());
	}

	/** highlight flashes a border around the mapped test object; cancel removes it; an id not in the map is refused. */
	@Test
	public void highlightMappedObject() throws Exception {
		showApplication();
		ObjectMap map = new ObjectMap();
		MappedTestObject mto = new MappedTestObject();
		mto.setDomainName("Java");
		mto.setClassName("javax.swing.JButton");
		mto.setTestObjectClassName("GuiTestObject");
		// The mapped button is described by class and by the text Buy at weight 100.
		mto.setProperty("text", "Buy", 100);
		// The id returned here is the one highlight is asked for. The id 99 used further down is
		// expected to be refused with a RuntimeException.
		String id = map.addElement(mto, true);
		ObjectMap.store(map, new File(tmp.getRoot(), "shop.rftxmap"));
		String ds = tmp.getRoot().getPath();
		FtTools.INSTANCE.getDisplay().callStaticHighlight(ds, "shop.rftxmap", id, null, false);
		// Polls up to 40 times at 50 ms, about 2 seconds, for the highlight to appear. The call
		// after it passes true to cancel, and the next loop waits for the highlight to go.
		for (int i = 0; i < 40 && !Highlight.isShowing(); i++)
			Thread.sleep(50);
		assertTrue(Highlight.isShowing());
		FtTools.INSTANCE.getDisplay().callStaticHighlight(ds, "shop.rftxmap", id, null, true);
		for (int i = 0; i < 40 && Highlight.isShowing(); i++)
			Thread.sleep(50);
		assertFalse(Highlight.isShowing());
		try {
			FtTools.INSTANCE.getDisplay().callStaticHighlight(ds, "shop.rftxmap", "99", null, false);
			fail();
		} catch (RuntimeException e) {
		}
	}

	/** -objectlibrary: the recognition properties by domain and class, customized classes replacing defaults. */
	@Test
	public void objectLibraryShowsRecognitionProperties() throws Throwable {
		// The install dir and user.home are global state, so both are saved here and restored in
		// finally for later tests.
		String install = FtInstallOptions.getInstallDir();
		String home = System.getProperty("user.home");
		try {
			// the install folder's file as it ships
			FtInstallOptions.setInstallDir(new File("src/main/install").getAbsolutePath());
			System.setProperty("user.home", tmp.getRoot().getPath());
			// The customization gives JButton text weight 80. The result must be exactly
			// {text=80}, showing the customized class replaces the default rather than merging
			// with it, while JLabel keeps its default text weight 100.
			WindowDriver.write(new File(tmp.getRoot(), ".rational_ft/customization/CustomObjRecProp.rftop"),
					"[Java javax.swing.JButton]\ntext=80\n");
			Map java = (Map) ObjectLibTool.library().get("Java");
			assertEquals("{text=80}", java.get("javax.swing.JButton").toString());
			assertEquals(Integer.valueOf(100), ((Map) java.get("javax.swing.JLabel")).get("text"));

			// ObjectLibTool runs in the background through WindowDriver. The closeWindow call
			// below is expected to let run return, which join checks within 20 seconds.
			WindowDriver command = new WindowDriver(new Runnable() {
				public void run() {
					new ObjectLibTool(false).run();
				}
			});
			ObjectLibTool.Window window = (ObjectLibTool.Window) command.window("ObjectLibrary");
			// The row count is the Java domain's class count plus two; a Java map with 40 classes
			// would give 42 rows.
			assertEquals(2 + java.size(), window.getTree().getRowCount());
			DisplayStatusManager.closeWindow("ObjectLibrary", true);
			command.join();
		} finally {
			FtInstallOptions.setInstallDir(install);
			System.setProperty("user.home", home);
		}
	}
}
