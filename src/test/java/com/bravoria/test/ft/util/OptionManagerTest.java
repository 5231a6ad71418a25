/*
 * Tests OptionManager's shared option table through commands and direct calls. Values set as text
 * are converted to the option's type, and unknown names raise OptionNotFoundException. A value
 * that does not convert is refused and the old value stays. resetAll restores defaults, while the
 * datastore changes only through resetDatastore or init. tearDown calls resetAll because the
 * options are static and would otherwise carry over between tests.
 */
package com.bravoria.test.ft.util;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.application.Option;

public class OptionManagerTest
{
	@After
	public void tearDown()
	{
		OptionManager.resetAll();
	}

	@Test
	public void optionSetReadAndResetThroughCommands()
	{
		// The script encoding defaults to the empty string.
		assertEquals("", OptionManager.getString("rt.script_encoding"));
		new Option("rt.script_encoding", "UTF-8").run();
		assertEquals("UTF-8", OptionManager.getString("rt.script_encoding"));
		// An Option command given reset returns the option to its default when run.
		Option reset = new Option();
		reset.reset("rt.script_encoding");
		reset.run();
		assertEquals("", OptionManager.getString("rt.script_encoding"));
	}

	@Test
	public void textValuesTakeTheOptionsType()
	{
		// The text TRUE becomes Boolean true and 2.5 becomes a double, while an Integer object is
		// taken as it is.
		OptionManager.set("rt.interactive", "TRUE");
		assertTrue(OptionManager.getBoolean("rt.interactive"));
		assertEquals(Boolean.TRUE, OptionManager.get("rt.interactive"));
		OptionManager.set("rt.time_multiplier", "2.5");
		assertEquals(2.5, OptionManager.getDouble("rt.time_multiplier"), 0);
		OptionManager.set("rt.recognition_threshold", Integer.valueOf(7));
		assertEquals(7, OptionManager.getInteger("rt.recognition_threshold"));
	}

	@Test
	public void unknownNamesAndBadValuesAreRefused()
	{
		try
		{
			OptionManager.set("rt.no_such_option", "1");
			fail();
		}
		catch (OptionNotFoundException e)
		{
			assertEquals("No option is named rt.no_such_option.", e.getMessage());
		}
		try
		{
			OptionManager.getString("rt.no_such_option");
			fail();
		}
		catch (OptionNotFoundException e)
		{
		}
		try
		{
			// "high" cannot become an integer, so the set fails and the threshold keeps its
			// default 10000. Likewise "yes" is not accepted as a boolean, and interactive stays
			// false.
			OptionManager.set("rt.recognition_threshold", "high");
			fail();
		}
		catch (RationalTestException e)
		{
			assertEquals(10000, OptionManager.getInteger("rt.recognition_threshold"));
		}
		try
		{
			OptionManager.set("rt.interactive", "yes");
			fail();
		}
		catch (RationalTestException e)
		{
			assertFalse(OptionManager.getBoolean("rt.interactive"));
		}
	}

	@Test
	public void resetAllKeepsTheDatastoreAndInitChangesIt()
	{
		OptionManager.resetDatastore("/ds1");
		OptionManager.set("rt.log_format", "text");
		// resetAll puts log_format back to html but keeps the datastore /ds1.
		OptionManager.resetAll();
		assertEquals("html", OptionManager.getString("rt.log_format"));
		assertEquals("/ds1", OptionManager.getString("rt.datastore"));
		// init replaces the datastore with /ds2, and resetDatastore with null then clears it.
		new OptionManager().init("/ds2");
		assertEquals("/ds2", OptionManager.getString("rt.datastore"));
		OptionManager.resetDatastore(null);
		assertNull(OptionManager.getString("rt.datastore"));
	}
}
