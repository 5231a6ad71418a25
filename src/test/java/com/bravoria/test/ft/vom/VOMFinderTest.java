/*
 * Shows a frame with one button and takes the button's picture through a GuiTestObject built from
 * a script-style chain of mapped objects. It then writes a datastore holding a top-level visual
 * map, a per-window visual map with the button's rectangle relative to the frame, and the picture
 * file named after the window id and visual id. VOMFinder is asked for a match by mapped object
 * and by image path, and both must lead back to the same entry. A button with other text must find
 * no image.
 */
package com.bravoria.test.ft.vom;

import static org.junit.Assert.*;

import com.bravoria.test.ft.object.interfaces.GuiTestObject;
import com.bravoria.test.ft.object.map.MappedTestObject;
import com.bravoria.test.ft.object.map.ObjectMap;
import com.bravoria.test.ft.object.map.SpyMappedTestObject;
import com.bravoria.test.ft.util.FileManager;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A button's picture is taken and stored in a visual object map; VOMFinder finds it again from
 * the script's mapped object and from the image file.
 */
public class VOMFinderTest
{
    /**
     * Builds a Java-domain mapped object with its class both as class name and as the .class
     * property, plus one identifying property at weight 100 and a parent. Chaining calls gives a
     * frame with its button as child.
     */
    private static MappedTestObject mto(MappedTestObject parent, String cls, String prop, String value)
    {
        MappedTestObject m = new SpyMappedTestObject();
        m.setDomainName("Java");
        m.setClassName(cls);
        m.setProperty(".class", cls, 100);
        m.setProperty(prop, value, 100);
        m.setParent(parent);
        return m;
    }

    @Test
    public void pictureStoredAndFound() throws Exception
    {
        // One-element arrays let the event-thread lambda hand the frame and button back, since a
        // lambda can capture only effectively final locals.
        JFrame[] frame = new JFrame[1];
        JButton[] button = new JButton[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new JFrame("Visual");
            button[0] = new JButton("Press");
            frame[0].getContentPane().add(button[0]);
            frame[0].setBounds(60, 60, 200, 100);
            frame[0].setVisible(true);
        });
        // Waits until the button is on screen, because the snapshot below reads its pixels.
        while (!button[0].isShowing())
            Thread.sleep(50);
        try
        {
            MappedTestObject scriptFrame = mto(null, "javax.swing.JFrame", "title", "Visual");
            MappedTestObject scriptButton = mto(scriptFrame, "javax.swing.JButton", "text", "Press");
            // The test object is built from the script's own chain, not from the objects that are
            // stored in the maps.
            GuiTestObject to = new GuiTestObject((SpyMappedTestObject)scriptButton);
            BufferedImage picture = to.getScreenSnapshot();
            Rectangle onScreen = to.getScreenRectangle();
            assertEquals(onScreen.width, picture.getWidth());

            String ds = Files.createTempDirectory("vom").toString();
            File dir = new File(VisualObjectMapUtil.getImageDir(ds));
            ObjectMap top = new ObjectMap();
            MappedTestObject topFrame = mto(null, "javax.swing.JFrame", "title", "Visual");
            // TOP_ID win1 matches the names win1.<visual map suffix> and win1_1.<image suffix>
            // used for the files written below.
            topFrame.setProperty(VisualObjectMapUtil.TOP_ID, "win1", 0);
            top.addElement(topFrame, true);
            ObjectMap.store(top, new File(VisualObjectMapUtil.getTopLevelVOM(ds)));
            ObjectMap win = new ObjectMap();
            MappedTestObject winFrame = mto(null, "javax.swing.JFrame", "title", "Visual");
            MappedTestObject winButton = mto(winFrame, "javax.swing.JButton", "text", "Press");
            Point origin = frame[0].getLocationOnScreen();
            VOMRectangles rects = new VOMRectangles();
            // The rectangle is stored relative to the frame's screen origin under visual id 1. A
            // button at screen (68, 91) in a frame at (60, 60) is stored at (8, 31).
            rects.add(1, new Rectangle(onScreen.x - origin.x, onScreen.y - origin.y, onScreen.width, onScreen.height));
            winButton.setProperty(VisualObjectMapUtil.RECTANGLE, rects, 0);
            win.addElement(winFrame, true);
            win.addElement(winButton, true);
            ObjectMap.store(win, new File(dir, "win1." + FileManager.getFileSuffix(FileManager.VISUAL_MAP)));
            // The _1 in the image name matches the visual id 1 given to the rectangle.
            File image = new File(dir, "win1_1." + FileManager.getFileSuffix(FileManager.IMAGE));
            ImageIO.write(picture, "png", image);

            // Looking up by the script's button must yield the image file, visual id 1, and a
            // matched object whose rectangle 0 equals the stored one.
            VOMFindResult found = VOMFinder.getVomFinder(ds).findMatch(scriptButton);
            assertEquals(image.getPath(), found.getImageFile());
            assertEquals(1, found.getVomID());
            assertEquals("Press", found.getMatchedObject().getProperty("text"));
            assertEquals(rects.getRectangle(1), VisualObjectMapUtil.getRectangle(found.getMatchedObject(), 0));
            assertEquals(picture.getWidth(), ImageLoader.getImage(found.getImageFile()).getWidth());

            // The reverse lookup from the image path gives the same id and a top object titled
            // Visual.
            VOMFindResult fromImage = VOMFinder.getVomFinder(ds).findMatch(image.getPath());
            assertEquals(1, fromImage.getVomID());
            assertEquals("Visual", fromImage.getTopObject().getProperty("title"));

            // Text Other matches no stored button, which gives a result whose image file is null
            // rather than a null result.
            assertNull(VOMFinder.getVomFinder(ds).findMatch(mto(scriptFrame, "javax.swing.JButton", "text", "Other")).getImageFile());
        }
        finally
        {
            // The frame is disposed on the event thread even when an assertion fails.
            SwingUtilities.invokeAndWait(() -> frame[0].dispose());
        }
    }
}
