/*
 * Exercises BaseDatapoolIterator's typed reads, its writes through setDatapool, re-initialization
 * and error messages, both through DatapoolSequentialIterator and through an anonymous subclass.
 * datapool() builds the input: variables "name" and "count" and one equivalence class "main".
 */
package com.bravoria.test.ft.datapool;

import static org.junit.Assert.*;

import org.eclipse.hyades.execution.runtime.datapool.DatapoolException;
import org.eclipse.hyades.execution.runtime.datapool.IDatapoolRecord;
import org.junit.Test;

import com.bravoria.test.ft.datapool.impl.Datapool;
import com.bravoria.test.ft.datapool.impl.DatapoolEquivalenceClass;
import com.bravoria.test.ft.datapool.impl.DatapoolSequentialIterator;
import com.bravoria.test.ft.datapool.impl.DatapoolVariable;

public class BaseDatapoolIteratorTest
{
	/**
	 * Values alternate name and count per record: ("ann", "42", "bob", "7") gives two records. All
	 * values are strings, so dpInt and dpLong must parse them.
	 */
	private static Datapool datapool(String... values)
	{
		Datapool dp = new Datapool("dp");
		dp.appendVariable(new DatapoolVariable("name"));
		dp.appendVariable(new DatapoolVariable("count"));
		DatapoolEquivalenceClass ec = dp.appendEquivalenceClass("main");
		for (int i = 0; i < values.length; i += 2)
			ec.appendRecord(new Object[] {values[i], values[i + 1]});
		return dp;
	}

	@Test
	public void readsTypedValuesAndStoresNewVariables()
	{
		DatapoolSequentialIterator it = new DatapoolSequentialIterator();
		it.dpInitialize(datapool("ann", "42", "bob", "7"));
		assertEquals("ann", it.dpString("name"));
		// Index 1 is "count" because variables are indexed in appendVariable order.
		assertEquals(42, it.dpInt(1));
		it.dpNext();
		assertEquals(7L, it.dpLong("count"));
		// An unknown name adds a variable; a known one ("count") replaces the current value, which
		// then reads back as the int 8.
		it.setDatapool("added", "x");
		assertEquals("x", it.dpValue("added"));
		it.setDatapool("count", "8");
		assertEquals(8, it.dpInt("count"));
	}

	@Test
	public void initializingAgainUsesTheNewDatapool()
	{
		// This subclass always returns record 0 of the current equivalence class, so the assertion
		// shows which datapool the second dpInitialize bound.
		BaseDatapoolIterator it = new BaseDatapoolIterator()
		{
			public IDatapoolRecord dpCurrent() { return ((DatapoolEquivalenceClass)getEquivalenceClass()).getRecord(0); }
			public boolean dpDone() { return false; }
			public void dpNext() { }
			public void dpReset() { }
		};
		it.dpInitialize(datapool("ann", "1"));
		it.dpInitialize(datapool("bob", "2"), 0);
		assertEquals("bob", it.dpString("name"));
	}

	@Test
	public void badDatapoolClassOrVariableRaiseDatapoolException()
	{
		DatapoolSequentialIterator it = new DatapoolSequentialIterator();
		try
		{
			// Only class 0 exists, so index 1 must be rejected with a message naming it.
			it.dpInitialize(datapool("a", "1"), 1);
			fail();
		}
		catch (DatapoolException e)
		{
			assertEquals("The datapool has no equivalence class 1.", e.getMessage());
		}
		it.dpInitialize(datapool("a", "1"));
		try
		{
			it.dpValue("missing");
			fail();
		}
		catch (DatapoolException e)
		{
			assertEquals("The datapool has no variable named missing.", e.getMessage());
		}
	}
}
