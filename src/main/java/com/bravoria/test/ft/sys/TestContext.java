package com.bravoria.test.ft.sys;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.UnregisteredObjectException;
import com.bravoria.test.ft.UserStoppedScriptError;
import com.bravoria.test.ft.util.FtClassLoader;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.OptionManager;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * A test context: one party of a test (the script that plays back, an application under test,
 * an IDE), known to the others by its mailslot name. Each context holds its registered objects,
 * which the other contexts call through a <code>TestContext.Reference</code>. The context of
 * this process that runs the script is the running test context; other contexts may live in the
 * same process (an application under test started by the script) or in other processes, which
 * are reached through their mailslot.
 */
public class TestContext
{
	/** Message type: call the method on the registered object itself. */
	public static final int INVOKE_REGISTERED = 3;
	/** Message type: call the method on the object the registered object stands for (its getObject()). */
	public static final int INVOKE_UNDERLYING = 4;
	/** Object id that names the context itself in a call. */
	public static final String CONTEXT_ID = "TestContext";

	private static FtDebug debug = new FtDebug("TestContext");

	private static TestContext runningContext = null;
	/** The contexts of this process, by mailslot name. */
	private static Hashtable localContexts = new Hashtable();
	private static FtClassLoader classLoader = null;
	private static ClientOptions currentClientOptions = new ClientOptions();

	private String mailslotName;
	private boolean client;
	private RegisteredObjects registeredObjects = new RegisteredObjects();
	private Vector domains = new Vector();
	private String abortReason = null;
	private boolean paused = false;
	private Mailslot mailslot = null;

	/**
	 * Creates a context of this process with the given mailslot name. It is reachable from other
	 * contexts of this process at once, and from other processes after <code>publish</code>.
	 */
	public TestContext(String mailslotName, boolean client)
	{
		this.mailslotName = mailslotName;
		this.client = client;
		localContexts.put(mailslotName, this);
	}

	/** The context of this process that runs the script (created on first use). */
	public static synchronized TestContext getRunningTestContext()
	{
		if (runningContext == null)
			runningContext = new TestContext("rational_ft." + ProcessHandle.current().pid(), true);
		return runningContext;
	}

	public static Reference getRunningTestContextReference()
	{
		return getRunningTestContext().getReference();
	}

	public static String getMailslotName()
	{
		return getRunningTestContext().getName();
	}

	/**
	 * Gives the running context the mailslot name and opens the mailslot, so that other processes
	 * can call its registered objects.
	 */
	public static synchronized void setMailslotName(String name)
	{
		TestContext tc = getRunningTestContext();
		if (!name.equals(tc.mailslotName))
		{
			tc.unpublish();
			localContexts.remove(tc.mailslotName);
			tc.mailslotName = name;
			localContexts.put(name, tc);
		}
		tc.publish();
	}

	/**
	 * Every context known on this machine: those of this process and those whose mailslot is
	 * open in another process.
	 */
	public static Reference[] getTestContexts()
	{
		Vector refs = new Vector();
		Vector names = new Vector(localContexts.keySet());
		String[] published = Mailslot.list();
		for (int i = 0; i < published.length; ++i)
			if (!names.contains(published[i]))
				names.addElement(published[i]);
		for (int i = 0; i < names.size(); ++i)
		{
			Reference ref = getReference((String)names.elementAt(i));
			if (ref != null)
				refs.addElement(ref);
		}
		Reference[] result = new Reference[refs.size()];
		refs.copyInto(result);
		return result;
	}

	/** The context of that mailslot name, or null when there is none. */
	public static Reference getReference(String mailslotName)
	{
		TestContext tc = (TestContext)localContexts.get(mailslotName);
		if (tc != null)
			return tc.getReference();
		Properties p = Mailslot.read(mailslotName);
		if (p == null)
			return null;
		return new Reference(mailslotName, p);
	}

	/** The class loader that test code, customization jars and providers are loaded through. */
	public static synchronized FtClassLoader getClassLoader()
	{
		if (classLoader == null)
			classLoader = new FtClassLoader(TestContext.class.getClassLoader());
		return classLoader;
	}

	/** The option values of the client of this session (name to value). */
	public static ClientOptions getCurrentClientOptions()
	{
		return currentClientOptions;
	}

	public String getName()
	{
		return mailslotName;
	}

	public boolean isClient()
	{
		return client;
	}

	public RegisteredObjects getRegisteredObjects()
	{
		return registeredObjects;
	}

	public Reference getReference()
	{
		Properties p = new Properties();
		p.setProperty("pid", String.valueOf(ProcessHandle.current().pid()));
		p.setProperty("process", Mailslot.getProcessName());
		p.setProperty("client", String.valueOf(client));
		return new Reference(mailslotName, p);
	}

	/** Names a test domain (for example Java or Html) that this context can find objects in. */
	public void addDomain(String domainName)
	{
		if (!domains.contains(domainName))
			domains.addElement(domainName);
	}

	public boolean isDomainSupported(String domainName)
	{
		return domains.contains(domainName);
	}

	/** Marks the context aborted: the script stops at its next check. */
	public void setAbort(String reason)
	{
		if (FtDebug.DEBUG)
			debug.verbose("setAbort: " + reason);
		abortReason = (reason != null ? reason : "");
	}

	/** Drops an abort that no script has seen, so that a playback starts with none pending. */
	public void clearAbort()
	{
		abortReason = null;
	}

	/** Throws UserStoppedScriptError when the context was aborted since the last check. */
	public void checkAbort()
	{
		String reason = abortReason;
		if (reason != null)
		{
			abortReason = null;
			throw new UserStoppedScriptError(reason);
		}
	}

	/** Waits while the context is paused; an abort ends the wait. */
	public synchronized void checkPaused()
	{
		while (paused && abortReason == null)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	/** Opens this context's mailslot so that other processes can call it. */
	public synchronized void publish()
	{
		if (mailslot == null)
		{
			mailslot = Mailslot.get(mailslotName);
			mailslot.open(this);
		}
	}

	/** Closes this context's mailslot. */
	public synchronized void unpublish()
	{
		if (mailslot != null)
		{
			mailslot.close();
			mailslot = null;
		}
	}

	/**
	 * Calls a method of a registered object of this context (or of the context itself, object id
	 * CONTEXT_ID). The method is chosen by name and argument count: the one whose JVM descriptor
	 * the signature begins with (as "(Ljava/lang/String;I)"), else the first whose parameter
	 * types take the arguments (short signatures such as "(L.Point;)" are matched this way).
	 * Exceptions thrown by the method are thrown as they are.
	 */
	Object dispatch(int messageType, Object objectId, String method, String signature, Object[] args)
		throws Throwable
	{
		Object target;
		if (CONTEXT_ID.equals(objectId))
			target = this;
		else
			target = registeredObjects.get(objectId);
		if (target == null)
			throw new UnregisteredObjectException(String.valueOf(objectId));
		if (messageType == INVOKE_UNDERLYING)
			target = target.getClass().getMethod("getObject").invoke(target);
		if (args == null)
			args = new Object[0];
		Method m = findMethod(target.getClass(), method, signature, args);
		if (m == null)
			throw new NoSuchMethodException(target.getClass().getName() + "." + method + (signature != null ? signature : ""));
		m.setAccessible(true);
		try
		{
			return m.invoke(target, args);
		}
		catch (InvocationTargetException e)
		{
			throw e.getTargetException();
		}
	}

	private static Method findMethod(Class c, String name, String signature, Object[] args)
	{
		Method[] methods = c.getMethods();
		if (signature != null && signature.indexOf(')') > 0)
		{
			String params = signature.substring(0, signature.indexOf(')') + 1);
			for (int i = 0; i < methods.length; ++i)
				if (methods[i].getName().equals(name) && params.equals(descriptor(methods[i])))
					return methods[i];
		}
		for (int i = 0; i < methods.length; ++i)
		{
			Method m = methods[i];
			if (m.getName().equals(name) && m.getParameterCount() == args.length && fits(m.getParameterTypes(), args))
				return m;
		}
		return null;
	}

	private static boolean fits(Class[] types, Object[] args)
	{
		for (int i = 0; i < types.length; ++i)
		{
			Class t = types[i];
			if (args[i] == null)
			{
				if (t.isPrimitive())
					return false;
				continue;
			}
			if (t.isPrimitive())
				t = java.lang.invoke.MethodType.methodType(t).wrap().returnType();
			if (!t.isInstance(args[i]))
				return false;
		}
		return true;
	}

	private static String descriptor(Method m)
	{
		StringBuffer sb = new StringBuffer("(");
		Class[] types = m.getParameterTypes();
		for (int i = 0; i < types.length; ++i)
			sb.append(types[i].descriptorString());
		return sb.append(')').toString();
	}

	/** The option values of a client session. */
	public static class ClientOptions extends HashtableEx
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Forgets every value set in the session (here and in OptionManager), so that options are
		 * read again from their defaults and files.
		 */
		public void removeAll()
		{
			clear();
			OptionManager.getValues().clear();
		}
	}

	/**
	 * The objects a context lets others call: persistent ones under a name of the caller's
	 * choosing, and transient ones under the id <code>register</code> gives them.
	 */
	public static class RegisteredObjects
	{
		private Hashtable objects = new Hashtable();
		private Hashtable persistent = new Hashtable();
		private long nextId = 1;

		public synchronized void addPersistentObject(String key, Object object)
		{
			objects.put(key, object);
			persistent.put(key, object);
		}

		public synchronized void removePersistentObject(String key)
		{
			objects.remove(key);
			persistent.remove(key);
		}

		/** Registers an object until it is unregistered; returns its id. */
		public synchronized Long register(Object object)
		{
			Long id = Long.valueOf(nextId++);
			objects.put(id, object);
			return id;
		}

		public synchronized void unregister(Object id)
		{
			if (!persistent.containsKey(id))
				objects.remove(id);
		}

		/** Drops every object that is not persistent. */
		public synchronized void unregisterAll()
		{
			objects = new Hashtable(persistent);
		}

		public synchronized Object get(Object id)
		{
			return (id != null ? objects.get(id) : null);
		}
	}

	/**
	 * Names a test context, of this process or of another one, and calls its registered objects.
	 * Two references are equal when they name the same mailslot.
	 */
	public static class Reference implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private String mailslotName;
		private long processId;
		private String processName;
		private boolean client;
		private transient boolean terminateSUTMethod = false;

		Reference(String mailslotName, Properties p)
		{
			this.mailslotName = mailslotName;
			this.processId = Long.parseLong(p.getProperty("pid", "0"));
			this.processName = p.getProperty("process", "");
			this.client = Boolean.valueOf(p.getProperty("client")).booleanValue();
		}

		public String getMailslotName()
		{
			return mailslotName;
		}

		public long getProcessId()
		{
			return processId;
		}

		public String getProcessName()
		{
			return processName;
		}

		public boolean isClient()
		{
			return client;
		}

		public boolean isCurrentContext()
		{
			return runningContext != null && mailslotName.equals(runningContext.mailslotName);
		}

		/** True while the context is there: in this process, or with its mailslot answering. */
		public boolean isValid()
		{
			if (localContexts.containsKey(mailslotName))
				return true;
			return Mailslot.isAnswering(mailslotName);
		}

		public boolean isDomainSupported(String domainName)
		{
			Object r = invoke(INVOKE_REGISTERED, CONTEXT_ID, "isDomainSupported", "(Ljava/lang/String;)", new Object[] {domainName});
			return Boolean.TRUE.equals(r);
		}

		/** Set when a call into the context did not come back in time. */
		public void setTerminateSUTMethod(boolean terminate)
		{
			terminateSUTMethod = terminate;
		}

		/**
		 * Calls a method of a registered object of this context (see TestContext.dispatch). An
		 * exception of the method that is not unchecked comes back wrapped in a
		 * RationalTestException. A context that is gone gives TargetGoneException; a call to
		 * another process that takes longer than the caller's mailslot invocation timeout gives
		 * InvokeTimeoutException.
		 */
		public Object invoke(int messageType, Object objectId, String method, String signature, Object[] args)
		{
			try
			{
				return call(messageType, objectId, method, signature, args);
			}
			catch (RuntimeException e)
			{
				throw e;
			}
			catch (Error e)
			{
				throw e;
			}
			catch (Throwable e)
			{
				throw new RationalTestException(e.toString());
			}
		}

		/** As invoke, but throws what the method threw, checked or not. */
		public Object call(int messageType, Object objectId, String method, String signature, Object[] args)
			throws Throwable
		{
			TestContext tc = (TestContext)localContexts.get(mailslotName);
			if (tc != null)
				return tc.dispatch(messageType, objectId, method, signature, args);
			return Mailslot.send(mailslotName, messageType, objectId, method, signature, args,
				Mailslot.get(getRunningTestContext().getName()).getInvocationTimeoutValue());
		}

		public boolean equals(Object o)
		{
			return o instanceof Reference && ((Reference)o).mailslotName.equals(mailslotName);
		}

		public int hashCode()
		{
			return mailslotName.hashCode();
		}

		public String toString()
		{
			return "TestContext.Reference[" + mailslotName + ", pid " + processId + "]";
		}
	}
}
