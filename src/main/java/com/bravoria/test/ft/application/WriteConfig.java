package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.sys.LoadNative;
import com.bravoria.test.ft.util.Message;
import com.bravoria.test.ft.util.NativeWriteConfig;

/**
 * This command-line object is used to write the XML configuration file.
 * 
 */
public class WriteConfig extends NativeWriteConfig implements ICmdLineObject {
	private String fullPathToExecutable = null;
	static {
		// Load the native methods 
		LoadNative.load();
	}
	
	// ----------------------------------------------------------------------
	public WriteConfig(String fullPathToExecutable) {
		this.fullPathToExecutable = fullPathToExecutable;
	}
	
	// ----------------------------------------------------------------------
	/**
	 * Writes the configuration file for the given executable through the
	 * native routine that redirects the testing assembly to a framework version.
     * 
     * @throws WriteConfigException if the configuration file could not be written
	 */
	public void run() 
	{
	    // A false return from the native call is turned into WriteConfigException. That exception
	    // needs no throws clause, so RationalTestException is unchecked.
	    if (! nativeredirectTestingAssemblyToUse10Framework(fullPathToExecutable)) 
		    {
					throw new WriteConfigException(Message.fmt("writeconfig.not_able_to_write_config"));
		    }
	}
	
	/**
	 * This is an inner, non-static class, so each exception is bound to an enclosing WriteConfig
	 * instance.
	 */
	public class WriteConfigException extends RationalTestException {
		public WriteConfigException(String msg) {
			super(msg);
		}
	}

}
