package com.bravoria.test.ft.services;

import static org.junit.Assert.*;

import org.junit.Test;

public class CorePluginLogTest
{
	@Test
	public void taggedMessageLosesItsTagShortOneStaysAsItIs()
	{
		assertEquals("disk full", CorePluginLog.processMessage("CRFAB1234E: disk full", null));
		assertEquals("CRF1E", CorePluginLog.processMessage("CRF1E", null));
		assertEquals("plain text", CorePluginLog.processMessage("plain text", null));
	}
}
