package com.bravoria.test.ft.config;

import com.bravoria.test.ft.sys.OperatingSystem;
import com.bravoria.test.ft.util.ConfigurationManager;
import com.bravoria.test.ft.util.FileManager;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Copies configuration and customization files from an export archive into the local folders.
 * Configuration files can instead be merged into the shared configuration file.
 */
public class ImportConfigHelper {

	/**
	 * debug object
	 */
	private static FtDebug debug     = new FtDebug("Config");

	static final int       BUFFER_SIZE = 2048;
	private static final String CONFIGURATION_FILE_BASE = "configurations";
	private static final String CONFIGURATION_FILE_EXTENSION = "rftcfg";
	private static final String CONFIGURATION_FILE = CONFIGURATION_FILE_BASE + "." + CONFIGURATION_FILE_EXTENSION ;
	/**
	 * Entries are matched against these prefixes, which end in a backslash. Only entries stored
	 * with backslash separators are recognised.
	 */
	private static final String CONFIGURATION_FOLDER   = "configuration\\";
	private static final String CUSTOMIZATION_FOLDER   = "customization\\";

	public static void importFiles(String importFileName,
	                               String whatToImport,
	                               boolean merge,
	                               boolean takeBackup
	                              ) throws Exception {
	    // Builds the entry list from the archive first. That list can contain null slots, and the
	    // worker skips them.
	    importFiles(importFileName,getFileList(importFileName, whatToImport), merge,takeBackup );
	}

	/**
	 * Worker routine to import files
	 * @param importFileName
	 * @param filesToImport
	 * @param merge
	 * @param takeBackup
	 * @throws IOException
	 * @throws FileNotFoundException
	 * @throws IllegalFormatException
	 */
	public static void importFiles(String importFileName,
	                               String[] filesToImport, 
	                               boolean merge,
                                   boolean takeBackup
	                               ) throws IOException, FileNotFoundException, IllegalFormatException {

		ZipFile zipfile = null;
		ZipEntry entry = null;
		// Set only for a configuration entry while merge is requested. It is cleared after each
		// merge, so later entries are written directly.
		boolean doMerge = false;

		try {
			zipfile = new ZipFile(importFileName);

			String destPath;

			// get the entries specified and write each one to file
			for (int i = 0; i < filesToImport.length; i++) {
				if (filesToImport[i] == null) {
					continue;
				}
				// get the destination path for the file to be imported
				if (filesToImport[i].startsWith(CONFIGURATION_FOLDER)) {
					destPath = OperatingSystem.getConfigurationDir();
					if (merge){
						doMerge = true;
					}
				} else {
					// Any entry not under the configuration folder is written to the customization
					// folder.
					if (filesToImport[i].startsWith(CUSTOMIZATION_FOLDER)) {
						destPath = OperatingSystem.getCustomizationDir();
					} else {
						destPath = OperatingSystem.getCustomizationDir();
					}
				}
				// read the entry from the zip file and write it to the destination file
				entry = zipfile.getEntry(filesToImport[i]);
				// A missing entry stops the whole import. No later entry in the list is written.
				if (entry == null) {
					throw new FileNotFoundException("entry not found "
					                                + filesToImport[i]);
				}
					
				BufferedInputStream is = new BufferedInputStream(zipfile.getInputStream(entry));
				byte data[] = new byte[BUFFER_SIZE];
				// Drops everything up to the first backslash, so "configuration\\a.rftcfg" becomes
				// "a.rftcfg". A name without a backslash gives -1 and is kept whole.
				int index = entry.getName().indexOf("\\");
				String destName = destPath 
				                  + File.separator
				                  + entry.getName().substring( index  + 1 );
				
				// if it's a merge of configuration file, write to the temp file otherwise, 
				// write directly to the file (backing up the existing file to ".bak" if requested)
				if ( doMerge ){
					// A merged file is first written to a ".temp" copy. That copy is folded into
					// the shared configuration and then deleted.
					destName = destName + ".temp" ;
				}
				File destFile = new File(destName);
				// Rejects names such as "..\\x" that resolve outside the destination folder. The
				// check runs before any backup or write, and the entry stream is closed first.
				if (!isInsideFolder(destPath, destFile)) {
					is.close();
					throw new IOException("entry outside of destination folder "
					                      + filesToImport[i]);
				}
				boolean exists = destFile.exists() ;
				// When merging, the temp file gets no backup here. The shared configuration file
				// is backed up in merge() instead.
				if ( takeBackup && exists ){
					if ( ! doMerge ){
						createBackup( destName );
					}
				}
				// Creates missing parent folders for nested entry names.
				FileManager.ensurePath( destFile ) ;
				FileOutputStream fos = new FileOutputStream( destFile );
				BufferedOutputStream dest =  new BufferedOutputStream(fos, BUFFER_SIZE);
				try {
					int count;
					while ((count = is.read(data, 0, BUFFER_SIZE)) != -1) {
						dest.write(data, 0, count);
					}
					dest.flush();
				} finally {
					dest.close();
					is.close();
				}
				if (!isValid(destFile)) {
					// validation result is currently not acted upon
				}
				if ( doMerge ){
					merge( destName, takeBackup ) ;
					// The temp file is deleted after merging so none is left behind. Resetting the
					// flag keeps the next entry from being merged.
					destFile.delete();
					doMerge = false ;
				}	
			}
		} catch (Exception e) {
			// Every failure ends the import here; it is logged and passed on to the caller.
			debug.stackTrace("Error importing files", e, FtDebug.DEBUG_LEVEL); 
			throw e;
		} finally {
			if (zipfile != null)
				zipfile.close();
		}
	}

	/**
	 * Both paths are made canonical, so ".." and links are resolved before comparing. The appended
	 * separator keeps a base of "/a/conf" from matching "/a/config/x". An empty folder is treated
	 * as the filesystem root.
	 */
	private static boolean isInsideFolder(String folder, File target) throws IOException {
		String base = new File(folder.length() == 0 ? File.separator : folder).getCanonicalPath();
		String path = target.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return path.startsWith(base);
	}

	private static boolean isValid(File destFile) {
		// no validation of the imported file is done; always reports success
		return true;
	}

	/**
	 * Backs up the shared configuration file first when asked, then merges the given file into it.
	 */
	public static void merge( String path, boolean takeBackup ) throws IOException{
		String configFileName = ConfigurationManager.getSharedFileName();
		
		if ( takeBackup ){
			createBackup( configFileName );
		}
		
		ConfigurationManager.mergeConfigurationFiles( configFileName, path );
	}
	
	/**
	 * Copies fname to fname + ".bak", replacing any earlier backup. If fname does not exist,
	 * FileNotFoundException is thrown before the backup is created.
	 */
	public static void createBackup( String fname ) throws IOException
	{
		byte [] data = new byte[BUFFER_SIZE];
		FileInputStream in = new FileInputStream( fname );
		try {
			FileOutputStream out = new FileOutputStream( fname + ".bak" ) ;
			BufferedOutputStream dest = new BufferedOutputStream( out, BUFFER_SIZE) ;
			try {
				for ( int count ; (count = in.read(data, 0, BUFFER_SIZE)) != -1; ){
					dest.write( data, 0, count );
				}
				dest.flush();
			} finally {
				dest.close();
			}
		} finally {
			in.close();
		}
	}
	
	/**
	 * @param importFileName
	 * @param whatToImport
	 * @return the names of the entries to import
	 * @throws Exception
	 */
	public static String[] getFileList(String importFileName, String whatToImport)
	        throws Exception {
		ZipFile       file = null;
		try {
			file     = new ZipFile(importFileName);
			// Sized for every entry, directories included, so unused trailing slots stay null.
			String  fileList[] = new String[file.size()];
			int     index = 0;
			boolean config = false;

			String zipFolderName = getZipFolderName(importFileName) ;
			for (Enumeration e = file.entries(); e.hasMoreElements();) {
				ZipEntry entry = (ZipEntry)e.nextElement();
				if (entry.isDirectory()) {
					// config only becomes true once this directory entry has been seen. The
					// archive must therefore list the folder before the files in it.
					if ((whatToImport.equals("all") || whatToImport.equals("configuration")) 
							&& entry.getName().equals( zipFolderName +"/" + "configuration/")) {
						config = true;
					}
					if ((whatToImport.equals("all") || whatToImport.equals("customization"))
							&& entry.getName().equals(zipFolderName +"/" + "customization/")) {
					}
					continue;
				}
				// check if the 'configuration' directory itself has been 
				// marked -- if true, add it to case out the configurations.rftcfg file 
				if ( config && 
				     entry.getName().equals( zipFolderName + "/" + "configuration/" +  CONFIGURATION_FILE)) 
				{
					// For any value other than "all", the list is returned as soon as the default
					// configuration file is stored. Entries that come later are left out.
					fileList[index] = entry.getName();
					// if configuration file is directly selected. return it that.
					if (whatToImport.equals("all")) { 
						index++;
					} else {
						return fileList;
					}
				} // all except the default 'configurations.rftcfg' file 
				else if (whatToImport.equals("all")
				         || entry.getName().startsWith(CONFIGURATION_FOLDER) == whatToImport.equals("configuration")) {
					// Every other file is listed when it goes to the selected folder (see importFiles).
					fileList[index] = entry.getName();
					index++;
				}
			}
			return fileList;
		} catch (Exception e) {
			throw e;
		} finally {
			if (file != null)
				file.close();
		}
	}
    
    
    
	
    /**
     * For example, "/tmp/export.zip" gives "export". Only '/' is searched, and a name without a
     * dot is kept whole.
     */
    private static String getZipFolderName(String importFileName) {
		// the folder name is the file name between the last '/' and the last '.'
        int slashLoc = importFileName.lastIndexOf("/");
        int dotLoc   = importFileName.lastIndexOf(".");
        if (dotLoc <= slashLoc)
            dotLoc = importFileName.length();
		return importFileName.substring(slashLoc+1, dotLoc);
	}

	/**
	 * Returns three groups in a fixed order: configuration, customization, proxy packages. Names
	 * in the first two keep the part after the first backslash, or null when there is none. Other
	 * entries count only if they contain ".jar" and are cut there, so "p.jar" lists as "p".
	 */
	public static Object[] getDisplayFileList(String ImportFileName) throws Exception {

		String[] entries = getJarFileEntries(ImportFileName);

		String child = null;
		List confChildren = new ArrayList();
		List custChildren = new ArrayList();
		List proxyChildren = new ArrayList();

		RFTJarObject[] obj = new RFTJarObject[3];

		for (int i = 0; i < entries.length; i++) {
			if (entries[i].startsWith("configuration")) {
				child = getChildFromEntry(entries[i]);
				confChildren.add(child);
			} else if (entries[i].startsWith("customization")) {
				child = getChildFromEntry(entries[i]);
				custChildren.add(child);
			} else {
				child = entries[i];
				if (child.endsWith(".jar")) {
					proxyChildren.add(child.substring(0, child.indexOf(".jar")));
				}
			}
		}

		obj[0] = new RFTJarObject(Message.fmt("wsw.exportimport.configuration"), confChildren.toArray());
		obj[1] = new RFTJarObject(Message.fmt("wsw.exportimport.customization"), custChildren.toArray());
		obj[2] = new RFTJarObject(Message.fmt("wsw.exportimport.proxypackages"), proxyChildren.toArray());

		return obj;
	}

	private static String getChildFromEntry(String entry) {
		int index = entry.indexOf('\\');
		if (index != -1) {
			return entry.substring(index + 1);
		}

		return null;
	} 


	/**
	 * @param ImportFileName
	 * @return the non-directory entries of the archive
	 * @throws Exception
	 */
	public static String[] getJarFileEntries(String ImportFileName) throws Exception {

		ZipFile        file = null;
		
		try {
			file     = new ZipFile(ImportFileName);
			String  fileList[] = new String[file.size()];
			String  finalList[] = null;
			int     index = 0;
			int     newIndex = 0;
			
			for (Enumeration e = file.entries(); e.hasMoreElements();) {
				ZipEntry entry = (ZipEntry)e.nextElement();
				if (entry.isDirectory()) {
					continue;
				}
				String fname = entry.getName();
				// discard '.rftcfg' files, except the default 'configurations.rftcfg' 
				// don't add the file for this case. 
				if ( fname.endsWith(".rftcfg") && ! fname.endsWith("\\" + CONFIGURATION_FILE) ) 
				{
				    continue;
				} else {
					fileList[index] = fname;
					index++;
					newIndex++;
				}
			}
			
			// Trims the list to the entries kept. index and newIndex always advance together.
			finalList = new String[newIndex] ;
			for ( int i = 0; i<newIndex; i++){
				finalList[i] = fileList[i] ;
			}
			
			return finalList;
		} catch (Exception e) {
			throw e;
		} finally {
			if (file != null)
				file.close();
		}
	}

	/**
	 * Returns false for an archive with no entries. A file that cannot be opened as a zip throws
	 * instead. Errors while closing are ignored.
	 */
	public static boolean validateFile(File importFile) throws Exception {
		ZipFile file = null;

		try {
			file     = new ZipFile(importFile);
			Enumeration e = file.entries();
			if (! e.hasMoreElements()) {
				return false;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (file != null)
					file.close();
			} catch (Exception e) {}
		}

		return true;
	}

	/**
	 * @return true if the shared configuration file exists
	 */
	public static boolean mergeIsPossible() {
		// Merging needs the shared configuration file to exist already.
		File configFile = new File( ConfigurationManager.getSharedFileName() ) ;
		return configFile.exists();
	}	
	
}
