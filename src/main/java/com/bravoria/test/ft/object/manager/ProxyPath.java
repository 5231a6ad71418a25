package com.bravoria.test.ft.object.manager;

import com.bravoria.test.ft.sys.SpyVector;
import com.bravoria.test.ft.util.FtDebug;

import java.util.Map;

/**
 * The path of an object from its top-level window down, two entries per level (class name,
 * recognition properties). A level may end in a described object (a property Map) that has to be
 * found before the path can go on.
 */
public class ProxyPath extends SpyVector
{
    public ProxyPath(SpyVector v)
    {
        super(v);
    }

    public boolean islastElementDescribedObject()
    {
        return !isEmpty() && lastElement() instanceof Map;
    }

    public Object popDescribedObject()
    {
        Object o = lastElement();
        removeElementAt(size() - 1);
        return o;
    }

    public void dump(FtDebug debug)
    {
        if (FtDebug.DEBUG)
            for (int i = 0; i + 1 < size(); i += 2)
                debug.verbose("ProxyPath[" + i / 2 + "] " + elementAt(i) + " " + elementAt(i + 1));
    }
}
