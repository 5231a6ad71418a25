package com.bravoria.test.ft.vom;

import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Where an object of a visual object map appears in the images of its window: image (vom) id to
 * rectangle, in the window image's coordinates. Written in a map file as its toString(),
 * "id:x,y,width,height;..." and read back through the String constructor.
 */
public class VOMRectangles
{
    private TreeMap rectangles = new TreeMap();

    public VOMRectangles()
    {
    }

    public VOMRectangles(String text)
    {
        String[] entries = text.split(";");
        for (int i = 0; i < entries.length; i++)
        {
            if (entries[i].trim().length() == 0)
                continue;
            String[] idAndRect = entries[i].split(":");
            String[] r = idAndRect[1].split(",");
            add(Integer.parseInt(idAndRect[0].trim()), new Rectangle(Integer.parseInt(r[0].trim()), Integer.parseInt(r[1].trim()),
                Integer.parseInt(r[2].trim()), Integer.parseInt(r[3].trim())));
        }
    }

    public void add(int vomId, Rectangle r)
    {
        rectangles.put(Integer.valueOf(vomId), r);
    }

    /** The rectangle in image vomId, or null. */
    public Rectangle getRectangle(int vomId)
    {
        return (Rectangle)rectangles.get(Integer.valueOf(vomId));
    }

    /** The lowest image id the object appears in (0 when none). */
    public int getFirstVomID()
    {
        return rectangles.isEmpty() ? 0 : ((Integer)rectangles.firstKey()).intValue();
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        for (Iterator i = rectangles.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry e = (Map.Entry)i.next();
            Rectangle r = (Rectangle)e.getValue();
            sb.append(e.getKey()).append(':').append(r.x).append(',').append(r.y).append(',').append(r.width).append(',')
                .append(r.height).append(';');
        }
        return sb.toString();
    }
}
