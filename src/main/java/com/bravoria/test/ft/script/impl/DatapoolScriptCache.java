/*
 * Keeps a list of script names for one datapool in one datastore and saves it as a UTF-8 file of
 * entries that each end with a carriage return. load parses the file, if present, into a new
 * instance. Callers change the list with addScript and removeScript, then store rewrites the whole
 * file. getFile maps each datastore and datapool name to that file, while delete and deleteAll
 * remove one file or everything under the cache directory.
 */
package com.bravoria.test.ft.script.impl;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.util.FileManager;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Vector;

public class DatapoolScriptCache {
	private static final FtDebug debug = new FtDebug("def"); //$NON-NLS-1$
	
	private DatapoolScriptCache(String datastore,String dpName){
		super();
		this.datastore=datastore;
		this.dpName=dpName;
		scriptList = new Vector(1024);
	}
	
	/**
	 * Load a script cache
	 * @param datastore
	 * @param dpName
	 * @return The loaded script cache
	 */
	public static DatapoolScriptCache load(String datastore,String dpName){
		// The instance exists before the file check, so a missing file gives an empty cache, not
		// null.
		DatapoolScriptCache result = new DatapoolScriptCache(datastore,dpName);
		
		File f=getFile(datastore,dpName);
		if(f.exists()){
			FileInputStream ifs = null;
			try{
				int start=0;
				// A name still unterminated at the end of one read is moved to the front of this
				// 4096-char buffer and completed by the next read.
				char buffer[] = new char[DATAPOOLSCRIPT_CACHE_LOAD_BUFFER_SIZE];
				int len=0;
				ifs = new FileInputStream(f);
				InputStreamReader reader = new InputStreamReader(ifs,"UTF-8"); //$NON-NLS-1$
				boolean running=true;						
				while(running){
					len=reader.read(buffer,start,buffer.length-start);
					if(len==-1)
						break;
					len += start;
					start = 0;
					char c;
					for(int i=0;i<len;i++){
						c=buffer[i];
						switch(c){
						case DATAPOOLSCRIPTE_CACHE_VALUE_SEPARATOR:
							// Each name spans from just after the previous separator to this one;
							// "a\rbc\r" yields "a" then "bc", and two adjacent separators give an
							// empty name.
							String scriptName = new String(buffer,start,i-start);
							result.addScript(scriptName);
							start=i+1;
							break;
						default:
							break;
						}
					}
					// Once no input is ready the loop stops, so characters after the last
					// separator are not added; store ends every name with a separator, so the
					// files it writes load completely.
					if(reader.ready()){
						{
							// move down the last fragment
							char del[]=buffer;
							// With len 4096 and the last separator at index 4089, characters 4090
							// to 4095 move to indexes 0 to 5 and the next read fills from index 6.
							int s=start,e=0;
							while(s<len)
								del[e++]=del[s++];
							len=e;
							start=e;	// next read continues after the moved fragment
						}
					}else
						running=false;
				}
				reader.close();
			}catch(Exception e){
				// Read or decoding failures are logged as warnings and rethrown as
				// RationalTestException naming the datapool and datastore.
				debug.stackTrace("Error in DatapoolScriptCache.load",e,FtDebug.WARNING); //$NON-NLS-1$
				throw new RationalTestException(Message.fmtInternalError(DATAPOOL_CACHE_LOAD_FAILED,dpName,datastore,e));
			} finally {
				if(ifs!=null)
					try{ ifs.close(); }catch(IOException x){ }
			}
		}
		return result;
	}
	
	/**
	 * Store a script cache.
	 * @param scriptCache
	 * @param datastore
	 * @param dpName
	 */
	public static void store(DatapoolScriptCache scriptCache,String datastore,String dpName){
		// Parent folders are created only when the file is absent; an existing file is deleted and
		// recreated so the new list replaces it.
		File f=getFile(datastore,dpName);
		// ensure the storage location exists
		if(!f.exists())
			FileManager.ensurePath(f);
		FileOutputStream oFS = null;
		try{
			f.delete();
			oFS = new FileOutputStream(f);
			OutputStreamWriter writer = new OutputStreamWriter(oFS,"UTF-8"); //$NON-NLS-1$
			Enumeration e = scriptCache.getScripts();
			while(e.hasMoreElements()){
				String scriptName=(String)e.nextElement();
				writer.write(scriptName);
				writer.write(DATAPOOLSCRIPTE_CACHE_VALUE_SEPARATOR);
			}
			writer.flush();
			writer.close();
		}catch(Exception e){
			debug.stackTrace("Error in DatapoolScriptCache.store",e,FtDebug.WARNING); //$NON-NLS-1$
			throw new RationalTestException(Message.fmtInternalError(DATAPOOL_CACHE_STORE_FAILED,dpName,datastore,e));
		} finally {
			if(oFS!=null)
				try{ oFS.close(); }catch(IOException x){ }
		}
	}
	
	/**
	 * Delete a script cache.
	 * @param datastore
	 * @param dpName
	 */
	public static void delete(String datastore,String dpName){
		File f=getFile(datastore,dpName);
		if(f.exists())
			f.delete();
	}
	
	private static File getFile(String datastore,String dpName){
		File f=new File(datastore,DATASTORE_LOCATION);
		String mapFileName=FileManager.stripFileSuffix(dpName)+DATAPOOL_CACHE_FILE_SUFFIX;
		f=new File(f,mapFileName);
		return f;
	}

	/**
	 * Delete all datapool script caches
	 * @param datastore
	 */
	public static void deleteAll(String datastore){
		File f=new File(datastore,DATASTORE_LOCATION);
		if(f.exists()) deleteContents(f);
	}
	
	/**
	 * Deletes plain files at every depth but leaves directories in place, emptied or not; a null
	 * listFiles result, such as for a non-directory, counts as empty.
	 */
	private static void deleteContents(File f){
		File[] lst=f.listFiles();
		int n = lst!=null ? lst.length : 0;
		for(int i=0;i<n;i++){
			File fi = lst[i];
			if(lst[i].isDirectory()){
				deleteContents(fi);
			} else
				fi.delete();
		}
	}
	
	/**
	 * Get the location of the script cache.
	 * @param datastore
	 * @return The cache location
	 */
	public static String getCacheLocation(String datastore){
		File f=new File(datastore,DATASTORE_LOCATION);
		return f.getPath();
	}
	
	/**
	 * Duplicates are not checked, so a name added twice is stored and written twice.
	 */
	public void addScript(String script){
		scriptList.addElement(script);
	}
	
	public boolean containsScript(String script){
		return scriptList.contains(script);
	}
	
	/**
	 * Removes only the first equal entry; matching uses String.equals, so case matters.
	 */
	public void removeScript(String script){
		scriptList.removeElement(script);
	}
	
	public Enumeration getScripts(){
		return scriptList.elements();
	}
	
	public int getScriptCount(){
		return scriptList.size();
	}

	
	private static final String DATAPOOL_CACHE_FILE_SUFFIX 
	= ".rftsdp";						//$NON-NLS-1$
	
	/**
	 * Computed once at class load from FileManager's private datapool location plus
	 * ".DatapoolScriptCache", then joined under each datastore by getFile, deleteAll and
	 * getCacheLocation.
	 */
	private static final String DATASTORE_LOCATION =
		FileManager.getFileDataStoreLocation(FileManager.PRIVATE_DATAPOOL)
		+File.separatorChar
		+".DatapoolScriptCache";	//$NON-NLS-1$
	
	private static final int DATAPOOLSCRIPT_CACHE_LOAD_BUFFER_SIZE = 4096;
	
	private static final char DATAPOOLSCRIPTE_CACHE_VALUE_SEPARATOR = '\r';
	
	
	private static final String DATAPOOL_CACHE_LOAD_FAILED
	="Datastore script cache load failure: datapool[{0}]: datastore [{1}]: {2}";	// NO_TRANS
	
	private static final String DATAPOOL_CACHE_STORE_FAILED
	="Datastore script cache store failure: datapool[{0}]: datastore [{1}]: {2}";	// NO_TRANS
	
	private String datastore=null;
	private String dpName=null;
	private Vector scriptList=null;
}
