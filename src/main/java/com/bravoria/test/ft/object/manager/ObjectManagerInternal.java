package com.bravoria.test.ft.object.manager;

import com.bravoria.test.ft.object.map.IMappedTestObject;
import com.bravoria.test.ft.object.map.SpyMappedTestObject;
import com.bravoria.test.ft.script.IObjectManagerEventListener;
import com.bravoria.test.ft.sys.SpyVector;
import com.bravoria.test.ft.sys.Transaction;

import java.util.Vector;

/**
 * Internal services of the object manager: the listener told about recognition problems (the
 * running script), releasing the test objects registered during one call, and the path a
 * mapped object is searched by.
 */
public class ObjectManagerInternal
{
    private static IObjectManagerEventListener eventListener = null;

    public static IObjectManagerEventListener getEventListener()
    {
        return eventListener;
    }

    public static void setEventListener(IObjectManagerEventListener listener)
    {
        eventListener = listener;
    }

    /** Unregisters the test objects (a null vector is allowed); mailslot and suffix name their owner. */
    public static void unregister(Vector testObjects, String mailslotName, String suffix)
    {
        if (testObjects != null)
            ObjectManager.unregister(testObjects.toArray());
    }

    /**
     * The path to a mapped object, from its top-most parent down to the object: two entries per
     * level, the class name and the recognition properties (a WeightedPropertySet).
     */
    public static SpyVector pathToFind(SpyMappedTestObject mto)
    {
        SpyVector path = new SpyVector(Transaction.getCurrentTransactionId());
        for (IMappedTestObject o = mto; o != null; o = o.getParent())
        {
            path.insertElementAt(o.getRecognitionProperties(), 0);
            path.insertElementAt(o.getClassName(), 0);
        }
        return path;
    }
}
