package com.bravoria.test.ft.application;

import com.ibm.rational.test.ft.extensions.ScriptRecordExtensionUtil;
import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.script.impl.DatastoreDefinition;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

import java.util.Enumeration;

/**
 * Regenerates the helper file for a given script file.
 *
 */
public class ScriptHelper extends ScriptBase implements ICmdLineObject {
    private static FtDebug debug = new FtDebug("rational_ft");
    boolean regenAllHelpers = false;

    /**
     * Regenerates the helper file for the given <code>script</code>
     *
     * @param script the name of the script whose helper you want to regenerate.
     */
    public ScriptHelper(String script) {
        this.setScript(script);
    }

    /**
     * Regenerates the helper files for all of the scripts in the project.
     */
    public ScriptHelper() {
        // The script is left unset. run() then takes every script from the datastore definition
        // instead.
        regenAllHelpers = true;
    }

    /**
     * Regenerates the helper file for the script.
     * 
     * @throws RationalTestException
     *            if an exception occurs
     * 
     */

    public void run() throws RationalTestException {
    	try {
    		String datastore = rational_ft_impl.getDatastore();
    		if (!regenAllHelpers) {
		        ScriptRecordExtensionUtil.getScriptRecord(null, false, 0, null, null, null, null, false)
		            .createHelper( getScript(), datastore );
    		} else {
    			DatastoreDefinition ddef = DatastoreDefinition.get(datastore);
    			// A datastore without a definition does nothing and raises no error.
    			if (ddef != null) {
    				// The definition is refreshed before its script list is enumerated.
    				DatastoreDefinition.refresh(datastore);
    				Enumeration enumeration = ddef.getScripts();
    				while (enumeration.hasMoreElements()) {
    					String script = (String) enumeration.nextElement();
    					System.out.println(Message.fmt("script.helper.regenerate", script));
    					// Each script's failure, even an Error, is printed and skipped so that the
    					// remaining helpers are still regenerated.
    					try {
    						ScriptRecordExtensionUtil.getScriptRecord(null, false, 0, null, null, null, null, false).createHelper(script, datastore);
    					} catch (Throwable e) {
    						System.out.println(Message.fmt("script.helper.regenerate.failure", e.getClass().getName(), e.getMessage()));
    					}
    				}
    			}
    		}
    	}
    	catch (Exception exc) {
    		debug.error("ScriptHelper exception: "+exc);
    		throw new RationalTestException ( Message.fmt("script.create.helper.exception",
					exc.getClass().getName(),
					exc.getMessage()) );
    	}
    }

    /**
     * @return String representation of the ScriptHelper class.
     */
    public java.lang.String toString() {
        return "ScriptCreate: " + script;
    }
}
