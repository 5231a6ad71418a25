package com.bravoria.test.ft.application;

import com.ibm.rational.test.ft.extensions.ScriptRecordExtensionUtil;
import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

/**
 * Constructs utility class  for a given script and project.
 * 
 */
public class UtilityClass extends ScriptBase implements ICmdLineObject {
    private static FtDebug debug = new FtDebug("rational_ft");
    private String language = null;

    /**
     * Constructs utility class  for a given script and project.
     *
     * @param fullClassName the class name 
     * @param language the script language
     */
    public UtilityClass(String fullClassName, String language) {
		// The full class name is stored as the script name and passed to createLibrary.
		this.setScript(fullClassName);
		this.language = language;
    }

    /**
     * Creates the utility class as a library in the current datastore.
     *
     * @throws RationalTestException if an exception occurs
     */
    public void run() throws RationalTestException
    {
    	try {
    		String datastore = rational_ft_impl.getDatastore();
	    	// This uses the current script record and passes the language to createLibrary. The
	    	// other commands fetch a new record instead.
	    	ScriptRecordExtensionUtil.getCurrentScriptRecord().createLibrary( getScript(), datastore, language );
    	}
    	catch (Exception exc) {
    		debug.error("UtilityClass exception: "+exc);
    		throw new RationalTestException (
    				Message.fmt("script.create.utilityclass.exception",
			    		exc.getClass().getName(),
			    		exc.getMessage()) );
    	}
    }

    /**
     * @return String representation of the UtilityClass object
     */
    public java.lang.String toString() {
		return "ScriptHelperSuper: "+ getScript();
    }
}
