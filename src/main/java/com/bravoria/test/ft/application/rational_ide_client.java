package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.sys.TestContext;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;
import com.bravoria.test.ft.value.FontInfo;

/**
 * The client of the IDE that fronts rational_ft: each IRational_ide call goes to the object
 * the IDE registered under the name of IRational_ide in the test context of its mailslot.
 */
public class rational_ide_client implements IRational_ide
{
	/** The name the IDE registers its IRational_ide object under. */
	public static final String IDE_OBJECT = IRational_ide.class.getName();

	private static FtDebug debug = new FtDebug("rational_ide_client");

	private String mailslot;
	private String ideType;
	private boolean closeIDEOnExit;
	private TestContext.Reference ide;

	public rational_ide_client(String mailslot, String ideType)
	{
		this(mailslot, ideType, false);
	}

	/**
	 * Connects to the IDE of that mailslot.
	 *
	 * @param closeIDEOnExit false when a playback is queued, which keeps using the IDE after the
	 *        commands have run
	 * @throws InvalidCommandLineException when no IDE answers on the mailslot
	 */
	public rational_ide_client(String mailslot, String ideType, boolean closeIDEOnExit)
	{
		this.mailslot = mailslot;
		this.ideType = ideType;
		this.closeIDEOnExit = closeIDEOnExit;
		ide = TestContext.getReference(mailslot);
		if (ide == null || !ide.isValid())
			throw new InvalidCommandLineException(Message.fmt("rational_ide_client.no_ide", ideType, mailslot));
		if (FtDebug.DEBUG)
			debug.verbose("IDE client on " + mailslot + " (" + ideType + ")");
	}

	public String getMailslotName()
	{
		return mailslot;
	}

	private Object call(String method, Object[] args)
	{
		if (FtDebug.DEBUG)
			debug.verbose(method + " -> " + mailslot);
		try
		{
			return ide.call(TestContext.INVOKE_REGISTERED, IDE_OBJECT, method, null, args);
		}
		catch (RationalTestException e)
		{
			throw e;
		}
		catch (Throwable e)
		{
			throw new RationalTestException(Message.fmt("rational_ide_client.call_failed", method, mailslot, e.toString()));
		}
	}

	public void activate()
	{
		call("activate", null);
	}

	public void createScript()
	{
		call("createScript", null);
	}

	public void openScript(String script, int line)
	{
		call("openScript", new Object[] {script, Integer.valueOf(line)});
	}

	public void openHelp(String topic)
	{
		call("openHelp", new Object[] {topic});
	}

	public void recordScript(String script)
	{
		call("recordScript", new Object[] {script});
	}

	public void checkDatastore(String datastore)
	{
		call("checkDatastore", new Object[] {datastore});
	}

	public void setOperationCompleted()
	{
		call("setOperationCompleted", null);
	}

	public void refreshFolder(String folder)
	{
		call("refreshFolder", new Object[] {folder});
	}

	public FontInfo getTextFont()
	{
		return (FontInfo)call("getTextFont", null);
	}

	public FontInfo getDialogFont()
	{
		return (FontInfo)call("getDialogFont", null);
	}

	public FontInfo getBannerFont()
	{
		return (FontInfo)call("getBannerFont", null);
	}

	public FontInfo getOMEFont()
	{
		return (FontInfo)call("getOMEFont", null);
	}

	public FontInfo getVPCFont()
	{
		return (FontInfo)call("getVPCFont", null);
	}

	public FontInfo getVPEFont()
	{
		return (FontInfo)call("getVPEFont", null);
	}
}
