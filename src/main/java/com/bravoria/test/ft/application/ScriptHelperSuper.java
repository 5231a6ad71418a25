package com.bravoria.test.ft.application;

import com.ibm.rational.test.ft.extensions.ScriptRecordExtensionUtil;
import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

/**
 * Constructs helper superclass for a given script and project.
 * 
 */
public class ScriptHelperSuper extends ScriptBase implements ICmdLineObject {
    private static FtDebug debug = new FtDebug("rational_ft");
    private String language = null;

    /**
     * Constructs helper superclass  for a given script and project.
     *
     * @param fullClassName the class name 
     * @param language the script language
     */
    public ScriptHelperSuper(String fullClassName, String language) {
		// The full class name is stored as the script name and read back through getScript().
		this.setScript(fullClassName);
		this.language = language;
    }

    /**
     * Creates the helper superclass in the current datastore.
     *
     * @throws RationalTestException if an exception occurs
     */
    public void run() throws RationalTestException
    {
    	try {
    		String datastore = rational_ft_impl.getDatastore();
	    	// Failures are logged and rethrown as RationalTestException with the original class
	    	// name and message.
	    	ScriptRecordExtensionUtil.getScriptRecord(null, false, 0, null, null, null, null, false).createHelperSuper(
	            getScript(), datastore, language );
    	}
    	catch (Exception exc) {
    		debug.error("ScriptHelperSuper exception: "+exc);
    		throw new RationalTestException (
    				Message.fmt("script.create.helpersuper.exception",
			    		exc.getClass().getName(),
			    		exc.getMessage()) );
    	}
    }

    /**
     * @return String representation of the ScriptHelperSuper class
     */
    public java.lang.String toString() {
		return "ScriptHelperSuper: "+ getScript();
    }
}
