/*
 * Starts a second JVM that runs this class's main, which registers an Echo object and opens a
 * mailslot named after the child's process id. The parent then polls until it gets a reference to
 * that mailslot. The tests invoke Echo methods through the reference and check the results,
 * rethrown exceptions, an unregistered name, a returned Echo object and a timeout. They also check
 * that a port file with a dead port gives an invalid reference, and that kill stops the running
 * script. The child sleeps for a minute and is destroyed after the class.
 */
package com.bravoria.test.ft.sys;

import static org.junit.Assert.*;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.TargetGoneException;
import com.bravoria.test.ft.UnregisteredObjectException;
import com.bravoria.test.ft.UserStoppedScriptError;
import com.bravoria.test.ft.application.rational_ft_impl;
import com.bravoria.test.ft.util.Message;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Calls between processes through mailslots: a child JVM (main below) opens mailslot
 * "mailslottest.<pid>" and registers an Echo under "echo".
 */
public class MailslotTest
{
	public static class Echo
	{
		/**
		 * Appends the process id so the caller can see that the answer came from the child.
		 */
		public String echo(String s) { return "echo " + s + " from " + ProcessHandle.current().pid(); }
		public int add(int a, int b) { return a + b; }
		public void fail(String s) { throw new IllegalStateException(s); }
		public Object self() { return this; }
		public void sleep(Long ms) throws InterruptedException { Thread.sleep(ms.longValue()); }
	}

	public static void main(String[] args) throws Exception
	{
		// The Echo is registered before the mailslot is opened, so it is in place by the time the
		// parent can find the mailslot.
		TestContext.getRunningTestContext().getRegisteredObjects().addPersistentObject("echo", new Echo());
		TestContext.setMailslotName("mailslottest." + ProcessHandle.current().pid());
		// Keeps the child alive for up to a minute; stopChild ends it earlier.
		Thread.sleep(60000);
	}

	private static Process child;
	private static TestContext.Reference ref;

	@BeforeClass
	public static void startChild() throws Exception
	{
		// Uses the same java binary and class path as this JVM, so the child can load this class.
		child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
			MailslotTest.class.getName()).inheritIO().start();
		String name = "mailslottest." + child.pid();
		// Polls up to 200 times at 100 ms, about 20 seconds, until the child's mailslot can be
		// reached.
		for (int i = 0; i < 200 && ref == null; ++i)
		{
			ref = TestContext.getReference(name);
			Thread.sleep(100);
		}
		assertNotNull("child mailslot", ref);
	}

	@AfterClass
	public static void stopChild()
	{
		child.destroy();
	}

	@Test
	public void callsAnotherProcess() throws Throwable
	{
		assertTrue(ref.isValid());
		assertEquals(child.pid(), ref.getProcessId());
		assertEquals("echo hi from " + child.pid(), ref.invoke(TestContext.INVOKE_REGISTERED, "echo", "echo", null, new Object[] {"hi"}));
		// The signature (II) names two int parameters, matching add(int, int), and the sum comes
		// back as Integer 5.
		assertEquals(Integer.valueOf(5), ref.invoke(TestContext.INVOKE_REGISTERED, "echo", "add", "(II)", new Object[] {2, 3}));
		boolean listed = false;
		for (TestContext.Reference r : TestContext.getTestContexts())
			listed |= r.equals(ref) && !r.isCurrentContext();
		assertTrue(listed);
	}

	@Test
	public void errorsComeBackToTheCaller() throws Throwable
	{
		try
		{
			ref.invoke(TestContext.INVOKE_REGISTERED, "echo", "fail", null, new Object[] {"boom"});
			fail();
		}
		catch (IllegalStateException e)
		{
			// The child's IllegalStateException is thrown again in this process with the same
			// message.
			assertEquals("boom", e.getMessage());
		}
		try
		{
			ref.invoke(TestContext.INVOKE_REGISTERED, "nothing", "echo", null, new Object[] {"x"});
			fail();
		}
		catch (UnregisteredObjectException e)
		{
		}
		try
		{
			// Echo.self returns the Echo itself, and the call fails with a RationalTestException
			// naming the method.
			ref.invoke(TestContext.INVOKE_REGISTERED, "echo", "self", "()", null);
			fail();
		}
		catch (RationalTestException e)
		{
			assertTrue(e.getMessage().contains("self"));
		}
		// The timeout is set on this process's own mailslot and caps the wait at 300 ms against
		// the child's 3000 ms sleep; the finally block sets it back to -1 so later calls are not
		// cut short.
		Mailslot.get(TestContext.getMailslotName()).setInvocationTimeoutValue(300);
		try
		{
			ref.invoke(TestContext.INVOKE_REGISTERED, "echo", "sleep", null, new Object[] {Long.valueOf(3000)});
			fail();
		}
		catch (InvokeTimeoutException e)
		{
		}
		finally
		{
			Mailslot.get(TestContext.getMailslotName()).setInvocationTimeoutValue(-1);
		}
	}

	@Test
	public void goneContextsAreRefused() throws Exception
	{
		assertNull(TestContext.getReference("mailslottest.none"));
		// a name-to-port file whose port nobody listens on
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		File f = new File(Mailslot.getDirectory(), "mailslottest.badport.port");
		FileWriter w = new FileWriter(f);
		// The pid is this live process, so only the port is dead.
		w.write("port=" + port + "\npid=" + ProcessHandle.current().pid() + "\n");
		w.close();
		try
		{
			TestContext.Reference bad = TestContext.getReference("mailslottest.badport");
			// getReference still returns a reference for the file, but it is not valid, and
			// invoking through it raises TargetGoneException.
			assertFalse(bad.isValid());
			bad.invoke(TestContext.INVOKE_REGISTERED, "echo", "echo", null, new Object[] {"x"});
			fail();
		}
		catch (TargetGoneException e)
		{
		}
		finally
		{
			f.delete();
		}
	}

	@Test
	public void killStopsTheScriptOnce()
	{
		TestContext tc = TestContext.getRunningTestContext();
		// kill on a new rational_ft_impl acts on the running test context of this JVM.
		new rational_ft_impl().kill("stop now");
		try
		{
			tc.checkAbort();
			fail();
		}
		catch (UserStoppedScriptError e)
		{
			assertTrue(e.getMessage().contains("stop now"));
		}
		// The stop is reported once, so a second check passes.
		tc.checkAbort();
		new rational_ft_impl().kill();
		try
		{
			tc.checkAbort();
			fail();
		}
		catch (UserStoppedScriptError e)
		{
			// kill without a reason uses the default text from the message catalogue.
			assertTrue(e.getMessage().contains(Message.fmt("rational_ft_impl.kill.reason")));
		}
	}
}
