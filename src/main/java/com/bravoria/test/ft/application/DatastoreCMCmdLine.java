package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.cm.CMDatastoreTransaction;
import com.bravoria.test.ft.cm.ClearCase;
import com.bravoria.test.ft.cm.ClearCaseException;
import com.bravoria.test.ft.script.impl.DatastoreDefinition;
import com.bravoria.test.ft.services.NullActionMonitor;
import com.bravoria.test.ft.util.Message;

/**
 * The -adddatastoretocc command: puts the datastore's definition and template files, and the
 * folders that hold them, under ClearCase.
 */
public class DatastoreCMCmdLine implements ICmdLineObject
{
	private String datastore;
	private String action;

	public DatastoreCMCmdLine(String datastore, String action)
	{
		this.datastore = datastore;
		this.action = action;
	}

	public void run() throws RationalTestException
	{
		checkInView(datastore);
		if (DatastoreDefinition.get(datastore) == null)
			throw new CommandLineProcessingException(Message.fmt("cm.cmdline.no_datastore", datastore));
		CMDatastoreTransaction cm = new CMDatastoreTransaction(datastore, new NullActionMonitor());
		try {
			cm.setFilteredList(cm.list());
			cm.addToClearCase("", false, false);
		}
		catch (ClearCaseException e) {
			throw new CommandLineProcessingException(e.toString());
		}
	}

	/**
	 * Fails with a message when ClearCase is not installed or the datastore is not in a view.
	 */
	static void checkInView(String datastore) throws CommandLineProcessingException
	{
		if (ClearCase.GetCMType() != 1)
			throw new CommandLineProcessingException(Message.fmt("cm.cmdline.no_clearcase"));
		if (datastore == null || !ClearCase.getInstance().getState(datastore).isInView())
			throw new CommandLineProcessingException(Message.fmt("cm.cmdline.not_in_view", datastore));
	}

	public String toString()
	{
		return "DatastoreCMCmdLine - datastore[" + datastore + "] action[" + action + "]";
	}
}
