/*
 * Keeps one rational_ft_client per datastore in a table keyed by the datastore path after
 * FileManager.toUnixFileName conversion, reached through a static singleton. createFtClientManager
 * must run first, because getClient, getAllClients and hasClient dereference the static instance
 * without a null check. getClient reuses a cached client unless forceNew is set or the cached one
 * reports invalid; in either case the old session is terminated, and a new client is built, its
 * session initialized and the client cached. close terminates every session, and closeClient
 * terminates one.
 */
package com.bravoria.test.ft.application;

import com.bravoria.test.ft.util.FileManager;
import com.bravoria.test.ft.util.FtDebug;

import java.util.Enumeration;
import java.util.Hashtable;

public class FtClientManager {
    private static FtDebug debug = new FtDebug("FtClientManager");
    private static FtClientManager clientManager;

    private String installDir;
    private String classpath;
    private String mailslot;
    private String ideType;
    private Hashtable clients = new Hashtable();
     
    private FtClientManager() {
        // Not used - can't use, in fact, but don't delete
    }

    /**
     * Each construction overwrites the static instance. A null or empty classpath falls back to
     * the running JVM's java.class.path.
     */
    private FtClientManager(String installDir, String classpath, String mailslot, String ideType) {
        if (FtDebug.DEBUG) {
           debug.verbose( "FtClientManager constructed with intallDir: " + installDir + " classpath: " + classpath );
        }
        this.installDir = installDir;
        this.classpath = classpath;
        if (this.classpath == null || this.classpath.equals("")) {
            this.classpath = System.getProperty("java.class.path");
        }
        this.mailslot = mailslot;
        this.ideType = ideType;
        clientManager = this;
    }

    public static rational_ft_client getClient(String datastore, boolean forceNew) {
       return clientManager.getFtClient(datastore, forceNew);
    }

    /**
     * A null datastore becomes the empty path, so it shares a cache slot with "". The key uses the
     * unix form, but initSession below receives the path as the caller gave it.
     */
    private rational_ft_client getFtClient(String datastore, boolean forceNew) {
       if (datastore == null) {
           datastore = "";
       }

       // clients are keyed by the unix form of the datastore path
       String unixDatastore = FileManager.toUnixFileName(datastore);

       if (FtDebug.DEBUG) {
          debug.verbose( "FtClientManager getserver called with datastore: [" + datastore + "]");
       }

	   // Removing the entry first makes the lookup below miss, so a fresh session is always built
	   // when forceNew is true.
	   if (forceNew) {
           closeFtClient(unixDatastore);
       }

       rational_ft_client ftc = (rational_ft_client) clients.get(unixDatastore);
       if (ftc != null) {
           // An invalid cached client has its session terminated and its entry removed, then falls
           // through to the rebuild branch.
           if (!ftc.isValid()) {
               closeFtClient(unixDatastore, ftc);
               ftc = null;
           }
       }
       if (ftc == null) {
           if (FtDebug.DEBUG) {
              debug.verbose( "FtClientManager constructing new rational_ft_client");
           }
           ftc = new rational_ft_client(installDir, classpath, mailslot, ideType);
           ftc.initSession(datastore);
           clients.put(unixDatastore, ftc);
       }
       return ftc;
    }

    public static rational_ft_client[] getAllClients() {
        return clientManager.getAllFtClients();
    }

    private rational_ft_client[] getAllFtClients() {
        // The array is sized from the table's current count. Its order follows Hashtable
        // enumeration, not insertion order.
        rational_ft_client[] ftClients = new rational_ft_client[clients.size()];
        Enumeration e = clients.elements();
        int i = 0;
        while (e.hasMoreElements()) {
            ftClients[i] = (rational_ft_client) e.nextElement();
            i++;
        }
        return ftClients;
    }

    private void closeFtClient(String datastore) {

       if (FtDebug.DEBUG) {
          debug.verbose( "FtClientManager closeserver called with datastore: [" + datastore + "]");
       }

       rational_ft_client ftc = (rational_ft_client) clients.get(datastore);
       closeFtClient(datastore, ftc);
    }

    /**
     * A null client is ignored, so closing a datastore with no entry does nothing.
     */
    private void closeFtClient(String datastore, rational_ft_client ftc) {
        if (ftc != null) {
            ftc.terminateSession();
            clients.remove(datastore);
        }
    }

    public static void close() {
        if (clientManager == null) {
            return;
        }
        clientManager.closeAll();
    }

    public static void closeClient(String datastore) {
        if (clientManager == null) {
            return;
        }
        if (datastore == null) {
            datastore = "";
        }
        datastore = FileManager.toUnixFileName(datastore);
        clientManager.closeFtClient(datastore);
    }

    /**
     * Entries are not removed one by one while enumerating. Replacing the whole table afterwards
     * drops all of them at once.
     */
    private void closeAll() {
        if (FtDebug.DEBUG) {
           debug.verbose( "FtClientManager closeall");
        }
        Enumeration ftClients = clients.elements();
        rational_ft_client ftc;

        while (ftClients.hasMoreElements()) {
           ftc = (rational_ft_client) ftClients.nextElement();
           ftc.terminateSession();
        }
        // This should help gc to clean up, and should take care of any stray entries
        clients = new Hashtable();
    }

    /**
     * The key is used exactly as passed, without the null-to-empty or unix conversion that
     * getClient and closeClient apply. Callers must pass the converted form to find a match.
     */
    public static boolean hasClient(String datastore) {
        rational_ft_client ftc = (rational_ft_client) clientManager.clients.get(datastore);
        return ftc != null ? ftc.isValid() : false;
    }

    public static FtClientManager getFtClientManager() {
        return clientManager;
    }

    /**
     * The new instance also becomes the one that getFtClientManager returns and that all static
     * methods use.
     */
    public static FtClientManager createFtClientManager(String installDir, String classpath, String mailslot, String ideType)
    {
        return new FtClientManager(installDir, classpath, mailslot, ideType );
    }
}
