/*
 * Checks Message formatting from the FtMessages bundle. Arguments given singly or as an array fill
 * the pattern's placeholders, and a key with no arguments returns its plain text. An unknown key
 * yields a marker string, and fmtInternalError formats an inline pattern. The last test loads the
 * bundle itself and requires every text to parse as a MessageFormat with no lone apostrophe.
 */
package com.bravoria.test.ft.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class MessageTest
{
	@Test
	public void formatsMessageWithArgumentsFromBundle()
	{
		assertEquals("The compiler failed: javac A.java (exit code 2)",
			Message.fmt("scriptcompile.javac_exit_code", "javac A.java", Integer.valueOf(2)));
		assertEquals("The browser ff of application app cannot be found.",
			Message.fmt("startapp.cantfindbrowser", new Object[] {"app", "ff"}));
	}

	@Test
	public void keyWithoutArgumentsAndUnknownKey()
	{
		assertEquals("The session is not started.", Message.fmt("rational_ft_impl.not_inited"));
		assertEquals("*** Invalid resource[no.such.key] ***", Message.fmt("no.such.key", "x"));
	}

	@Test
	public void nullArgumentAndInternalPattern()
	{
		// A null argument is rendered as the word null.
		assertEquals("The datapool has no variable named null.", Message.fmt("datapool.iterator.variable_name_not_found", (String)null));
		assertEquals("load failure: datapool[dp]: datastore [/ds]: boom",
			Message.fmtInternalError("load failure: datapool[{0}]: datastore [{1}]: {2}", "dp", "/ds", "boom"));
	}

	@Test
	public void everyBundleTextIsAValidPattern() throws Exception
	{
		java.util.Properties p = new java.util.Properties();
		p.load(getClass().getResourceAsStream("/FtMessages.properties"));
		for (Object k : p.keySet())
		{
			String text = p.getProperty((String)k);
			// In MessageFormat a single apostrophe starts quoted text and hides the placeholders
			// after it. Once doubled apostrophes are removed, none may remain: can''t passes,
			// can't fails.
			assertFalse("single apostrophe in " + k, text.replace("''", "").indexOf('\'') >= 0);
			new java.text.MessageFormat(text);
		}
	}
}
