/*
 * Wraps one datastore directory as a CM transaction. The constructors store its name, and list()
 * expands that name through DatastoreDefinition into template files plus the definition file.
 * State queries and check-in/out actions go through ClearCase or the inherited action manager. The
 * datastore name is both the lookup key for DatastoreDefinition.get and the directory prefix for
 * template, visual and VP paths.
 */
package com.bravoria.test.ft.cm;

import com.bravoria.test.ft.script.impl.DatastoreDefinition;
import com.bravoria.test.ft.services.IActionMonitor;
import com.bravoria.test.ft.services.NullActionMonitor;

import java.io.File;
import java.util.Enumeration;

public class CMDatastoreTransaction extends CMBaseTransaction implements ICMTransaction  {
    private String m_sDatastore;
    
    public final static int CREATE_COUNT = 4 + 4 + 4;
    
    /**
     * Clears the name first so that each constructor starts from the same state before it assigns
     * the given datastore.
     */
    void init() {
    	m_sDatastore = "";
    }
    
    public CMDatastoreTransaction(String sDatastore, FileLinkedList l, IActionMonitor feedback)    {
    	super(l, feedback);
    	init();
    	m_sDatastore = sDatastore;
    }
    
    public CMDatastoreTransaction(String sDatastore, IActionMonitor feedback)    {
    	super(feedback);
    	init();
    	m_sDatastore = sDatastore;
    }
    
    /**
     * No explicit super call here, so the superclass no-argument constructor supplies whatever
     * list and feedback defaults it sets.
     */
    public CMDatastoreTransaction(String sDatastore)    {
    	init();
    	m_sDatastore = sDatastore;
    }
    
    
	/**
	 * Acts on the datastore name itself rather than on list(). The action manager writes any
	 * errors into sbMessage, and throwErrorIfNecessary then decides from that text whether to
	 * raise ClearCaseException.
	 */
	public void update() throws ClearCaseException {
		ActionUpdate action = new ActionUpdate();
		StringBuffer sbMessage = new StringBuffer();
		action.setFile(m_sDatastore);
		m_actionMgr.apply(action, m_feedback, sbMessage);
		throwErrorIfNecessary(sbMessage);
	}

    /** 
     *  List the Script filenames that this 
     *  transaction represents
     * 
     *  The items returned are:
     *  
     *  <ul>
     *  <li>dsf file
     *  <li>script template files
     *  </ul>
     */
	public FileLinkedList list() {
		// Template names are relative and get joined to the datastore directory. For example,
		// datastore "ds1" and template "a.tpl" give "ds1/a.tpl" on Unix.
		FileLinkedList list = new FileLinkedList();
		DatastoreDefinition datastore = DatastoreDefinition.get(m_sDatastore);
		Enumeration e = datastore.getTemplates();
        while(e.hasMoreElements()) {
			String sTemplateFile = m_sDatastore + File.separator + (String)e.nextElement();
			File templateFile = new File(sTemplateFile);			
			list.add(templateFile);
        }
        
        // The definition file is appended last and used as returned, without the datastore prefix.
        String sDatastoreFile = datastore.getDatastoreDefinitionFileName();
        list.add(new File(sDatastoreFile));
        
		return list;
	}
	
	
    /** 
     *  List the Script filenames that this 
     *  transaction represents
     * 
     *  The items returned are:
     *  
     *  <ul>
     *  <li>dsf file
     *  <li>script template files
     *  <li>simplified script visual and verification point files, if requested
     *  </ul>
     */
	public FileLinkedList list(boolean bIncludeVisualScripts)  {
		FileLinkedList list = new FileLinkedList();
		DatastoreDefinition datastore = DatastoreDefinition.get(m_sDatastore);
		Enumeration e = datastore.getTemplates();
        while(e.hasMoreElements()) {
			String sTemplateFile = m_sDatastore + File.separator + (String)e.nextElement();
			File templateFile = new File(sTemplateFile);			
			list.add(templateFile);
        }

        if (bIncludeVisualScripts)  {
    		Enumeration eVisualScripts = datastore.getSimplifiedScriptVisuals();
    		// Either simplified-script enumeration may be null, so each is checked before
    		// iterating.
    		if (null != eVisualScripts)  {
	            while(eVisualScripts.hasMoreElements()) {
	            	String sVisualFile = m_sDatastore + File.separator + (String)eVisualScripts.nextElement();
	            	
	   				File visualFile = new File(sVisualFile);
	    			// Directories are dropped here, but VP entries below get no such check. A path
	    			// that does not exist is not a directory, so it is still listed.
	    			if (!visualFile.isDirectory())	{
	    				list.add(visualFile);
	    			}
	            }
    		}

    		Enumeration eVisualVPTs = datastore.getSimplifiedScriptVPs();
    		if (null != eVisualVPTs)  {
	            while(eVisualVPTs.hasMoreElements()) {
	            	String sVPFile = m_sDatastore + File.separator + (String)eVisualVPTs.nextElement();
	            	
	   				File vpFile = new File(sVPFile);
	    			list.add(vpFile);
	            }
    		}
        }
        
        String sDatastoreFile = datastore.getDatastoreDefinitionFileName();
        list.add(new File(sDatastoreFile));
        
		return list;
	}

	
	
	public boolean isUnderCM()	{
		// When ClearCase is absent the answer is false without consulting the datastore. Otherwise
		// the definition file's state alone stands for the whole datastore.
		if (!ClearCase.isClearCaseInstalled())	{
			return false;
		}
		
    	DatastoreDefinition datastore = DatastoreDefinition.get(m_sDatastore);
    	String sFileName = datastore.getDatastoreDefinitionFileName();
    	ClearCaseState state = ClearCase.getInstance().getState(sFileName);    		    		    	
    	return state.isUnderCM();
    }
    
    
    
	/**
	 *	registerTypes
	 * 
	 *  Register the types for all files in this 
	 *  transaction/list
	 */ 
	public void registerTypes()	{
		ClearCase cc = ClearCase.getInstance();
    	// Registers by datastore directory name, not per listed file.
    	cc.registerTypes(m_sDatastore);
		
	}
	public void addToClearCase(String sComment, boolean bKeepCheckedOut, boolean bReserved) throws ClearCaseException	   {
		// Types must be registered before the base class adds the files, so this call has to come
		// first.
		registerTypes();
		super.addToClearCase( sComment, bKeepCheckedOut, bReserved);
	}	

    public  ClearCaseState getState()    {
    	if (!ClearCase.isClearCaseInstalled())	{
    		// Returns state code 0 when ClearCase is not installed, instead of querying.
    		return new ClearCaseState(0);
    	}

		DatastoreDefinition datastore = DatastoreDefinition.get(m_sDatastore);
    	String sFileName = datastore.getDatastoreDefinitionFileName();
    	return ClearCase.getInstance().getState(sFileName);
    }
    
    
	public void renameTo(String sPathName) throws ClearCaseException	{
		// Renaming is not supported; does nothing.
		
	}	

	
	public void uncheckOut(boolean bKeepFiles) throws ClearCaseException	{
		ActionUncheckout action = new ActionUncheckout();
		ActionUncheckoutCleanup actionCleanup = new ActionUncheckoutCleanup();
		// Uncheckout runs over the whole list first. Cleanup follows only when the caller does not
		// want the files kept.
		applyToList(action);
		
		if (!bKeepFiles)	{
			applyToList(actionCleanup);
		}
	}

}
