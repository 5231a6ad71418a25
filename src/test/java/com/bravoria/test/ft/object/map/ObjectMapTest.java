/*
 * Builds object maps in memory through a helper that gives each mapped Java object an id, a class,
 * a caption at weight 100 and a parent. The tests check what survives a store and load round trip,
 * which lookups throw on missing files or ids, and how a merge pairs source objects with target
 * objects only under the same parent. They also check that setThisToThat folds one object into
 * another while rewriting the stored script definitions that refer to it. The last test checks
 * context descriptions built by the object library from role and property values.
 */
package com.bravoria.test.ft.object.map;

import static org.junit.Assert.*;

import com.bravoria.test.ft.ObjectNotInMapException;
import com.bravoria.test.ft.object.library.ObjectLibrary;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Map files stored and loaded, looked up, merged; context descriptions of mapped objects.
 */
public class ObjectMapTest
{
	/**
	 * Passing false to addElement keeps the id set here; the true call at the end of
	 * storedAndLoaded instead returns the next free id.
	 */
	private static MappedTestObject mto(ObjectMap map, String id, IMappedTestObject parent, String cls, String caption)
	{
		MappedTestObject mto = new MappedTestObject();
		mto.setId(id);
		mto.setDomainName("Java");
		mto.setClassName(cls);
		mto.setProperty(".captionText", caption, 100);
		mto.setParent(parent);
		map.addElement(mto, false);
		return mto;
	}

	@Test
	public void storedAndLoaded() throws Exception
	{
		ObjectMap map = new ObjectMap();
		map.getMapProperties().put("mapOption", "on");
		// The caption holds quotes and angle brackets, which must come back unchanged after the
		// write and the read.
		MappedTestObject frame = mto(map, "1", null, "javax.swing.JFrame", "Main \"<1>\"");
		frame.setRole("Frame");
		frame.setProxyClassName(".java.jfc.JFrameProxy");
		MappedTestObject button = mto(map, "2", frame, "javax.swing.JButton", "OK");
		button.setProperty(".index", Integer.valueOf(3), 50);
		button.setProperty(".enabled", Boolean.TRUE, 10);
		// After loading, a property whose name starts with # and has weight 0 is not among the
		// recognition properties, while .index at weight 50 is.
		button.setProperty("#role", "PushButton", 0);
		MappedTestObject dialog = mto(map, "3", null, "javax.swing.JDialog", "Ask");
		// The dialog has an owner but no parent, so the map has two top-level objects, and loading
		// must point the owner link at the same loaded frame instance.
		dialog.setOwner(frame);
		File file = new File(Files.createTempDirectory("map").toFile(), "m.rftxmap");
		ObjectMap.store(map, file);

		ObjectMap back = ObjectMap.load(file);
		assertEquals(file, back.getFile());
		assertEquals(2, back.getTopLevelObjects().length);
		SpyMappedTestObject b = back.getSharedInstance("2");
		assertEquals(Integer.valueOf(3), b.getProperty(".index"));
		assertEquals(50, b.getPropertyWeight(".index"));
		assertEquals(Boolean.TRUE, b.getProperty(".enabled"));
		assertFalse(b.getRecognitionProperties().contains("#role"));
		assertTrue(b.getRecognitionProperties().contains(".index"));
		// getTopParent walks up from the button to the frame, which keeps its caption and proxy
		// class.
		SpyMappedTestObject top = (SpyMappedTestObject)b.getTopParent();
		assertEquals("Main \"<1>\"", top.getProperty(".captionText"));
		assertEquals(".java.jfc.JFrameProxy", top.getProxyClassName());
		assertSame(top, back.get("3").getOwner());
		assertEquals("on", back.getMapProperties().get("mapOption"));
		assertTrue(new ObjectMapPropertySetManager().isObjectMapPropertyName("mapOption"));
		assertFalse(new ObjectMapPropertySetManager().isObjectMapPropertyName("rt.interactive"));
		// Ids 1 to 3 are taken, so adding a copy with true yields the next id, "4".
		assertEquals("4", back.addElement(new MappedTestObject(b), true));
	}

	@Test
	public void notFound() throws Exception
	{
		File dir = Files.createTempDirectory("map").toFile();
		try
		{
			ObjectMap.load(new File(dir, "none.rftxmap"));
			fail();
		}
		catch (ObjectMapNotFoundException e)
		{
		}
		try
		{
			ObjectMap.locateFile(dir.getPath(), "none.rftxmap");
			fail();
		}
		catch (ObjectMapNotFoundException e)
		{
		}
		try
		{
			// An empty map throws for an unknown id instead of returning null.
			new ObjectMap().getSharedInstance("9");
			fail();
		}
		catch (ObjectNotInMapException e)
		{
		}
	}

	@Test
	public void mergeMatchesOnlyUnderTheSameParent()
	{
		ObjectMap target = new ObjectMap();
		// The target holds frame 1 "Main", which contains button 2 "OK".
		mto(target, "2", mto(target, "1", null, "javax.swing.JFrame", "Main"), "javax.swing.JButton", "OK");
		ObjectMap source = new ObjectMap();
		MappedTestObject sameFrame = mto(source, "1", null, "javax.swing.JFrame", "Main");
		MappedTestObject otherFrame = mto(source, "7", null, "javax.swing.JFrame", "Other");
		MappedTestObject okInOther = mto(source, "2", otherFrame, "javax.swing.JButton", "OK");
		MappedTestObject label = mto(source, "8", sameFrame, "javax.swing.JLabel", "OK");

		// After the merge, getMergedToMto returns the target id that each source object ended up
		// as.
		target.merge(source, new ObjectMapSet(16), new ObjectMap.ScoreOptions());

		// Same class and the same caption at the top level, so the source frame merges into target
		// frame 1.
		assertEquals("1", target.getMergedToMto(sameFrame));
		// "Other" has no counterpart in the target, so it is added and keeps id 7, which is free
		// there.
		assertEquals("7", target.getMergedToMto(otherFrame));
		String okId = target.getMergedToMto(okInOther);
		// This button has the same class and caption as target button 2 but a different parent
		// frame, so it does not merge into 2 and gets a new id under frame 7.
		assertFalse(okId.equals("2"));
		assertSame(target.get("7"), target.get(okId).getParent());
		assertSame(target.get("1"), target.get(target.getMergedToMto(label)).getParent());
		// Frame 1 now holds the original button and the label; the label is a different class from
		// the button, so it was added as a new child.
		assertEquals(2, target.get("1").getChildren().length);
		// The ##mergedId property is not left on the added object.
		assertNull(target.get(okId).getProperty("##mergedId"));
	}

	@Test
	public void setThisToThatKeepsTheMergedIdAndRepointsScripts() throws Exception
	{
		String ds = Files.createTempDirectory("ds").toString();
		ObjectMap map = new ObjectMap();
		MappedTestObject frame = mto(map, "1", null, "javax.swing.JFrame", "Main");
		MappedTestObject source = mto(map, "2", frame, "javax.swing.JButton", "OK");
		MappedTestObject target = mto(map, "3", frame, "javax.swing.JButton", "Okay");
		ObjectMap.store(map, new File(ds, "m.rftxmap"));
		com.bravoria.test.ft.script.impl.ScriptDefinition sd = new com.bravoria.test.ft.script.impl.ScriptDefinition("p.S");
		sd.setMapName("m.rftxmap");
		sd.addTestObject("okay", "3");
		com.bravoria.test.ft.script.impl.ScriptDefinition.store(sd, sd.getFile(ds, "p.S"));

		// Folds object 3 into object 2: object 3 leaves both the map and the frame, object 2 stays
		// the same instance, and the stored definition that mapped "okay" to 3 is rewritten to 2.
		assertTrue(ClientObjectMap.setThisToThat(map, source, target, source, new ScriptDefinitionManager(ds, "m.rftxmap")));

		assertFalse(map.containsId("3"));
		assertSame(source, map.get("2"));
		assertEquals(1, frame.getChildren().length);
		assertEquals("2", com.bravoria.test.ft.script.impl.ScriptDefinition.load(sd.getFile(ds, "p.S")).getMapId("okay"));
	}

	@Test
	public void contextDescriptionsFillPlaceholders()
	{
		MappedTestObject dialog = new MappedTestObject();
		dialog.setDomainName("Java");
		dialog.setProxyClassName(".java.awt.FileDialogProxy");
		dialog.setRole("Dialog");
		dialog.setProperty(".captionText", "Open", 100);
		ObjectLibrary library = ObjectLibrary.getObjectLibrary();
		assertEquals("Dialog: Open", library.contextTestObjectDescription(dialog));
		dialog.setProperty(".mode", "load", 50);
		// Once .mode is set, its value appears between the role and the caption: "Dialog: load:
		// Open".
		assertEquals("Dialog: load: Open", library.contextTestObjectDescription(dialog));

		MappedTestObject doc = new MappedTestObject();
		doc.setDomainName("Html");
		doc.setClassName("Html.HtmlDocument");
		doc.setRole("Document");
		doc.setProperty(".url", "http://localhost/", 100);
		assertEquals("Document: http://localhost/", library.contextTestObjectDescription(doc));
		doc.setClassName("Html.Other");
		// Changing only the class name stops the document from being a context object, so in the
		// Html domain the class name decides.
		assertFalse(library.isContextTestObject(doc));
	}
}
