package com.bravoria.test.ft.sys;

import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

import java.io.File;

/**
 * The client side of the running test context: the session of a datastore that plays back
 * scripts against the other test contexts.
 */
public class TestContextClient
{
	private static FtDebug debug = new FtDebug("TestContextClient");

	private static String datastore = null;
	private static boolean objectMapHeapsDelete = false;

	/**
	 * Starts the client session on the datastore. The running test context is created if it is
	 * not there yet.
	 *
	 * @throws NoDatastoreException when the datastore folder does not exist
	 */
	public static synchronized void create(String datastore) throws NoDatastoreException
	{
		TestContext.getRunningTestContext();
		if (datastore == null || !new File(datastore).isDirectory())
			throw new NoDatastoreException(Message.fmt("testcontextclient.no_datastore", datastore));
		TestContextClient.datastore = datastore;
		if (FtDebug.DEBUG)
			debug.verbose("client session on " + datastore);
	}

	/**
	 * Ends the client session: the objects registered during it are dropped (the persistent ones
	 * stay).
	 */
	public static synchronized void delete()
	{
		TestContext.getRunningTestContext().getRegisteredObjects().unregisterAll();
		datastore = null;
		objectMapHeapsDelete = false;
	}

	public static String getDatastore()
	{
		return datastore;
	}

	/**
	 * Notes that the object maps loaded so far may be dropped: the next delete sees it.
	 */
	public static void markObjectMapHeapsDelete()
	{
		objectMapHeapsDelete = true;
	}

	/**
	 * True when the customization folder holds a recognition properties file of the user
	 * (CustomObjRecProp.rftop), whose entries replace the product's.
	 */
	public static boolean isCustomRecognitionPropsFile()
	{
		String dir = OperatingSystem.getCustomizationDir();
		return dir != null && new File(dir, "CustomObjRecProp.rftop").isFile();
	}
}
