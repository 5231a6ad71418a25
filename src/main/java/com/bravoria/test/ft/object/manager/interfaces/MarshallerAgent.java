package com.bravoria.test.ft.object.manager.interfaces;

import com.bravoria.test.ft.object.manager.ProxyPath;
import com.bravoria.test.ft.sys.TestContext;

/**
 * Calls the agent of a test context: the object registered there under the name AGENT, which
 * searches the context's objects and registers their proxies.
 */
public class MarshallerAgent
{
    public static final String AGENT = "MarshallerAgent";

    /**
     * Scores the context's objects against the path and adds them to the candidate vector.
     * args: path, candidates, deferred candidates, incorrect-state candidates, script command flags (Long).
     */
    public static void find(TestContext.Reference tc, Object[] args)
    {
        tc.invoke(TestContext.INVOKE_REGISTERED, AGENT, "find", null, args);
    }

    /**
     * As find, below an anchor object. args: path, candidates, deferred, incorrect-state, anchor path,
     * anchor object id (Long), script command flags (Long).
     */
    public static void findWithAnchor(TestContext.Reference tc, Object[] args)
    {
        tc.invoke(TestContext.INVOKE_REGISTERED, AGENT, "findWithAnchor", null, args);
    }

    /** Registers new proxies for the objects of the given proxy ids; returns a test object for each. */
    public static Object[] registerProxies(TestContext.Reference tc, Object[] ids, String mailslotName, String suffix)
    {
        return (Object[])tc.invoke(TestContext.INVOKE_REGISTERED, AGENT, "registerProxies", null,
            new Object[] { ids, mailslotName, suffix });
    }

    /**
     * Fills the path of the object of that proxy id; true when the path ends in a described object
     * that the caller must resolve before calling again.
     */
    public static boolean getTestObjectPath(TestContext.Reference tc, Object id, ProxyPath path)
    {
        return ((Boolean)tc.invoke(TestContext.INVOKE_REGISTERED, AGENT, "getTestObjectPath", null,
            new Object[] { id, path })).booleanValue();
    }
}
