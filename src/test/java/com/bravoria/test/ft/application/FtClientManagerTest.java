package com.bravoria.test.ft.application;

import static org.junit.Assert.*;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.services.LogMessageAdapter;
import com.bravoria.test.ft.util.FileManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * A session in a rational_ft process of its own, driven through rational_ft_client as an IDE drives it.
 */
public class FtClientManagerTest
{
	/** Classes the child processes load by name (plugin.xml, the IDE program). */
	static final Class<?>[] LOADED_BY_NAME = {ScriptPlayback.class, ScriptRecord.class, PseudoRecorder.class,
		com.bravoria.test.ft.ide.StandInIde.class};
	@After
	public void tearDown()
	{
		FtClientManager.close();
	}

	@Test
	public void sessionInItsOwnProcess() throws Throwable
	{
		File dir = Files.createTempDirectory("ftclient").toFile();
		File ds = new File(dir, "ds");
		ds.mkdirs();
		new File(dir, "install").mkdir();
		FtClientManager.createFtClientManager(new File(dir, "install").getPath(), IdeCommandsTest.CP, null, null);
		rational_ft_client client = FtClientManager.getClient(ds.getPath(), false);
		assertTrue(client.isValid());
		assertTrue(FtClientManager.hasClient(FileManager.toUnixFileName(ds.getPath())));
		assertSame(client, FtClientManager.getClient(ds.getPath(), false));
		// each call runs in the session's process, on its datastore
		client.createEmptyScript("Script1", null, null, null, "java", true);
		client.compileScript("Script1");
		assertTrue(new File(ds, "Script1.class").isFile());
		client.runScript("Script1", new Object[0], 1);
		assertTrue(new File(ds, "logs").isDirectory());
		try
		{
			client.initSession("");
			fail();
		}
		catch (RationalTestException e)
		{
			assertTrue(e.getMessage().length() > 0);
		}
		// a log message goes to the session's process
		client.openLogExtension("text", ds.getPath(), "Script1", "idelog", null);
		client.writeToLogExtension(new LogMessageAdapter(2, 9, "checked by the IDE"));
		client.closeLogExtension();
		String log = new String(Files.readAllBytes(new File(ds, "logs/idelog.txt").toPath()), "UTF-8");
		assertTrue(log, log.contains("PASS GENERAL: checked by the IDE"));
		FtClientManager.closeClient(ds.getPath());
		assertFalse(client.isValid());
		assertFalse(FtClientManager.hasClient(FileManager.toUnixFileName(ds.getPath())));
	}

	@Test
	public void processThatCannotStartIsReported() throws Exception
	{
		File dir = Files.createTempDirectory("ftclient").toFile();
		// a class path without the program: the child says it cannot load RationalFtMain and exits with 1
		FtClientManager.createFtClientManager(dir.getPath(), dir.getPath(), null, null);
		try
		{
			FtClientManager.getClient(dir.getPath(), false);
			fail();
		}
		catch (RationalTestException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("rational_ft.client.") && e.getMessage().contains("(exit code 1)"));
		}
	}
}
