package com.bravoria.test.ft.services;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.application.CoreActivator;

public class LicenseManagerTest
{
	@Test
	public void licenceCheckIsRefusedFromTheCommandLine()
	{
		try
		{
			LicenseManager.checkLicense();
			fail("the licence check must refuse");
		}
		catch (RationalTestException e)
		{
			assertEquals("The licence cannot be checked: the core plug-in is not running.", e.getMessage());
		}
	}

	@Test
	public void licenceServerRefusesTheRunningPlugin() throws Exception
	{
		new CoreActivator();
		try
		{
			LicenseManager.checkLicense();
			fail("the licence check must refuse");
		}
		catch (RationalTestException e)
		{
			assertTrue(e.getMessage(), e.getMessage().startsWith("The licence was refused: "));
			assertTrue(e.getMessage().endsWith(LicenseManager.getLicenseFailureMessage()));
		}
		finally
		{
			Field f = CoreActivator.class.getDeclaredField("plugin");
			f.setAccessible(true);
			f.set(null, null);
		}
	}
}
