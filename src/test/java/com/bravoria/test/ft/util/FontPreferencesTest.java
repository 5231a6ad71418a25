package com.bravoria.test.ft.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

public class FontPreferencesTest
{
	@After
	public void tearDown()
	{
		System.clearProperty("rational.test.ft.configuration.dir");
	}

	@Test
	public void fontPreferencesAreStoredAndASavedChangeIsSeen() throws Exception
	{
		File conf = Files.createTempDirectory("prefs").toFile();
		System.setProperty("rational.test.ft.configuration.dir", conf.getPath());
		assertFalse(FontPreferences.exists());
		FontPreferences p = FontPreferences.getFontPreferences();
		assertEquals("Dialog", p.getName());
		assertEquals(11, p.getSize());
		assertTrue(FontPreferences.exists());

		new FontPreferences("Monospaced", 1, 14).save();
		FontPreferences q = FontPreferences.getFontPreferences();
		assertEquals("Monospaced", q.getName());
		assertEquals(1, q.getStyle());
		assertEquals(14, q.getSize());
		assertTrue(new File(conf, UsersPreferences.FILE).isFile());
	}
}
