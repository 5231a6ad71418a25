/*
 * Lazily builds one service provider per cache key with the class loader from TestContext, caches
 * it, and returns null when it cannot build one. The remote TSS name shares the plain TSS cache
 * key, so whichever of those two providers is built first is returned for both names afterwards.
 */
package com.bravoria.test.ft.services;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.sys.TestContext;
import com.bravoria.test.ft.util.FtClassLoader;

import java.util.Hashtable;

public abstract class SuiteServiceManager
{
    public static final String TSS_SERVICE = "tssservice";
    public static final String TSS_REMOTE_SERVICE = "tssremoteservice";
    public static final String TMS_SERVICE = "tmsservice";
    
    private static Hashtable serviceProviders = new Hashtable(10);
    
    public static Object getSuiteService(String servName)
    {
        String key = servName;
        // servName must not be null, since equals is called on it.
        if(servName.equals(TSS_REMOTE_SERVICE))
            key = TSS_SERVICE;

        //  See if we have already created the provider
        Object servProvider = serviceProviders.get(key);
        if(servProvider == null)
        {
            FtClassLoader classLoader = TestContext.getClassLoader();
            // Without a class loader nothing is built or cached, so a later call tries again.
            if(classLoader == null)
                return null;
            try
            {
                // An unrecognised name leaves servProvider null, so nothing is cached and null is
                // returned.
                if(servName.equals(TSS_SERVICE))
                    servProvider = new TSSProvider(classLoader);
                else
                    if(servName.equals(TSS_REMOTE_SERVICE))
                    servProvider = new TSSRemoteProvider(classLoader);
                else
                    if(servName.equals(TMS_SERVICE))
                    servProvider = new TMSProvider(classLoader);

                if(servProvider != null)
                    serviceProviders.put(key, servProvider);
            }
            catch (ClassNotFoundException cnfe)
            {
                // A provider whose class cannot be loaded gives null and no cache entry, so the
                // next call retries.
                servProvider = null;
            }
        }
        return servProvider;
    }

    public static class SuiteServiceNotFoundException extends RationalTestException
    {
        public SuiteServiceNotFoundException(String msg)
        {
            super(msg);
        }
    }

    public static class SuiteServiceException extends RationalTestException
    {
        /**
         * Zero means no code was given, and ToString then leaves out the prefix.
         */
        private int error = 0;
        public SuiteServiceException()
        {
        }
        public SuiteServiceException(String msg)
        {
            super(msg);
        }
        public SuiteServiceException(int err, String msg)
        {
            super(msg);
            error = err;
        }
        public String ToString()
        {
            String msg = "";
            // With error 5 and message "busy" this gives "Error [5]: busy".
            if(error != 0)
                msg += ("Error [" + error + "]: ");
            msg += getMessage();
            return msg;
        }
    }
}
