/*
 * Exercises the session calls of rational_ft_impl on a datastore made fresh for each test, inside
 * a home that EnablerFixture sets up and tears down. Each test calls ft or the class's static
 * entry points. It checks the outcome through files on disk, screen pixels, UIManager fonts or the
 * message of the exception thrown. initSession in setUp must come before the calls; the highlight
 * test shows a call failing as not initialised once resetDatastore(null) clears the datastore.
 */
package com.bravoria.test.ft.application;

import static org.junit.Assert.*;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.enabler.EnablerFixture;
import com.bravoria.test.ft.object.map.MappedTestObject;
import com.bravoria.test.ft.object.map.ObjectMap;
import com.bravoria.test.ft.services.LogMessageAdapter;
import com.bravoria.test.ft.ui.Highlight;
import com.bravoria.test.ft.util.ConfigurationManager;
import com.bravoria.test.ft.util.FontPreferences;
import com.bravoria.test.ft.util.Message;

import java.awt.Color;
import java.awt.Font;
import java.awt.Robot;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Calls an IDE makes on a session (rational_ft_impl): highlight and fonts, enabler defaults, log
 * extension, TSEAPlay and the licence check.
 */
public class SessionCallsTest
{
	/** Classes the program loads by name (plugin.xml). */
	static final Class<?>[] LOADED_BY_NAME = {ScriptPlayback.class, ScriptRecord.class};
	/**
	 * Datastore folder inside the fixture's home, created in setUp and handed to initSession.
	 */
	private File ds;
	/**
	 * A new session object per test, since JUnit makes a fresh instance for each test method.
	 */
	private rational_ft_impl ft = new rational_ft_impl();

	@Before
	public void setUp() throws Exception
	{
		// the extension registry of the host the session runs in
		IvoryPluginProperties.updateProperties();
		EnablerFixture.setUp();
		ds = new File(EnablerFixture.newHome(), "ds");
		ds.mkdirs();
		ft.initSession(ds.getPath());
	}

	@After
	public void tearDown()
	{
		EnablerFixture.tearDown();
	}

	/**
	 * Polls up to 60 times 50 ms, three seconds, for the highlight to reach the wanted state; it
	 * returns quietly on timeout and leaves the assert that follows to report it.
	 */
	private static void waitFor(boolean showing) throws InterruptedException
	{
		for (int i = 0; i < 60 && Highlight.isShowing() != showing; i++)
			Thread.sleep(50);
	}

	/** Needs a display: the border shows in the colour and width set by highlightPreferences. */
	@Test
	public void highlightWithPreferencesAndFontChange() throws Exception
	{
		// A one-element array lets the anonymous Runnable hand the frame back, so the finally
		// block can dispose it.
		final JFrame[] app = new JFrame[1];
		// The frame is built and shown on the event dispatch thread, and invokeAndWait returns
		// only after that code has run.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				app[0] = new JFrame("Shop");
				JButton buy = new JButton("Buy");
				app[0].getContentPane().add(buy);
				app[0].setBounds(300, 200, 200, 120);
				app[0].setVisible(true);
			}
		});
		try
		{
			ObjectMap map = new ObjectMap();
			MappedTestObject mto = new MappedTestObject();
			mto.setDomainName("Java");
			mto.setClassName("javax.swing.JButton");
			mto.setTestObjectClassName("GuiTestObject");
			mto.setProperty("text", "Buy", 100);
			// The map describes the Buy button by domain, class and text; addElement returns the
			// id that highlight is given.
			String id = map.addElement(mto, true);
			ObjectMap.store(map, new File(ds, "shop.rftxmap"));
			ft.highlightPreferences(Color.blue, 8, 10000, 20000);
			ft.highlight("shop.rftxmap", id, false);
			waitFor(true);
			assertTrue(Highlight.isShowing());
			// Gives the border time to paint before the screen is sampled.
			Thread.sleep(300);
			java.awt.Rectangle b = ((JFrame)app[0]).getContentPane().getComponent(0).getBounds();
			java.awt.Point p = app[0].getContentPane().getLocationOnScreen();
			// Samples 4 pixels left of the button's edge at half its height, which lies inside the
			// 8-pixel border, and expects the highlight colour there.
			assertEquals(Color.blue, new Robot().getPixelColor(p.x + b.x - 4, p.y + b.y + b.height / 2));
			ft.highlight("shop.rftxmap", id, true);
			waitFor(false);
			assertFalse(Highlight.isShowing());
		}
		finally
		{
			app[0].dispose();
		}
		// the font of the user's preferences, as stored now, goes to every window
		ft.fontChange();
		// The preferences are saved between the two fontChange calls; the second call picks up
		// Serif bold 17 and sets it as the label font.
		new FontPreferences("Serif", Font.BOLD, 17).save();
		ft.fontChange();
		assertEquals(new Font("Serif", Font.BOLD, 17), UIManager.getFont("Label.font"));
		// Without a datastore the session counts as not initialised, and highlight fails with that
		// message.
		rational_ft_impl.resetDatastore(null);
		try
		{
			ft.highlight("shop.rftxmap", "1", false);
			fail();
		}
		catch (RationalTestException e)
		{
			assertEquals(Message.fmt("rational_ft_impl.not_inited"), e.getMessage());
		}
	}

	@Test
	public void defaultEnvironmentsAndJre() throws Exception
	{
		// the default browsers and the browsers' Java plug-in are looked up on Windows only
		assertEquals(0, ft.getDefaultEnvironmentsCount());
		// A folder laid out as a JRE; the shared configuration names it as the default JVM through
		// its lib path.
		File jre = EnablerFixture.jre("jre");
		EnablerFixture.write(new File(ConfigurationManager.getSharedFileName()),
			"[Defaults]\njvm=mine\n\n[JVM mine]\npath=" + new File(jre, "lib").getPath() + "\n");
		ft.enableDefaultJRE();
		// Enabling puts the bootstrap jar into lib/ext and marks the JVM enabled in the stored
		// configuration.
		assertTrue(new File(jre, "lib/ext/rational_ft_bootstrap.jar").isFile());
		assertTrue(ConfigurationManager.load(ConfigurationManager.getSharedFileName()).getJvmList().getJVM("mine").isEnabled());
		// a default whose folder is gone: java.home takes its place, and this runtime has no lib/rt.jar
		EnablerFixture.write(new File(ConfigurationManager.getSharedFileName()),
			"[Defaults]\njvm=gone\n\n[JVM gone]\npath=" + new File(jre, "gone/lib").getPath() + "\n");
		try
		{
			ft.enableDefaultJRE();
			fail();
		}
		catch (RationalTestException e)
		{
			// The message names java.home, the folder used in place of the missing one.
			assertTrue(e.getMessage(), e.getMessage().contains(System.getProperty("java.home")));
		}
	}

	@Test
	public void logExtensionGetsTheMessages() throws Exception
	{
		ft.openLogExtension("text", ds.getPath(), "pkg.Script", "ext", null);
		ft.writeToLogExtension(new LogMessageAdapter(2, 9, "written by the IDE"));
		ft.closeLogExtension();
		// The extension log is written to the datastore's logs folder under the given name and
		// format, here ext.txt.
		String text = new String(Files.readAllBytes(new File(ds, "logs/ext.txt").toPath()), "UTF-8");
		assertTrue(text, text.contains("PASS GENERAL: written by the IDE"));
		// A plain file is given where openTPTPLog takes a folder; the error must mention
		// tptp.execution.
		File notAFolder = new File(ds, "file");
		notAFolder.createNewFile();
		try
		{
			ft.openTPTPLog(ds.getPath(), "pkg.Script", "tptp", notAFolder.getPath());
			fail();
		}
		catch (RationalTestException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("tptp.execution"));
		}
	}

	@Test
	public void tseaPlayRunsTheScriptOnce() throws Exception
	{
		File out = new File(ds, "runs.txt");
		ft.createEmptyScript("pkg.Once", null, null, null, "java");
		File source = new File(ds, "pkg/Once.java");
		String text = new String(Files.readAllBytes(source.toPath()), "UTF-8");
		// Inserts code at the top of testMain that appends a line "run" to runs.txt on each call,
		// so the file counts the runs.
		text = text.replace("testMain(Object[] args)\n\t{\n", "testMain(Object[] args)\n\t{\n\t\ttry { java.nio.file.Files.write("
			+ "java.nio.file.Paths.get(\"" + out.getPath() + "\"), \"run\\n\".getBytes(), java.nio.file.StandardOpenOption.CREATE, "
			+ "java.nio.file.StandardOpenOption.APPEND); } catch (java.io.IOException e) { throw new RuntimeException(e); }\n");
		Files.write(source.toPath(), text.getBytes("UTF-8"));
		rational_ft_impl.TSEAPlay(ds.getPath(), "pkg.Once");
		// Exactly one line means TSEAPlay ran the script once.
		assertEquals(Arrays.asList("run"), Files.readAllLines(out.toPath()));
		try
		{
			rational_ft_impl.TSEAPlay(ds.getPath(), "pkg.Missing");
			fail();
		}
		catch (ScriptPlaybackException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("pkg.Missing"));
		}
	}

	@Test
	public void killWithNothingPlayingLeavesTheNextScriptAlone() throws Exception
	{
		ft.createEmptyScript("pkg.Step", null, null, null, "java");
		File source = new File(ds, "pkg/Step.java");
		String text = new String(Files.readAllBytes(source.toPath()), "UTF-8");
		Files.write(source.toPath(), text.replace("// TODO Insert code here",
			"getRootTestObject().getTopWindows();").getBytes("UTF-8"));
		// A kill with no playback running comes first; the test passes if the following run of a
		// script that reads the top windows returns normally.
		ft.kill("stop");
		ft.runScript("pkg.Step", new Object[0], 1);
	}

	@Test
	public void licenceIsRefusedWithItsReason() throws Exception
	{
		try
		{
			ft.checkLicense();
			fail();
		}
		catch (RationalTestException e)
		{
			// With no licence server the check fails, and the exception message is the licence
			// exception text followed by the stored failure reason.
			assertTrue(ft.getLicenseFailureMessage(), ft.getLicenseFailureMessage().startsWith("No licence server is available"));
			assertEquals(Message.fmt("licensemanager.exception") + ft.getLicenseFailureMessage(), e.getMessage());
		}
	}
}
