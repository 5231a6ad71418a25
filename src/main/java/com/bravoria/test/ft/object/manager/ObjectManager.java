package com.bravoria.test.ft.object.manager;

import com.bravoria.test.ft.domain.java.JavaDomain;
import com.bravoria.test.ft.object.interfaces.DomainTestObject;
import com.bravoria.test.ft.object.interfaces.TestObject;
import com.bravoria.test.ft.sys.TestContext;
import com.bravoria.test.ft.sys.Transaction;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.OptionManager;

import java.util.Vector;

/**
 * Entry point of every call on a test object: finds the object if needed and invokes the method
 * (through TestObjectMethodInvoker), and keeps the bound test objects handed out to the script
 * until they are unregistered. The Swing application in this JVM is made a test context of its
 * own when the class loads.
 */
public class ObjectManager
{
    private static FtDebug debug = new FtDebug("objectmanager");

    private static Vector registered = new Vector();

    static
    {
        JavaDomain.hook();
    }

    public static Object findObjectAndInvoke(boolean onProxy, TestObject to, String method, String methodSignature, Object[] args)
    {
        return new TestObjectMethodInvoker(onProxy, to, method, methodSignature, args).findObjectAndInvoke();
    }

    /** True when the object is found now (one try, no events, no exceptions). */
    public static boolean exists(TestObject to)
    {
        TestObjectMethodInvoker invoker = new TestObjectMethodInvoker(true, to, "ping", null, null, 0, 0);
        invoker.disableEvents();
        invoker.disableExceptions();
        invoker.findObjectAndInvoke();
        return invoker.invokeSuccessful();
    }

    /** Waits until the object is found; ObjectNotFoundException when it is not in time. */
    public static void waitForExistence(TestObject to, double maximumFindObjectTime, double findObjectWaitBetweenRetry)
    {
        new TestObjectMethodInvoker(true, to, "ping", null, null, maximumFindObjectTime, findObjectWaitBetweenRetry).findObjectAndInvoke();
    }

    /** Waits rt.time.delay_before_gui_action seconds (scaled by rt.time_multiplier). */
    public static void delayBeforeGuiAction()
    {
        double sec = OptionManager.getDouble("rt.time.delay_before_gui_action") * OptionManager.getDouble("rt.time_multiplier");
        Transaction.sleep((int)(sec * 1000));
    }

    /** The domains of every test context other than the running one. */
    public static DomainTestObject[] getDomains()
    {
        Vector v = new Vector();
        TestContext.Reference running = TestContext.getRunningTestContextReference();
        TestContext.Reference[] tcs = TestContext.getTestContexts();
        for (int i = 0; i < tcs.length; i++)
        {
            try
            {
                if (!tcs[i].equals(running) && tcs[i].isValid() && tcs[i].isDomainSupported(JavaDomain.NAME))
                    v.addElement(new DomainTestObject(tcs[i], JavaDomain.NAME));
            }
            catch (RuntimeException e)
            {
                debug.warning("getDomains: test context gone: " + tcs[i]);
            }
        }
        DomainTestObject[] domains = new DomainTestObject[v.size()];
        v.copyInto(domains);
        return domains;
    }

    /** Keeps a bound test object handed out to the script until it is unregistered. */
    public static void register(TestObject to)
    {
        registered.addElement(to);
    }

    public static TestObject[] getRegisteredTestObjects()
    {
        TestObject[] result = new TestObject[registered.size()];
        registered.copyInto(result);
        return result;
    }

    /** Forgets the test objects given (null is allowed). */
    public static void unregister(Object[] testObjects)
    {
        for (int i = 0; testObjects != null && i < testObjects.length; i++)
            registered.removeElement(testObjects[i]);
    }

    /** Forgets every bound test object; their proxies are released, so they can no longer be used. */
    public static void unregisterAll()
    {
        registered.removeAllElements();
        JavaDomain.unregisterAll();
    }
}
