/*
 * Checks that LicenseManager.checkLicense, called while the core plug-in is not running, throws a
 * RationalTestException with a fixed message.
 */
package com.bravoria.test.ft.services;

import static org.junit.Assert.*;

import org.junit.Test;

import com.bravoria.test.ft.RationalTestException;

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
}
