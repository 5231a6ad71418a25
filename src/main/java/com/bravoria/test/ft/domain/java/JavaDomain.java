package com.bravoria.test.ft.domain.java;

import com.bravoria.test.ft.object.TestObjectReference;
import com.bravoria.test.ft.object.interfaces.GuiTestObject;
import com.bravoria.test.ft.object.interfaces.TestObject;
import com.bravoria.test.ft.object.manager.FindPropertySet;
import com.bravoria.test.ft.object.manager.ObjectManager;
import com.bravoria.test.ft.object.manager.ProxyPath;
import com.bravoria.test.ft.object.manager.RecognitionCandidate;
import com.bravoria.test.ft.object.manager.interfaces.MarshallerAgent;
import com.bravoria.test.ft.script.Property;
import com.bravoria.test.ft.script.WeightedProperty;
import com.bravoria.test.ft.script.WeightedPropertySet;
import com.bravoria.test.ft.sys.RemoteProxyReference;
import com.bravoria.test.ft.sys.TestContext;
import com.bravoria.test.ft.sys.Transaction;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.OptionManager;
import com.bravoria.test.ft.value.RegularExpression;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.accessibility.AccessibleContext;

import javax.swing.CellRendererPane;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * The Java (Swing/AWT) domain of the application under test running in this JVM, and the agent
 * that finds its components. hook() makes the application a test context of its own (distinct
 * from the running one) and registers this object there twice: as the agent (MarshallerAgent)
 * and as the proxy of the domain ("Domain.Java"). Components are reached through ComponentProxy
 * objects registered in the same context.
 * <p>
 * Recognition: a component is scored against the recognition properties of each level of the
 * path of a mapped object. A component of another class than ".class" (or a subclass) is no
 * candidate; every other property whose value differs adds its weight x 100. Scores add up over
 * the levels; 0 is a perfect match.
 */
public class JavaDomain
{
    public static final String NAME = "Java";
    public static final String PROXY_NAME = "Domain." + NAME;

    private static FtDebug debug = new FtDebug("javadomain");
    private static TestContext context = null;

    /** Properties the proxy reports as recognition properties, besides .class. */
    private static final String[] RECOGNITION_PROPERTIES = { "name", "text", "title", "label" };

    /** Makes the application in this JVM a test context (once). */
    public static synchronized void hook()
    {
        if (context != null)
            return;
        context = new TestContext("rational_ft.aut." + ProcessHandle.current().pid(), false);
        context.addDomain(NAME);
        JavaDomain domain = new JavaDomain();
        context.getRegisteredObjects().addPersistentObject(MarshallerAgent.AGENT, domain);
        context.getRegisteredObjects().addPersistentObject(PROXY_NAME, domain);
    }

    /** Releases every component proxy registered. */
    public static void unregisterAll()
    {
        context.getRegisteredObjects().unregisterAll();
    }

    static TestContext.Reference getReference()
    {
        return context.getReference();
    }

    static Long register(Component c)
    {
        ComponentProxy proxy = new ComponentProxy(c);
        proxy.id = context.getRegisteredObjects().register(proxy);
        return proxy.id;
    }

    /** A bound test object for the component, kept by the object manager until unregistered. */
    static GuiTestObject bind(Component c)
    {
        if (c == null)
            return null;
        GuiTestObject to = new GuiTestObject(TestObjectReference.create(
            new RemoteProxyReference(getReference(), register(c), c.getClass().getName()), 0));
        ObjectManager.register(to);
        return to;
    }

    static TestObject[] bind(Vector components)
    {
        TestObject[] result = new TestObject[components.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = bind((Component)components.elementAt(i));
        return result;
    }

    private static ComponentProxy proxy(Object id)
    {
        ComponentProxy p = (ComponentProxy)context.getRegisteredObjects().get(id);
        if (p == null)
            throw new com.bravoria.test.ft.UnregisteredObjectException(String.valueOf(id));
        return p;
    }

    // ---- the agent (MarshallerAgent) ----

    /**
     * Expands the candidates of this context that are above the target level (the domain itself
     * at first) into the components that match the rest of the path.
     */
    public void find(Vector path, Vector candidates, Vector deferred, Vector incorrectState, Long flags)
    {
        int levels = path.size() / 2;
        TestContext.Reference ref = getReference();
        Vector seeds = new Vector();
        for (int i = candidates.size() - 1; i >= 0; i--)
        {
            RecognitionCandidate rc = new RecognitionCandidate((com.bravoria.test.ft.sys.SpyVector)candidates.elementAt(i));
            if (ref.equals(rc.getTestContext()) && rc.getLevel() < levels - 1)
            {
                seeds.addElement(rc);
                candidates.removeElementAt(i);
            }
        }
        int limit = OptionManager.getInteger("rt.recognition_threshold_lastchance");
        for (int i = 0; i < seeds.size(); i++)
        {
            RecognitionCandidate seed = (RecognitionCandidate)seeds.elementAt(i);
            Component start = seed.getRegisteredObjectId() == null ? null : proxy(seed.getRegisteredObjectId()).comp();
            search(start, seed.getLevel() + 1, Math.max(0, seed.getScore()), path, candidates, limit);
        }
    }

    /** As find, for the last level of the path only, among the descendants of the anchor. */
    public void findWithAnchor(Vector path, Vector candidates, Vector deferred, Vector incorrectState,
        Vector anchorPath, Long anchorId, Long flags)
    {
        search(proxy(anchorId).comp(), path.size() / 2 - 1, 0, path, candidates,
            OptionManager.getInteger("rt.recognition_threshold_lastchance"));
    }

    private void search(Component parent, int level, int base, Vector path, Vector candidates, int limit)
    {
        int levels = path.size() / 2;
        Vector comps = new Vector();
        if (parent != null)
            descendants(parent, comps, false);
        else
        {
            Window[] w = Window.getWindows();
            for (int i = 0; i < w.length; i++)
                if (w[i].isShowing())
                {
                    comps.addElement(w[i]);
                    descendants(w[i], comps, false);
                }
        }
        for (int i = 0; i < comps.size(); i++)
        {
            Component c = (Component)comps.elementAt(i);
            if (!c.isShowing())
                continue;
            int s = score(c, (String)path.elementAt(2 * level), (WeightedPropertySet)path.elementAt(2 * level + 1));
            if (s < 0 || base + s > limit)
                continue;
            if (level < levels - 1)
                search(c, level + 1, base + s, path, candidates, limit);
            else
            {
                RecognitionCandidate rc = new RecognitionCandidate(Transaction.getCurrentTransactionId(), base + s, level,
                    getReference(), register(c), false, null);
                int at = 0;
                while (at < candidates.size() && ((Integer)((Vector)candidates.elementAt(at)).elementAt(0)).intValue() <= base + s)
                    at++;
                candidates.insertElementAt(rc, at);
                if (FtDebug.DEBUG)
                    debug.verbose("candidate " + c.getClass().getName() + " score " + (base + s));
            }
        }
    }

    /** New proxies (and bound test objects) for the components of the given proxy ids. */
    public Object[] registerProxies(Object[] ids, String mailslotName, String suffix)
    {
        TestObject[] result = new TestObject[ids.length];
        for (int i = 0; i < ids.length; i++)
            result[i] = bind(proxy(ids[i]).comp());
        return result;
    }

    /** Fills the path of the component, top-level window first; never ends in a described object. */
    public boolean getTestObjectPath(Object id, ProxyPath path)
    {
        for (Component c = proxy(id).comp(); c != null; c = c.getParent())
        {
            path.insertElementAt(recognitionProperties(c), 0);
            path.insertElementAt(c.getClass().getName(), 0);
        }
        return false;
    }

    // ---- the domain proxy ("Domain.Java") ----

    public void ping()
    {
    }

    public String getImplementationName()
    {
        return "Swing";
    }

    public Window[] getWindows()
    {
        return Window.getWindows();
    }

    public TestObject[] getTopObjects()
    {
        Vector v = new Vector();
        Window[] w = Window.getWindows();
        for (int i = 0; i < w.length; i++)
            if (w[i].isShowing())
                v.addElement(w[i]);
        return bind(v);
    }

    /** The deepest component under the screen point, in the front-most window holding it. */
    public GuiTestObject objectAtPoint(Point screenPt)
    {
        Window[] w = Window.getWindows();
        for (int i = w.length - 1; i >= 0; i--)
        {
            if (!w[i].isShowing())
                continue;
            Point p = new Point(screenPt);
            SwingUtilities.convertPointFromScreen(p, w[i]);
            if (w[i].contains(p))
                return bind(SwingUtilities.getDeepestComponentAt(w[i], p.x, p.y));
        }
        return null;
    }

    /** The showing windows, or the components in them, that have all the properties. */
    public TestObject[] find(FindPropertySet set, boolean mappableOnly)
    {
        Vector comps = new Vector();
        Window[] w = Window.getWindows();
        for (int i = 0; i < w.length; i++)
            if (w[i].isShowing())
            {
                comps.addElement(w[i]);
                if (!set.isChildrenOnly())
                    descendants(w[i], comps, false);
            }
        return bind(filter(comps, set, mappableOnly));
    }

    // ---- helpers shared with ComponentProxy ----

    static void descendants(Component c, Vector into, boolean childrenOnly)
    {
        if (!(c instanceof Container))
            return;
        Component[] children = ((Container)c).getComponents();
        for (int i = 0; i < children.length; i++)
        {
            into.addElement(children[i]);
            if (!childrenOnly)
                descendants(children[i], into, false);
        }
    }

    static Vector filter(Vector comps, FindPropertySet set, boolean mappableOnly)
    {
        Vector result = new Vector();
        Property[] props = set.getProperties();
        for (int i = 0; i < comps.size(); i++)
        {
            Component c = (Component)comps.elementAt(i);
            if (!c.isShowing() || (mappableOnly && !isMappable(c)))
                continue;
            boolean all = true;
            for (int j = 0; j < props.length && all; j++)
                all = props[j].getPropertyName().equals(".class") ? classMatches(c, String.valueOf(props[j].getPropertyValue()))
                    : valueMatches(props[j].getPropertyValue(), propertyValue(c, props[j].getPropertyName()));
            if (all)
                result.addElement(c);
        }
        return result;
    }

    /** Swing's own plumbing (root, layered, content and glass panes, renderer panes) is not mappable. */
    static boolean isMappable(Component c)
    {
        String name = c.getName();
        return !(c instanceof JRootPane || c instanceof JLayeredPane || c instanceof CellRendererPane
            || (name != null && name.startsWith("null.")));
    }

    /**
     * The score of the component for one level of a path: -1 when its class does not match,
     * else the sum of weight x 100 over the properties whose value differs.
     */
    static int score(Component c, String className, WeightedPropertySet props)
    {
        WeightedProperty cls = props != null ? props.get(".class") : null;
        String wanted = cls != null ? String.valueOf(cls.getValue()) : className;
        if (wanted != null && !classMatches(c, wanted))
            return -1;
        int score = 0;
        for (Enumeration e = props != null ? props.getProperties() : new Vector().elements(); e.hasMoreElements();)
        {
            WeightedProperty p = (WeightedProperty)e.nextElement();
            String name = p.getProperty();
            if (name.equals(".class") || name.startsWith("#") || name.equals(".processName") || name.equals(".browserName"))
                continue;
            if (!valueMatches(p.getValue(), propertyValue(c, name)))
                score += p.getWeight() * 100;
        }
        return score;
    }

    static boolean classMatches(Component c, String className)
    {
        for (Class k = c.getClass(); k != null; k = k.getSuperclass())
            if (k.getName().equals(className))
                return true;
        return false;
    }

    static boolean valueMatches(Object expected, Object actual)
    {
        if (expected instanceof RegularExpression)
            return actual != null && ((RegularExpression)expected).matches(String.valueOf(actual));
        if (expected == null || actual == null)
            return expected == actual || "".equals(expected) || "".equals(actual);
        return String.valueOf(expected).equals(String.valueOf(actual));
    }

    /**
     * A property of the component: ".class" is its class name, "#role" its role; any other name (a
     * leading "." is ignored) is read through its bean getter (getX or isX). Null when there is no
     * such getter.
     */
    static Object propertyValue(Component c, String name)
    {
        if (name.equalsIgnoreCase("#role"))
            return role(c);
        if (name.startsWith("."))
            name = name.substring(1);
        if (name.equals("class"))
            return c.getClass().getName();
        if (name.length() == 0)
            return null;
        String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        Method m = getter(c.getClass(), "get" + cap);
        if (m == null)
            m = getter(c.getClass(), "is" + cap);
        if (m == null)
            return null;
        try
        {
            return m.invoke(c);
        }
        catch (Exception e)
        {
            debug.warning("property " + name + ": " + e);
            return null;
        }
    }

    private static Method getter(Class k, String name)
    {
        try
        {
            return k.getMethod(name);
        }
        catch (NoSuchMethodException e)
        {
            return null;
        }
    }

    /**
     * The role of the component: its accessible role in words joined and capitalized, such as
     * "PushButton" or "RadioButton"; the class's simple name when it has no accessible context.
     */
    static String role(Component c)
    {
        AccessibleContext ac = c.getAccessibleContext();
        if (ac == null || ac.getAccessibleRole() == null)
            return c.getClass().getSimpleName();
        StringBuffer sb = new StringBuffer();
        String[] words = ac.getAccessibleRole().toDisplayString(Locale.ENGLISH).split("\\s+");
        for (int i = 0; i < words.length; i++)
            if (words[i].length() > 0)
                sb.append(Character.toUpperCase(words[i].charAt(0))).append(words[i].substring(1));
        return sb.toString();
    }

    static Hashtable recognitionProperties(Component c)
    {
        Hashtable h = new Hashtable();
        h.put(".class", c.getClass().getName());
        for (int i = 0; i < RECOGNITION_PROPERTIES.length; i++)
        {
            Object v = propertyValue(c, RECOGNITION_PROPERTIES[i]);
            if (v != null)
                h.put(RECOGNITION_PROPERTIES[i], v);
        }
        return h;
    }
}
