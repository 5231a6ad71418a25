// Stands for the IDE workbench that fronts rational_ft: it opens a mailslot named <type>.<pid>, answers the IRational_ide calls and appends each call to its record file.
package com.bravoria.test.ft.ide;

import com.bravoria.test.ft.application.IRational_ide;
import com.bravoria.test.ft.application.rational_ide_client;
import com.bravoria.test.ft.sys.TestContext;
import com.bravoria.test.ft.value.FontInfo;

import java.awt.Font;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.UIManager;

/**
 * Usage: <code>StandInIde [type]</code> (type defaults to eclipse). The record file is named by
 * the variable IDE_STANDIN_RECORD, else ide_standin.record in the temp folder; one line per call:
 * the mailslot, the method and its arguments separated by tabs. The process runs until it is
 * ended.
 */
public class StandInIde implements IRational_ide
{
	private String mailslot;
	private File record;

	public StandInIde(String mailslot, File record)
	{
		this.mailslot = mailslot;
		this.record = record;
	}

	public static void main(String[] args) throws Exception
	{
		String type = args.length > 0 ? args[0] : "eclipse";
		String file = System.getenv("IDE_STANDIN_RECORD");
		File record = file != null ? new File(file) : new File(System.getProperty("java.io.tmpdir"), "ide_standin.record");
		String mailslot = type + "." + ProcessHandle.current().pid();
		StandInIde ide = new StandInIde(mailslot, record);
		TestContext.getRunningTestContext().getRegisteredObjects().addPersistentObject(rational_ide_client.IDE_OBJECT, ide);
		TestContext.setMailslotName(mailslot);
		ide.record("started", new Object[0]);
		Object forever = new Object();
		synchronized (forever)
		{
			forever.wait();
		}
	}

	private synchronized void record(String method, Object[] args)
	{
		StringBuffer line = new StringBuffer(mailslot).append('\t').append(method);
		for (int i = 0; i < args.length; ++i)
			line.append('\t').append(args[i]);
		try
		{
			FileWriter w = new FileWriter(record, true);
			try
			{
				w.write(line.append('\n').toString());
			}
			finally
			{
				w.close();
			}
		}
		catch (IOException e)
		{
			System.err.println(e);
		}
	}

	public void activate()
	{
		record("activate", new Object[0]);
	}

	public void createScript()
	{
		record("createScript", new Object[0]);
	}

	public void openScript(String script, int line)
	{
		record("openScript", new Object[] {script, Integer.valueOf(line)});
	}

	public void openHelp(String topic)
	{
		record("openHelp", new Object[] {topic});
	}

	public void recordScript(String script)
	{
		record("recordScript", new Object[] {script});
	}

	public void checkDatastore(String datastore)
	{
		boolean there = datastore != null && new File(datastore).isDirectory();
		record("checkDatastore", new Object[] {datastore, there ? "found" : "missing"});
	}

	public void setOperationCompleted()
	{
		record("setOperationCompleted", new Object[0]);
	}

	public void refreshFolder(String folder)
	{
		record("refreshFolder", new Object[] {folder});
	}

	private FontInfo font(String method, String key)
	{
		Font f = UIManager.getFont(key);
		FontInfo fi = (f != null ? new FontInfo(f.getName(), f.getStyle(), f.getSize()) : null);
		record(method, new Object[] {fi});
		return fi;
	}

	public FontInfo getTextFont()
	{
		return font("getTextFont", "TextArea.font");
	}

	public FontInfo getDialogFont()
	{
		return font("getDialogFont", "Label.font");
	}

	public FontInfo getBannerFont()
	{
		return font("getBannerFont", "TitledBorder.font");
	}

	public FontInfo getOMEFont()
	{
		return font("getOMEFont", "Tree.font");
	}

	public FontInfo getVPCFont()
	{
		return font("getVPCFont", "Table.font");
	}

	public FontInfo getVPEFont()
	{
		return font("getVPEFont", "TextField.font");
	}
}
