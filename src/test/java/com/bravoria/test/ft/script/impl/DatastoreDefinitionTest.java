/*
 * Uses a fresh temporary folder as the datastore for each test. Storing a script definition
 * creates the datastore definition if there is none, and every store updates the per-map and
 * per-datapool caches that list which scripts use them. The tests also cover a round trip of every
 * definition field, refresh picking up newly stored scripts, loading compiled classes from the
 * datastore, and the null or false results for folders and files that do not exist.
 */
package com.bravoria.test.ft.script.impl;

import static org.junit.Assert.*;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.application.DatastoreVersionChecker;

import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;

import javax.tools.ToolProvider;

import org.junit.Before;
import org.junit.Test;

/**
 * Datastore and script definitions stored, found and loaded.
 */
public class DatastoreDefinitionTest
{
	private String ds;

	@Before
	public void setUp() throws Exception
	{
		ds = Files.createTempDirectory("ds").toString();
	}

	@Test
	public void scriptDefinitionStoredMakesDatastoreAndLoadsBack()
	{
		// A folder with no datastore definition yields null rather than an exception.
		assertNull(DatastoreDefinition.get(ds));
		ScriptDefinition sd = new ScriptDefinition("pkg.Login");
		sd.setMapName("shared.rftxmap");
		sd.setDatapoolName("logins.rftdp");
		sd.setHelperSuperclass("pkg.Base");
		sd.addTestObject("okButton", "7");
		sd.addVP("title");
		// Storing the first script definition is enough to create the datastore definition, as the
		// next call shows.
		ScriptDefinition.store(sd, ScriptDefinition.getFile(ds, "pkg.Login"));

		DatastoreDefinition dd = DatastoreDefinition.get(ds);
		assertEquals(DatastoreVersionChecker.CURRENT_VERSION, dd.getVersion());
		assertEquals("", dd.getProjectSubType());
		Enumeration scripts = dd.getScripts();
		assertEquals("pkg.Login", scripts.nextElement());
		assertFalse(scripts.hasMoreElements());

		ScriptDefinition back = ScriptDefinition.load(ScriptDefinition.getFile(ds, "pkg.Login"));
		assertEquals("pkg.Login", back.getScriptName());
		// The language was never set and comes back as java.
		assertEquals("java", back.getLanguage());
		assertEquals("shared.rftxmap", back.getMapName());
		assertFalse(back.isPrivateMap());
		assertEquals("logins.rftdp", back.getDatapoolName());
		assertNull(back.getDatapoolIteratorClassName());
		assertEquals("pkg.Base", back.getHelperSuperclass());
		// The test object was added as okButton and is found as OKBUTTON, so this lookup ignores
		// case.
		assertEquals("7", back.getMapId("OKBUTTON"));
		assertNull(back.getMapId("cancel"));
		assertArrayEquals(new String[] {"title"}, back.getVPNames());
		assertEquals(new File(ds), new File(back.getDatastore()));
		// The relative name puts the definition under resources, with the package as folders:
		// pkg.Login becomes resources/pkg/Login.rftdef.
		assertEquals("resources/pkg/Login.rftdef", DatastoreDefinition.getDatastoreRelativeName(back.getScriptDefinitionFile()));
		assertNotNull(back.getModelFile());
	}

	@Test
	public void scriptCachesListTheScriptsOfMapsAndDatapools()
	{
		ScriptDefinition sd = new ScriptDefinition("pkg.Login");
		sd.setMapName("shared.rftxmap");
		sd.setDatapoolName("logins.rftdp");
		ScriptDefinition.store(sd, ScriptDefinition.getFile(ds, "pkg.Login"));
		ScriptDefinition other = new ScriptDefinition("pkg.Other");
		other.setMapName("shared.rftxmap");
		ScriptDefinition.store(other, ScriptDefinition.getFile(ds, "pkg.Other"));
		// Both scripts name shared.rftxmap, so its cache counts two.
		assertEquals(2, ObjectMapScriptCache.load(ds, "shared.rftxmap").getScriptCount());
		assertTrue(DatapoolScriptCache.load(ds, "logins.rftdp").containsScript("pkg.Login"));

		// Moving pkg.Login to its own map and dropping its datapool, then storing again, must
		// remove it from both old caches.
		sd.setMapName("resources/pkg/Login.rftmap");
		sd.setDatapoolName(null);
		ScriptDefinition.store(sd, ScriptDefinition.getFile(ds, "pkg.Login"));
		ObjectMapScriptCache shared = ObjectMapScriptCache.load(ds, "shared.rftxmap");
		assertEquals(1, shared.getScriptCount());
		assertTrue(shared.containsScript("pkg.Other"));
		assertTrue(ObjectMapScriptCache.load(ds, "resources/pkg/Login.rftmap").containsScript("pkg.Login"));
		// No script uses the datapool any more, so its cache file logins.rftsdp does not exist.
		assertFalse(new File(DatapoolScriptCache.getCacheLocation(ds), "logins.rftsdp").exists());
	}

	@Test
	public void refreshFindsNewScriptsAndClassesLoadFromTheDatastore() throws Exception
	{
		DatastoreDefinition dd = DatastoreDefinition.create(ds);
		assertFalse(dd.getScripts().hasMoreElements());
		ScriptDefinition.store(new ScriptDefinition("a.B"), ScriptDefinition.getFile(ds, "a.B"));
		// dd was obtained before a.B was stored; refresh updates what the same object lists.
		DatastoreDefinition.refresh(ds);
		assertEquals("a.B", dd.getScripts().nextElement());

		// The source goes where the datastore expects the java file of a.B, and javac without an
		// output folder writes B.class next to it, where loadClass finds it.
		File src = new File(ScriptDefinition.getScriptFile(ds, "a.B", "java"));
		src.getParentFile().mkdirs();
		Files.write(src.toPath(), "package a; public class B {}".getBytes());
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, src.getPath()));
		assertEquals("a.B", dd.loadClass("a.B").getName());
		try
		{
			dd.loadClass("a.Missing");
			fail();
		}
		catch (RationalTestException e)
		{
			// A class that is not in the datastore raises a RationalTestException whose message
			// names the class.
			assertTrue(e.getMessage().contains("a.Missing"));
		}
	}

	@Test
	public void missingDefinitions()
	{
		// Loading a definition file that does not exist returns null.
		assertNull(ScriptDefinition.load(ScriptDefinition.getFile(ds, "no.Such")));
		assertFalse(DatastoreDefinition.isValidDatastore(ds));
		assertNull(DatastoreDefinition.get(new File(ds, "nowhere").getPath()));
	}
}
