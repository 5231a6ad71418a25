package com.bravoria.test.ft.object.library;

import com.bravoria.test.ft.services.FtInstallOptions;
import com.bravoria.test.ft.sys.DomainImplementation;
import com.bravoria.test.ft.sys.HashtableEx;
import com.bravoria.test.ft.sys.OperatingSystem;
import com.bravoria.test.ft.sys.SpyMap;
import com.bravoria.test.ft.sys.TestContextClient;
import com.bravoria.test.ft.util.ConfigFile;
import com.bravoria.test.ft.util.Message;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class ClientRecognitionAttributesManager extends RecognitionAttributesManager
{
	/**
	 * Merges every domain from the given manager that the spy knows. A null manager is ignored.
	 */
	public void add(RecognitionAttributesManager2 recognitionAttributesManager) {
		
		if(recognitionAttributesManager == null) {
			return;
		}

		// Only domains known to the spy are merged; existing domains are replaced only for a custom props file
		Enumeration cos = recognitionAttributesManager.getControlClassObjects();
		while (cos.hasMoreElements())
		{
			DomainImplementation domain  = (DomainImplementation)cos.nextElement();
			String domainName = domain.getName();

			if(!doesDomainExistsInSpy(domainName)) {
				continue;
			}
			SpyMap domainMap = (SpyMap)recognitionAtt.get(domainName);
			// An existing domain is skipped unless a custom props file is in use. With a custom
			// file, the incoming attributes go through add(domain, attributes) on top of the
			// existing entry.
			if(domainMap!=null && TestContextClient.isCustomRecognitionPropsFile() == false) {
				continue;
			}
			
			// The domain's objects must be a Vector of RecognitionAttributes, or these casts
			// throw.
			Vector domainAttributes = (Vector)domain.getObjects();
			int length = domainAttributes.size();
			for (int i=0; i<length; i++)
			{
				RecognitionAttributes recognitionattributes = (RecognitionAttributes)domainAttributes.elementAt(i);
				add(domain.getName(),recognitionattributes);
			}
		}
	}	

	/**
	 * Loads the recognition properties file into a HashtableEx keyed by domain name.
	 * Each domain value is a HashtableEx mapping control class names to their
	 * RecognitionAttributes.
	 * Returns null if the file holds no recognition attributes.
	 */
	private static HashtableEx loadProperties(String recognizerPropsFile) {
		
		HashtableEx allProps = new HashtableEx();
		RecognitionAttributesManager2 recgtnAttribManager = null;
		Vector allDomains;

		try {
			ConfigFile configFile = new ConfigFile();
			configFile.load(recognizerPropsFile);		
			recgtnAttribManager = configFile.getRecognitionAttributes();
			
			// check here for failure cases
			if(recgtnAttribManager == null) 
				return null;

			// get All domains,Vector
			allDomains = recgtnAttribManager.getDomains();			

			// Construct control objects recognition properties for each domain
			for(Enumeration e2 = allDomains.elements(); e2.hasMoreElements(); ) {	
				String dName = (String )e2.nextElement();
				// this is a Vector
				Vector objectClasses = recgtnAttribManager.getControlClassObjects(dName);	
				if(objectClasses == null) {
					continue;
				}
				// Now load the properties into a HashtableEx and set it as domains value
				HashtableEx recognitionAttributesObjects = new HashtableEx();
				RecognitionAttributes tempRecg;
				for(int i = 0; i < objectClasses.size(); i++){
					tempRecg = (RecognitionAttributes)objectClasses.elementAt(i);
					// If a class name appears twice in one domain, the later entry overwrites the
					// earlier one.
					recognitionAttributesObjects.put(tempRecg.getControlClassName(),tempRecg);
				}
				allProps.put(dName,recognitionAttributesObjects);
			} //for loop ends
		}catch(Exception e){
			debug.error("Exception loading customization file " + recognizerPropsFile + ": " + e);
		}
		// Only a config with no recognition attributes gives null. After an exception, the partly
		// filled table built so far is returned, not null.
		return allProps;
	}
	
	/** 
	 * Gets the Object Recognition Properties for the specified file name
	 * Example:  com.bravoria.test.ft.object.library.ClientRecognitionAttributesManager.importRecognitionProperties(<FILE NAME>);
	 * Description: Loads domains,control classes and their recognition properties
	 *              into the returned hash table, keyed by domain name.
	 * @param		name is the name file where recognition properties are stored.
	 */
	public static HashtableEx importRecognitionProperties(String name)
	{		
		// Imports holding this lock are serialized against other code locking the same class. The
		// two UI getters below call loadProperties without it.
		synchronized (RecognitionAttributesManager.class) {
			return loadProperties(name);
		}
	}
	
	/**
	 *  This function is meant to load props for the UI.
	 */
	public static HashtableEx getDefaultFilePropertiesForUI(){
		String installDir = FtInstallOptions.getInstallDir();	
		String defaultFile = installDir + File.separator;
		defaultFile += "ObjRecProp.rftop";
		return loadProperties(defaultFile);	
	}
	
	public static HashtableEx getCustomFilePropertiesForUI(){
		String customdir = OperatingSystem.getCustomizationDir();
		
		// A missing customization dir is only logged and the path is still built. A null dir gives
		// a path starting with "null", and an empty one gives File.separator +
		// "CustomObjRecProp.rftop".
		if(customdir==null || customdir.length()==0){
			debug.warning(Message.fmt("textcontext.no_customization_dir"));
		}
		String customFile = customdir + File.separator;
		customFile += "CustomObjRecProp.rftop";
		return loadProperties(customFile);
		
	}

}
