/*
 * Checks FileManager's suffix handling and helper detection. Suffixes map to numeric type codes
 * whatever their case, and a name without a suffix gives -1. Stripping removes only a suffix in
 * the last path segment. A helper is a Helper.java source under the datastore's resources folder.
 */
package com.bravoria.test.ft.util;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class FileManagerTest
{
	@Test
	public void fileTypesBySuffix()
	{
		// rftdef maps to 3, and rftxmap in upper case maps to 5. In README the only dot belongs to
		// the folder a.b, so the file has no suffix and its type is -1.
		assertEquals(3, FileManager.getFileType(FileManager.getFileSuffix("/ds/resources/pkg/Script.rftdef")));
		assertEquals(5, FileManager.getFileType("RFTXMAP"));
		assertEquals(-1, FileManager.getFileType(FileManager.getFileSuffix("/ds/a.b/README")));
		assertEquals("resources" + File.separator + "pkg" + File.separator + "Map",
			FileManager.stripFileSuffix("resources" + File.separator + "pkg" + File.separator + "Map.rftmap"));
		assertEquals("a.b/c", FileManager.stripFileSuffix("a.b/c"));
	}

	@Test
	public void helperIsTheHelperSourceUnderResources()
	{
		assertTrue(FileManager.isHelper("/ds", "/ds/resources/pkg/ScriptHelper.java"));
		assertFalse(FileManager.isHelper("/ds", "/ds/pkg/ScriptHelper.java"));
		assertFalse(FileManager.isHelper("/ds", "/ds/resources/pkg/Script.java"));
		// /ds2 merely starts with the text /ds, and it must still not count as inside the
		// datastore /ds.
		assertFalse(FileManager.isHelper("/ds", "/ds2/resources/pkg/ScriptHelper.java"));
	}
}
