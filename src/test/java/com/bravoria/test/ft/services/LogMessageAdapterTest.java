package com.bravoria.test.ft.services;

import static org.junit.Assert.*;

import org.junit.Test;

public class LogMessageAdapterTest
{
	@Test
	public void datapoolStoreTravelsInALogMessage()
	{
		DatapoolStore store = new DatapoolStore("name", "Ann");
		store.addDpVariable("age", Integer.valueOf(42));
		store.addDpVariable("", "ignored");
		store.addDpVariable("note", null);

		ILogMessage msg = new LogMessageAdapter(3, 9, "row 1");
		msg.setProperty(ILog.PROP_DATAPOOL_STORE, store);
		msg.setProperty(new LogMessageProperty("dropped", null));

		DatapoolStore back = (DatapoolStore)msg.getPropertyValue(ILog.PROP_DATAPOOL_STORE);
		assertSame(store, back);
		assertEquals(3, back.getTotalRecords());
		assertEquals("age", back.getDpVariableNameAtIndex(1));
		assertEquals("42", back.getDpVariableValueAtIndex(1));
		assertEquals("", back.getDpVariableValueAtIndex(2));
		assertNull(back.getDpVariableNameAtIndex(3));
		assertEquals(1, msg.getProperties().size());
		assertNull(msg.getPropertyValue("dropped"));
		assertEquals("row 1", msg.getHeadline());
	}
}
