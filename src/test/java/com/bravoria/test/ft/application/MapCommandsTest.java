/*
 * Checks the object-map commands on files in a temp datastore. writeMap stores a map whose frame
 * "Main" has id 1 and one child with id 2 of a given class and text. The commands run, and the
 * test reloads the maps and script definitions to check objects, ids, parent links and map names.
 */
package com.bravoria.test.ft.application;

import static org.junit.Assert.*;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.object.map.IMappedTestObject;
import com.bravoria.test.ft.object.map.MappedTestObject;
import com.bravoria.test.ft.object.map.ObjectMap;
import com.bravoria.test.ft.object.map.ObjectMapNotFoundException;
import com.bravoria.test.ft.script.impl.ScriptDefinition;
import com.bravoria.test.ft.util.Message;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/**
 * -createmap, -mergemap and -combinemaps through their command classes and ClientObjectMap.
 */
public class MapCommandsTest
{
	private String ds;

	@Before
	public void setUp() throws Exception
	{
		ds = Files.createTempDirectory("ds").toString();
	}

	/**
	 * Builds a Java-domain object with one property and adds it to the map under the given parent,
	 * or as a top-level object when parent is null.
	 */
	static IMappedTestObject mto(ObjectMap map, String id, IMappedTestObject parent, String cls, String prop, String value)
	{
		MappedTestObject mto = new MappedTestObject();
		mto.setId(id);
		mto.setDomainName("Java");
		mto.setClassName(cls);
		mto.setProperty(prop, value, 100);
		mto.setParent(parent);
		map.addElement(mto, false);
		return mto;
	}

	/** A frame "Main" with one child of the given class and text. */
	private void writeMap(String name, String childClass, String childText)
	{
		ObjectMap map = new ObjectMap();
		IMappedTestObject frame = mto(map, "1", null, "javax.swing.JFrame", ".captionText", "Main");
		mto(map, "2", frame, childClass, "text", childText);
		ObjectMap.store(map, new File(ds, name));
	}

	private ObjectMap load(String name)
	{
		return ObjectMap.load(new File(ds, name));
	}

	/**
	 * Searches only the children of the first top-level object and returns the one whose "text"
	 * matches, or null.
	 */
	private IMappedTestObject child(ObjectMap map, String text)
	{
		IMappedTestObject[] children = map.getTopLevelObjects()[0].getChildren();
		for (int i = 0; i < children.length; i++)
			if (text.equals(children[i].getProperty("text")))
				return children[i];
		return null;
	}

	@Test
	public void createMapEmptyAndCopied()
	{
		writeMap("a.rftxmap", "javax.swing.JButton", "OK");
		new MapCreate(ds, "shared.rftxmap", null, true).run();
		// A name with no extension is stored as copy.rftxmap, which is the name loaded below.
		new MapCreate(ds, "copy", "a.rftxmap", false).run();

		assertEquals(0, load("shared.rftxmap").getTopLevelObjects().length);
		ObjectMap copy = load("copy.rftxmap");
		assertEquals("Main", copy.get("1").getProperty(".captionText"));
		// The copy keeps the parent link as the same object returned for id 1.
		assertSame(copy.get("1"), copy.get("2").getParent());
	}

	@Test
	public void mergeMapKeepsTargetObjectsAndAddsNewOnes()
	{
		writeMap("a.rftxmap", "javax.swing.JButton", "OK");
		writeMap("b.rftxmap", "javax.swing.JButton", "Cancel");
		ScriptDefinition sd = new ScriptDefinition("pkg.UsesB");
		sd.setMapName("b.rftxmap");
		sd.addTestObject("cancelButton", "2");
		ScriptDefinition.store(sd, ScriptDefinition.getFile(ds, "pkg.UsesB"));

		// Merges a.rftxmap into b.rftxmap.
		new MapMerge(ds, null, "a.rftxmap", "b.rftxmap", null).run();

		ObjectMap b = load("b.rftxmap");
		assertEquals(1, b.getTopLevelObjects().length);
		// Both "Main" frames become one. The merged-in OK button takes id 2, so b's own Cancel
		// button gets a new id.
		assertEquals("2", child(b, "OK").getId());
		String cancelId = child(b, "Cancel").getId();
		assertFalse(cancelId.equals("2"));
		// The script that used Cancel by id 2 now has the new id, and no ##mergedId property is
		// left on the object.
		assertEquals(cancelId, ScriptDefinition.load(ScriptDefinition.getFile(ds, "pkg.UsesB")).getMapId("CANCELBUTTON"));
		assertNull(child(b, "Cancel").getProperty("##mergedId"));
	}

	@Test
	public void combineMapsIntoSharedMapUpdatesScriptDefinitions()
	{
		writeMap("T.rftxmap", "javax.swing.JButton", "OK");
		writeMap("resources/pkg/S.rftmap", "javax.swing.JTextField", "name");
		writeMap("c.rftxmap", "javax.swing.JLabel", "hint");
		ScriptDefinition sd = new ScriptDefinition("pkg.S");
		sd.setMapName("resources/pkg/S.rftmap");
		sd.addTestObject("nameField", "2");
		sd.addTestObject("frame", "1");
		ScriptDefinition.store(sd, ScriptDefinition.getFile(ds, "pkg.S"));

		// The sources are a script definition, whose map is resources/pkg/S.rftmap, and a plain
		// map. The final true is the case where script definitions are updated.
		new MapCombine(ds, "T.rftxmap", new String[] {"resources/pkg/S.rftdef", "c.rftxmap"}, true).run();

		ObjectMap t = load("T.rftxmap");
		assertEquals(1, t.getTopLevelObjects().length);
		// The three frames merge into one with three children: OK, name and hint. Id 2 stays T's
		// own JButton.
		assertEquals(3, t.getTopLevelObjects()[0].getChildren().length);
		assertEquals("javax.swing.JButton", t.get("2").getClassName());
		sd = ScriptDefinition.load(ScriptDefinition.getFile(ds, "pkg.S"));
		assertEquals("T.rftxmap", sd.getMapName());
		// The frame keeps id 1, nameField is moved off the now-taken id 2, the script points at
		// T.rftxmap, and its old map file is deleted.
		assertEquals("1", sd.getMapId("frame"));
		assertFalse(sd.getMapId("nameField").equals("2"));
		assertEquals("javax.swing.JTextField", t.get(sd.getMapId("nameField")).getClassName());
		assertFalse(new File(ds, "resources/pkg/S.rftmap").exists());
	}

	@Test
	public void combineWithoutUpdateLeavesScriptDefinitions()
	{
		writeMap("resources/pkg/S.rftmap", "javax.swing.JTextField", "name");
		ScriptDefinition sd = new ScriptDefinition("pkg.S");
		sd.setMapName("resources/pkg/S.rftmap");
		ScriptDefinition.store(sd, ScriptDefinition.getFile(ds, "pkg.S"));

		// With false, the objects are still combined, but the script keeps its old map name.
		new MapCombine(ds, "T.rftxmap", new String[] {"resources/pkg/S.rftdef"}, false).run();

		assertEquals(1, load("T.rftxmap").getTopLevelObjects()[0].getChildren().length);
		assertEquals("resources/pkg/S.rftmap", ScriptDefinition.load(ScriptDefinition.getFile(ds, "pkg.S")).getMapName());
	}

	@Test
	public void errorPaths()
	{
		try
		{
			// A .txt source is refused before the target map is created.
			new MapCombine(ds, "T.rftxmap", new String[] {"notes.txt"}, true).run();
			fail();
		}
		catch (RationalTestException e)
		{
			assertEquals(Message.fmt("objectmap.combine.invalid_source_file", "notes.txt"), e.getMessage());
		}
		assertFalse(new File(ds, "T.rftxmap").exists());
		try
		{
			new MapMerge(ds, null, "missing.rftxmap", "b.rftxmap", null).run();
			fail();
		}
		catch (ObjectMapNotFoundException e)
		{
			assertEquals(Message.fmt("objectmap.merge.not_found", "missing.rftxmap", ds), e.getMessage());
		}
		new MapCreate(ds, "shared.rftxmap", null, false).run();
		try
		{
			// Creating a map a second time under an existing name is refused, with a message
			// naming the map.
			new MapCreate(ds, "shared.rftxmap", null, false).run();
			fail();
		}
		catch (RationalTestException e)
		{
			assertTrue(e.getMessage().contains("shared.rftxmap"));
		}
	}
}
