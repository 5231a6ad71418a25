/*
 * Contract for a script recorder. It is started with a module name and datastore, can be paused,
 * resumed and stopped, and generates scripts, helpers, helper superclasses and libraries. Its
 * parameters arrive through initParams or, for keyword recording, through initKWParams.
 */
package com.ibm.rational.test.ft.extensions;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.script.IScriptDefinition;
import com.bravoria.test.ft.services.IMonitor;

public interface IScriptRecord {

	public abstract void start(String pForModuleName, String pForDataStore);
	public abstract void stop();
	public abstract void pause();
	public abstract void resume();
	/**
	 * Unlike start, run declares RationalTestException, so callers must handle it.
	 */
	public abstract void run() throws RationalTestException;		
	public abstract void createScript(String attachedHelperSuperScriptName,
                                       String helperScriptName,
                                       String moduleName,
                                       String sharedMapName,
                                       String sharedDataStore,
                                       String localName,
                                       String localDatastore,
                                       String[] isAttached,
                                       boolean isHelper) throws Exception;
	/**
	 * Each generation method declares Exception, so any failure to create a file reaches the
	 * caller.
	 */
	public abstract void createHelper(
            String attachedScriptName,
            String guid) throws Exception;
	
	public abstract void createHelperSuper(String helperName,                        
            String helperSuperName,
            String guid) throws Exception;
	
	public abstract void createLibrary(String libraryName,                        
            String superLibrary,
            String guid) throws Exception;
	
	public abstract IMonitor getMonitor();
	public abstract void regenerateHelper(IScriptDefinition pToDefinition,
			                                          String GUIDforScript)throws Exception	;
		    
	public void initParams (IScriptRecordParams ivsParams);
	/**
	 * Keyword recording takes its parameters through this separate method rather than through
	 * initParams.
	 */
	public void initKWParams (IKeywordScriptRecordParams ivsParams);
}
