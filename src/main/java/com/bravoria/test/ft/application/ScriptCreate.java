package com.bravoria.test.ft.application;

import com.ibm.rational.test.ft.extensions.ScriptRecordExtensionUtil;
import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

/**
 * Creates a script given a script name, shared datapool name,
 * shared map name, and a helper superclass.
 *
 */
public class ScriptCreate extends ScriptBase implements ICmdLineObject {
    private static FtDebug debug = new FtDebug("rational_ft");
    private String sharedMapName = null;
    private String sharedDatapoolName = null;
    private String helperSuperclass = null;
    private String language = null;
    private String keyword = null;
    private String kwFileName = null;
    private String[] keywordSteps = null;
    private boolean isNotModel = false;

    /**
     * Creates a script given a script name, shared datapool name,
     * shared map name, a helper superclass, and a language.
     *
     * @param script name of script 
     * @param sharedMapName name of shared map 
     * @param sharedDatapoolName name of shared datapool 
     * @param helperSuperclass helper superclass 
     * @param language vb, cs, java
     * @param isNotModel boolean value
     *
     */
    public ScriptCreate(String script, String sharedMapName, String sharedDatapoolName, String helperSuperclass, String language, boolean isNotModel) 
    {
    	
        // This constructor leaves keyword, kwFileName and keywordSteps null, so createScript
        // receives no keyword data.
        this.setScript(script);
        this.sharedMapName = sharedMapName;
        this.sharedDatapoolName = sharedDatapoolName;
        this.helperSuperclass = helperSuperclass;
        this.language = language;
        this.isNotModel = isNotModel;
    }
    
    /**
     * Creates a script given a script name, shared datapool name,
     * shared map name, a helper superclass, a file name, and a steps array.

     * @param script name of script 
     * @param sharedMapName name of shared map 
     * @param sharedDatapoolName name of shared datapool 
     * @param helperSuperclass helper superclass 
     * @param language language ("vb", "cs", or "java")
     * @param keyword name of keyword
     * @param kwFileName keyword file name
     * @param keywordSteps string array of key words 
     * @param isNotModel boolean value
     *
     */
    public ScriptCreate(String script, String sharedMapName, String sharedDatapoolName, String helperSuperclass, String language, String keyword, String kwFileName, String[] keywordSteps, boolean isNotModel) 
    {
        // Same as the other constructor, plus the keyword name, keyword file and steps that are
        // passed on to createScript.
        this.setScript(script);
        this.sharedMapName = sharedMapName;
        this.sharedDatapoolName = sharedDatapoolName;
        this.helperSuperclass = helperSuperclass;
        this.language = language;
        this.keyword = keyword;
        this.kwFileName = kwFileName;
        this.keywordSteps = keywordSteps;
        this.isNotModel = isNotModel;
        
    }

    /**
     * Generates a script named <I>script</I> from a keywords collection  
     * using <I>datastore</I>.
     */
    public void run() throws RationalTestException
    {
    	try {
	        // The language argument selects the script record that creates the script.
	        ScriptRecordExtensionUtil.getScriptRecord(null, false, 0, null, null, null, language, false)
	            .createScript( 	getScript(),
	            				rational_ft_impl.getDatastore(),
	            				sharedMapName,
	            				sharedDatapoolName,
	            				helperSuperclass,
	            				kwFileName,
	            				keyword,
	            				keywordSteps,
	            				isNotModel );
	    	}
	    	catch (Exception exc) {
				// Any failure is logged, then rethrown with only the original class name and
				// message. The original exception is not chained.
				debug.error("ScriptCreate exception: "+exc);
				throw new RationalTestException ( Message.fmt("script.create.run.exception",
						exc.getClass().getName(),
						exc.getMessage()) );
	    	}
    }
    
    /**
     * @return String representation of the ScriptCreate class
     */
    public java.lang.String toString() {
		return "ScriptCreate: "+ script;
    }
}
