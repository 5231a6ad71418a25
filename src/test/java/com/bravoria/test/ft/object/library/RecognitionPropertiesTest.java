/*
 * Parses a recognition-properties text file into a table keyed first by domain and then by class
 * name, where each class maps to an entry holding Integer weights per property. Two parsed entries
 * are then passed through a second manager into a client manager, which keeps the Java entry and
 * nothing under Html. The object library decides from a mapped object's proxy class whether it is
 * a context object, and builds its description from role and caption.
 */
package com.bravoria.test.ft.object.library;

import static org.junit.Assert.*;

import com.bravoria.test.ft.object.map.MappedTestObject;
import com.bravoria.test.ft.sys.HashtableEx;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * A recognition-properties file is imported per domain and class and merged for the domains the
 * agent knows; the object library describes context objects from its patterns.
 */
public class RecognitionPropertiesTest
{
    @Test
    public void importMergeAndDescribe() throws Exception
    {
        File f = File.createTempFile("props", ".rftop");
        // Each bracketed header starts a section, and every property=number line below it becomes
        // a weighted property: two for the button, one for Html.A.
        Files.write(f.toPath(), ("[Java javax.swing.JButton]\ntext=100\nname=80\n"
            + "[Html Html.A]\n.href=50\n").getBytes("UTF-8"));
        HashtableEx all = ClientRecognitionAttributesManager.importRecognitionProperties(f.getPath());
        // The result nests tables: domain first, then the full class name, and the class name
        // yields a RecognitionAttributes.
        RecognitionAttributes button = (RecognitionAttributes)((HashtableEx)all.get("Java")).get("javax.swing.JButton");
        assertEquals(Integer.valueOf(80), button.getProperties().get("name"));
        assertNotNull(((HashtableEx)all.get("Html")).get("Html.A"));

        RecognitionAttributesManager2 m2 = new RecognitionAttributesManager2();
        m2.add("Java", button);
        m2.add("Html", (RecognitionAttributes)((HashtableEx)all.get("Html")).get("Html.A"));
        ClientRecognitionAttributesManager manager = new ClientRecognitionAttributesManager();
        manager.add(m2);
        assertSame(button, ((com.bravoria.test.ft.sys.SpyMap)manager.recognitionAtt.get("Java")).get("javax.swing.JButton"));
        // The Html entry went into the second manager as well, yet the client manager holds
        // nothing under that domain after the merge.
        assertNull(manager.recognitionAtt.get("Html"));

        MappedTestObject frame = new MappedTestObject();
        frame.setDomainName("Java");
        frame.setClassName("javax.swing.JFrame");
        frame.setProxyClassName(".java.jfc.JFrameProxy");
        frame.setRole("Frame");
        // The caption is set at weight 100 and is the value the description reads.
        frame.setProperty(".captionText", "Orders", 100);
        assertTrue(ObjectLibrary.getObjectLibrary().isContextTestObject(frame));
        // The description joins the role and the caption with a colon and a space, so "Frame" and
        // "Orders" give "Frame: Orders".
        assertEquals("Frame: Orders", ObjectLibrary.getObjectLibrary().contextTestObjectDescription(frame));
        // Only the proxy class changes here, so the proxy class alone decides that the object is
        // no longer a context object.
        frame.setProxyClassName(".java.jfc.JButtonProxy");
        assertFalse(ObjectLibrary.getObjectLibrary().isContextTestObject(frame));
    }
}
