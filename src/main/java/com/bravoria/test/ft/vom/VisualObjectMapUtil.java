package com.bravoria.test.ft.vom;

import com.bravoria.test.ft.object.map.IMappedTestObject;
import com.bravoria.test.ft.object.map.MappedTestObject;
import com.bravoria.test.ft.object.map.ObjectMap;
import com.bravoria.test.ft.script.WeightedProperty;
import com.bravoria.test.ft.script.WeightedPropertySet;
import com.bravoria.test.ft.util.FileManager;
import com.bravoria.test.ft.value.RegularExpression;

import java.awt.Rectangle;
import java.io.File;
import java.util.Enumeration;

/**
 * The layout of a datastore's visual object maps: the folder <datastore>/vom holds the top-level
 * map (toplevel.<visual map suffix>) listing one object per window, each with property
 * ".vomTopId" naming the window's own map (<vomTopId>.<visual map suffix>) and its images
 * (<vomTopId>[_<vom id>].<image suffix>). Objects of a window map carry "#rectangle", a
 * VOMRectangles giving their place in each image.
 */
public class VisualObjectMapUtil
{
    public static final String TOP_ID = ".vomTopId";
    public static final String RECTANGLE = "#rectangle";

    public static String getImageDir(String datastore)
    {
        return new File(datastore, "vom").getPath();
    }

    public static String getTopLevelVOM(String datastore)
    {
        return new File(getImageDir(datastore), "toplevel." + FileManager.getFileSuffix(FileManager.VISUAL_MAP)).getPath();
    }

    /** The object of the top-level map that matches the top visual parent of mto, or null. */
    public static IMappedTestObject getMatchingTopObject(IMappedTestObject mto, ObjectMap topLevelMap)
    {
        IMappedTestObject top = VisualDomain.getTopVisualParent(mto);
        IMappedTestObject[] tops = topLevelMap.getTopLevelObjects();
        for (int i = 0; top != null && i < tops.length; i++)
            if (scoreNode(tops[i], top) == 0)
                return tops[i];
        return null;
    }

    /** The name of the window's map and images, or null for no object. */
    public static String getMappedTopLevelUniqueName(IMappedTestObject topObject)
    {
        if (topObject == null)
            return null;
        Object id = topObject.getProperty(TOP_ID);
        return id != null ? id.toString() : topObject.getId();
    }

    /**
     * A copy of the chain from topVisualParent down to selectObj, one child per level; returns
     * the copy of selectObj (its getTopParent() is the copy of topVisualParent).
     */
    public static IMappedTestObject constructHierarchy(IMappedTestObject selectObj, IMappedTestObject topVisualParent)
    {
        MappedTestObject bottom = new MappedTestObject(selectObj);
        MappedTestObject copy = bottom;
        for (IMappedTestObject o = selectObj; o != topVisualParent && o.getParent() != null; o = o.getParent())
        {
            MappedTestObject parent = new MappedTestObject(o.getParent());
            copy.setParent(parent);
            copy = parent;
        }
        return bottom;
    }

    /**
     * 0 when b is the object a describes: same class, and every recognition property of a that b
     * also has (but .vomTopId) has the same value; otherwise the weight x 100 of each property that
     * differs, or Integer.MAX_VALUE for another class.
     */
    public static int scoreNode(IMappedTestObject a, IMappedTestObject b)
    {
        if (a.getClassName() == null ? b.getClassName() != null : !a.getClassName().equals(b.getClassName()))
            return Integer.MAX_VALUE;
        int score = 0;
        WeightedPropertySet props = a.getRecognitionProperties();
        for (Enumeration e = props.getProperties(); e.hasMoreElements();)
        {
            WeightedProperty p = (WeightedProperty)e.nextElement();
            Object other = b.getProperty(p.getProperty());
            if (p.getProperty().equals(TOP_ID) || other == null)
                continue;
            Object mine = p.getValue();
            boolean same = mine instanceof RegularExpression ? ((RegularExpression)mine).matches(String.valueOf(other))
                : String.valueOf(mine).equals(String.valueOf(other));
            if (!same)
                score += p.getWeight() * 100;
        }
        return score;
    }

    /** The place of the object in image vomId (0: its first image), or null when it has none. */
    public static Rectangle getRectangle(IMappedTestObject mto, int vomId)
    {
        Object r = mto.getProperty(RECTANGLE);
        if (!(r instanceof VOMRectangles))
            return null;
        VOMRectangles rects = (VOMRectangles)r;
        return rects.getRectangle(vomId != 0 ? vomId : rects.getFirstVomID());
    }
}
