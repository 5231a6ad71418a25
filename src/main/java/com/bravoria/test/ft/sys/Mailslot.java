package com.bravoria.test.ft.sys;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.TargetGoneException;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The named end point through which a test context is called from other processes. A mailslot
 * that is open listens on a loopback port chosen by the system; the name-to-port file
 * <code>&lt;name&gt;.port</code> in the folder <code>rational_ft.mailslots</code> of the temp
 * folder tells the others where it listens (with the process id and name). Each call is one
 * connection: the caller writes the message type, object id, method name, signature and
 * arguments as serialized objects; the mailslot answers with a flag (true for a result, false
 * for a throwable) and the result or throwable.
 */
public class Mailslot
{
	private static FtDebug debug = new FtDebug("Mailslot");

	private static Hashtable mailslots = new Hashtable();

	private String name;
	private long invocationTimeout = -1L;
	private ServerSocket server = null;
	private File portFile = null;

	private Mailslot(String name)
	{
		this.name = name;
	}

	/** The mailslot of that name in this process (created closed when there is none yet). */
	public static synchronized Mailslot get(String name)
	{
		Mailslot ms = (Mailslot)mailslots.get(name);
		if (ms == null)
		{
			ms = new Mailslot(name);
			mailslots.put(name, ms);
		}
		return ms;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * How long, in milliseconds, a call made from this context waits for another process to
	 * answer; -1 (or any value below 1) waits as long as it takes.
	 */
	public void setInvocationTimeoutValue(long timeout)
	{
		invocationTimeout = timeout;
	}

	public long getInvocationTimeoutValue()
	{
		return invocationTimeout;
	}

	/** The folder of the name-to-port files. */
	static File getDirectory()
	{
		File dir = new File(System.getProperty("java.io.tmpdir"), "rational_ft.mailslots");
		dir.mkdirs();
		return dir;
	}

	static String getProcessName()
	{
		String cmd = ProcessHandle.current().info().command().orElse("java");
		return new File(cmd).getName();
	}

	/** Starts serving calls on the context, and writes the name-to-port file. */
	synchronized void open(final TestContext context)
	{
		if (server != null)
			return;
		try
		{
			server = new ServerSocket();
			server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
			Properties p = new Properties();
			p.setProperty("port", String.valueOf(server.getLocalPort()));
			p.setProperty("pid", String.valueOf(ProcessHandle.current().pid()));
			p.setProperty("process", getProcessName());
			p.setProperty("client", String.valueOf(context.isClient()));
			File tmp = new File(getDirectory(), name + ".port.tmp");
			FileOutputStream out = new FileOutputStream(tmp);
			try
			{
				p.store(out, "mailslot " + name);
			}
			finally
			{
				out.close();
			}
			portFile = new File(getDirectory(), name + ".port");
			if (!tmp.renameTo(portFile))
				throw new IOException(portFile.getPath());
			portFile.deleteOnExit();
		}
		catch (IOException e)
		{
			throw new RationalTestException(Message.fmt("mailslot.cannot_open", name, e.toString()));
		}
		final ServerSocket ss = server;
		Thread t = new Thread("Mailslot " + name)
		{
			public void run()
			{
				while (!ss.isClosed())
				{
					try
					{
						final Socket s = ss.accept();
						Thread call = new Thread("Mailslot call " + name)
						{
							public void run()
							{
								serve(context, s);
							}
						};
						call.setDaemon(true);
						call.start();
					}
					catch (IOException e)
					{
						if (FtDebug.DEBUG && !ss.isClosed())
							debug.warning("accept on " + name + ": " + e);
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
		if (FtDebug.DEBUG)
			debug.verbose("mailslot " + name + " open on port " + server.getLocalPort());
	}

	/** Stops serving calls and removes the name-to-port file. */
	synchronized void close()
	{
		if (portFile != null)
			portFile.delete();
		portFile = null;
		try
		{
			if (server != null)
				server.close();
		}
		catch (IOException e)
		{
		}
		server = null;
	}

	private static void serve(TestContext context, Socket s)
	{
		try
		{
			ObjectInputStream in = new LoaderObjectInputStream(new BufferedInputStream(s.getInputStream()));
			int type = ((Integer)in.readObject()).intValue();
			Object objectId = in.readObject();
			String method = (String)in.readObject();
			String signature = (String)in.readObject();
			Object[] args = (Object[])in.readObject();
			boolean ok = true;
			Object result;
			try
			{
				result = context.dispatch(type, objectId, method, signature, args);
			}
			catch (Throwable e)
			{
				ok = false;
				result = e;
			}
			byte[] answer;
			try
			{
				answer = answer(ok, result);
			}
			catch (NotSerializableException e)
			{
				answer = answer(false, new RationalTestException(Message.fmt("mailslot.not_serializable", method, e.getMessage())));
			}
			OutputStream out = s.getOutputStream();
			out.write(answer);
			out.flush();
		}
		catch (Throwable e)
		{
			if (FtDebug.DEBUG)
				debug.warning("call on " + context.getName() + " failed: " + e);
		}
		finally
		{
			try
			{
				s.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	/** The answer to a call: the flag and the result or throwable, serialized. */
	private static byte[] answer(boolean ok, Object result) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(Boolean.valueOf(ok));
		out.writeObject(result);
		out.close();
		return bytes.toByteArray();
	}

	/** The content of the name-to-port file of that mailslot, or null when there is none. */
	static Properties read(String name)
	{
		File f = new File(getDirectory(), name + ".port");
		if (!f.isFile())
			return null;
		Properties p = new Properties();
		try
		{
			InputStream in = new FileInputStream(f);
			try
			{
				p.load(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			return null;
		}
		return (p.getProperty("port") != null ? p : null);
	}

	/** The names of the mailslots that have a name-to-port file. */
	static String[] list()
	{
		Vector v = new Vector();
		String[] files = getDirectory().list();
		for (int i = 0; files != null && i < files.length; ++i)
			if (files[i].endsWith(".port"))
				v.addElement(files[i].substring(0, files[i].length() - 5));
		String[] names = new String[v.size()];
		v.copyInto(names);
		return names;
	}

	/** True when the mailslot has a name-to-port file and accepts a connection on that port. */
	static boolean isAnswering(String name)
	{
		try
		{
			connect(name, 2000).close();
			return true;
		}
		catch (Throwable e)
		{
			return false;
		}
	}

	private static Socket connect(String name, int timeout) throws IOException
	{
		Properties p = read(name);
		if (p == null)
			throw new TargetGoneException(Message.fmt("mailslot.not_found", name));
		String pid = p.getProperty("pid");
		if (pid != null && !ProcessHandle.of(Long.parseLong(pid)).map(ProcessHandle::isAlive).orElse(Boolean.FALSE).booleanValue())
		{
			new File(getDirectory(), name + ".port").delete();
			throw new TargetGoneException(Message.fmt("mailslot.not_found", name));
		}
		Socket s = new Socket();
		try
		{
			s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(p.getProperty("port"))), timeout);
		}
		catch (IOException e)
		{
			s.close();
			throw new TargetGoneException(Message.fmt("mailslot.not_found", name));
		}
		return s;
	}

	/**
	 * Calls a method in the context behind the mailslot of that name and returns its result, or
	 * throws what it threw. A timeout below 1 waits as long as it takes.
	 */
	static Object send(String name, int type, Object objectId, String method, String signature, Object[] args, long timeout)
		throws Throwable
	{
		Socket s = connect(name, 10000);
		try
		{
			if (timeout > 0)
				s.setSoTimeout((int)Math.min(timeout, Integer.MAX_VALUE));
			ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(s.getOutputStream()));
			out.writeObject(Integer.valueOf(type));
			out.writeObject(objectId);
			out.writeObject(method);
			out.writeObject(signature);
			out.writeObject(args);
			out.flush();
			ObjectInputStream in;
			Object ok;
			Object result;
			try
			{
				in = new LoaderObjectInputStream(new BufferedInputStream(s.getInputStream()));
				ok = in.readObject();
				result = in.readObject();
			}
			catch (SocketTimeoutException e)
			{
				throw new InvokeTimeoutException(Message.fmt("mailslot.timeout", method, name));
			}
			catch (java.io.EOFException e)
			{
				throw new TargetGoneException(Message.fmt("mailslot.no_answer", method, name));
			}
			if (Boolean.TRUE.equals(ok))
				return result;
			throw (Throwable)result;
		}
		finally
		{
			s.close();
		}
	}

	/** Reads objects with the test class loader, so that classes of test code can come back. */
	private static class LoaderObjectInputStream extends ObjectInputStream
	{
		LoaderObjectInputStream(InputStream in) throws IOException
		{
			super(in);
		}

		protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
		{
			try
			{
				return super.resolveClass(desc);
			}
			catch (ClassNotFoundException e)
			{
				return Class.forName(desc.getName(), false, TestContext.getClassLoader());
			}
		}
	}
}
