package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.sys.OperatingSystem;
import com.bravoria.test.ft.sys.TestContext;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

import java.io.File;
import java.util.Vector;

/**
 * -startide: starts the IDE of that type and makes it the session's IDE client. The IDE
 * program is the one named by the type in the folder IBM_RATIONAL_RFT_ECLIPSE_DIR, or on the
 * PATH. The IDE is taken as started when a new test context whose mailslot name starts with the
 * type answers.
 */
public class StartIde implements ICmdLineObject
{
	/** How long the IDE has to open its mailslot, in milliseconds. */
	private static final long START_TIMEOUT = 60000L;

	private static FtDebug debug = new FtDebug("StartIde");

	private String ideType;

	public StartIde(String ideType)
	{
		this.ideType = ideType;
	}

	public void run() throws RationalTestException
	{
		Vector before = getIdeMailslots();
		String program = ideType;
		String ideDir = OperatingSystem.getenv("IBM_RATIONAL_RFT_ECLIPSE_DIR");
		if (ideDir != null && new File(ideDir, ideType).isFile())
			program = new File(ideDir, ideType).getPath();
		if (FtDebug.DEBUG)
			debug.verbose("starting " + program);
		try
		{
			ProcessBuilder pb = new ProcessBuilder(new String[] {program});
			pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
			pb.redirectError(ProcessBuilder.Redirect.DISCARD);
			pb.start();
		}
		catch (Exception e)
		{
			throw new RationalTestException(Message.fmt("startide.cannot_start", program, e.getMessage()));
		}
		long end = System.currentTimeMillis() + START_TIMEOUT;
		while (System.currentTimeMillis() < end)
		{
			Vector now = getIdeMailslots();
			for (int i = 0; i < now.size(); ++i)
			{
				String mailslot = (String)now.elementAt(i);
				if (!before.contains(mailslot))
				{
					rational_ft_impl.setIDEClient(new rational_ide_client(mailslot, ideType));
					return;
				}
			}
			try
			{
				Thread.sleep(200);
			}
			catch (InterruptedException e)
			{
				break;
			}
		}
		throw new RationalTestException(Message.fmt("startide.no_answer", program));
	}

	/** The mailslots of the other test contexts whose name starts with the IDE type and that answer. */
	private Vector getIdeMailslots()
	{
		Vector v = new Vector();
		TestContext.Reference[] refs = TestContext.getTestContexts();
		for (int i = 0; i < refs.length; ++i)
			if (!refs[i].isCurrentContext() && refs[i].getMailslotName().startsWith(ideType) && refs[i].isValid())
				v.addElement(refs[i].getMailslotName());
		return v;
	}

	public String toString()
	{
		return "StartIde " + ideType;
	}
}
