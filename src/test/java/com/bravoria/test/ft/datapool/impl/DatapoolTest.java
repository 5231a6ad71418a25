/*
 * write() builds a datapool with one "Default" equivalence class and stores it in a per-test temp
 * folder; iterate() loads the file and hands it to an iterator created by reflection from
 * Datapool.DEFAULT_ITERATOR_CLASS. The cast to DatapoolSequentialIterator means that class name
 * must resolve to it or a subclass, or the tests fail with a ClassCastException. The tests walk
 * records to the end, reset, and check that a variable added during iteration survives another
 * store and load.
 */
package com.bravoria.test.ft.datapool.impl;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.hyades.execution.runtime.datapool.DatapoolException;
import org.junit.Before;
import org.junit.Test;

/**
 * A datapool written to a .rftdp file, read back and iterated through BaseDatapoolIterator.
 */
public class DatapoolTest
{
	private File dir;

	@Before
	public void setUp() throws Exception
	{
		dir = Files.createTempDirectory("dp").toFile();
	}

	private File write(String name, String[] vars, Object[][] rows)
	{
		Datapool dp = new Datapool(name);
		for (int i = 0; i < vars.length; i++)
			dp.appendVariable(new DatapoolVariable(vars[i]));
		DatapoolEquivalenceClass ec = dp.appendEquivalenceClass("Default");
		for (int i = 0; i < rows.length; i++)
			ec.appendRecord(rows[i]);
		File file = new File(dir, name + ".rftdp");
		Datapool.store(dp, file);
		return file;
	}

	private DatapoolSequentialIterator iterate(File file)
	{
		DatapoolSequentialIterator it = (DatapoolSequentialIterator)newIterator();
		it.dpInitialize(Datapool.load(file));
		return it;
	}

	private Object newIterator()
	{
		try
		{
			// Reflection failures become an AssertionError so that callers need no throws clause.
			return Class.forName(Datapool.DEFAULT_ITERATOR_CLASS).getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	@Test
	public void writtenAndIterated()
	{
		// The markup characters in "ann <a&b>" check that the file round trip keeps them; both an
		// Integer and a numeric String must read back as numbers.
		File file = write("logins", new String[] {"user", "age"},
			new Object[][] {{"ann <a&b>", Integer.valueOf(31)}, {"bob", "42"}});
		DatapoolSequentialIterator it = iterate(file);
		assertFalse(it.dpDone());
		assertEquals("ann <a&b>", it.dpString("user"));
		assertEquals(31, it.dpInt(1));
		// "city" is added while on the first record: the second record reads "" for it, and after
		// dpReset the first record reads "Oslo" again.
		it.setDatapool("city", "Oslo");
		it.dpNext();
		assertEquals("bob", it.dpString(0));
		assertEquals(42L, it.dpLong("age"));
		assertEquals("", it.dpString("city"));
		it.dpNext();
		// Two records, so after two dpNext calls the iterator is done.
		assertTrue(it.dpDone());
		it.dpReset();
		assertEquals("Oslo", it.dpValue("city"));

		// Stores the iterator's datapool, now holding "city", over the same file; loading it gives
		// three variables with "city" last.
		Datapool.store((Datapool)it.getDatapool(), file);
		Datapool back = Datapool.load(file);
		assertEquals(3, back.getVariableCount());
		assertEquals("city", back.getVariableName(2));
		assertEquals("Oslo", iterate(file).dpString("city"));
	}

	@Test
	public void errorPaths()
	{
		File a = write("a", new String[] {"x"}, new Object[][] {{"1"}});
		File b = write("b", new String[] {"x"}, new Object[][] {{"2"}, {"3"}});
		DatapoolSequentialIterator it = iterate(a);
		try
		{
			it.dpString("nope");
			fail();
		}
		catch (DatapoolException e)
		{
			assertTrue(e.getMessage().contains("nope"));
		}
		// File a has one record, so after one dpNext there is no current record and dpCurrent must
		// throw.
		it.dpNext();
		try
		{
			it.dpCurrent();
			fail();
		}
		catch (DatapoolException e)
		{
		}
		// used again on another datapool, it goes through that one
		it.dpInitialize(Datapool.load(b), 0);
		assertEquals("2", it.dpString("x"));
		try
		{
			// File b has only equivalence class 0.
			it.dpInitialize(Datapool.load(b), 1);
			fail();
		}
		catch (DatapoolException e)
		{
		}
		try
		{
			Datapool.load(new File(dir, "missing.rftdp"));
			fail();
		}
		catch (DatapoolException e)
		{
			// The message has to name the file that could not be loaded.
			assertTrue(e.getMessage().contains("missing.rftdp"));
		}
	}
}
