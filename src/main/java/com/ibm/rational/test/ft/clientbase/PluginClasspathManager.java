package com.ibm.rational.test.ft.clientbase;

import com.bravoria.test.ft.util.ClasspathManager;
import com.bravoria.test.ft.util.JavaSystemUtilities;
import com.bravoria.test.ft.util.PluginUtilities;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Builds classpath strings from installed plug-ins. Each value is computed at most once and kept
 * in a static field for the life of the class.
 */
public class PluginClasspathManager extends ClasspathManager {
	
	/**
	 * The path of the Datapool API jar library.
	 */
	private static String datapoolAPILocation = null;

	/**
	 * Classpath used to validate scripts and helpers.
	 */
	private static String compileClasspath = null;

	/**
	 * The directory that contains the "RFT plug-in".
	 */
	private static String clientBaseLocation = null;

	/**
	 * The directory that contains "RFT plug-in NL". 
	 */
	private static String clientBaseNlLocation = null;

	/**
	 * The directory that contains "RFT util plug-in "
	 */
	private static String utilPluginLocation = null;

	/**
	 * The directory that contains the playback "RFT plug-in ".
	 */
	private static String playbackPluginLocation = null;
	
	/***
	 * Eclipse model plug-in id
	 */
	private static final String TPTP_PLATFORM_MODEL_PLUGIN = "org.eclipse.tptp.platform.models";

	/**
	 * RFT core plug-in id
	 */
	private static final String CLIENT_BASE_PLUGIN = "com.ibm.rational.test.ft.clientbase";
	
	/**
	 * RFT core NL plug-in
	 */
	private static final String CLIENT_BASE_NL_PLUGIN = "com.ibm.rational.test.ft.clientbase.nl";
	
	/**
	 * RFT core Util plug-in
	 */
	private static final String UTIL_BASE_PLUGIN = "com.ibm.rational.test.ft.util";
	
	/**
	 * RFT core playback plug-in
	 */
	private static final String PLAYBACK_BASE_PLUGIN = "com.ibm.rational.test.ft.playback";

	
	/**
	 * Returns the specified OS path to the Datapool API jar library.
	 * 
	 * @return String
	 */
	public static String getDatapoolApiJarLocation() {

		// datapool file location has not been initialized yet?
		if (datapoolAPILocation == null) {
			// If the bundle or the jar entry is missing, the field stays null and this lookup runs
			// again on the next call. After an exception it becomes empty and is not retried.
			String datapoolJarLocation = null;
			
			Bundle bundle = Platform.getBundle(TPTP_PLATFORM_MODEL_PLUGIN);
			
			if (bundle != null) {
				URL datapoolURL = bundle.getEntry("tptp-models.jar");
				if (datapoolURL != null) {
					try {
						
						// Resolving turns the bundle entry URL into a local URL, so getFile yields
						// a file system path.
						datapoolJarLocation = Platform.resolve(datapoolURL)
								.getFile();
						
						if (datapoolJarLocation != null && !datapoolJarLocation.equals("")) { //$NON-NLS-1$
							// Converts the path to the platform's separators, for example
							// backslashes on Windows.
							datapoolAPILocation = new Path(datapoolJarLocation)
									.toOSString();
						}
					} catch (Exception e) {
						// location was not initialized, set it to blank
						datapoolAPILocation = ""; //$NON-NLS-1$

					}
				}
			}
		}

		return datapoolAPILocation;
	}

	/**
	 * Returns the classpath used to validate scripts and helpers.
	 * @param dataStore the datastore file name
	 * @return String
	 */
	public static String getCompileClasspath(String dataStore) {

		// compileClasspath has not been initialized yet?
		if (compileClasspath == null) {
			// build the compile classpath
			StringBuffer classpath = new StringBuffer();

			// Entries are appended in a fixed order: input files, customization jars, cached
			// plug-ins, project providers, client base, datapool jar, and the datastore last. A
			// separator is added only when something already precedes the entry.
			String inputFiles = getInputFiles();
			String custJars = getCustomizationDirJars();
			String[] cachedPlugins = JavaSystemUtilities
					.getCachedIvoryPlugins();

			if (inputFiles != null) {
				classpath.append(inputFiles);
			}
			if (custJars != null) {
				if (classpath.length() > 0)
					classpath.append(File.pathSeparator);

				// Append the customization dir jars CP entrie(s)
				classpath.append(custJars);
			}

			// are there cached plug-ins?
			if (cachedPlugins != null) {
				// With inputFiles "a.jar" and one cached plug-in "p" on Windows, the buffer
				// becomes "a.jar;p".
				int nPlugins = cachedPlugins.length;

				// add all the plug-in locations found
				for (int i = 0; i < nPlugins; i++) {

					// do we have to separate multiple entries (!first entry)?
					if (classpath.length() > 0)
						classpath.append(File.pathSeparator);

					// Append the plug-in CP entrie
					classpath.append(cachedPlugins[i]);
				}
			}
			
			// Each provider path is appended as returned, in registration order.
			ArrayList arr = ProjectClassPathManager.getProjectClassPathProviders();
			for (int i=0 ;i <arr.size() ; i++){
				IProjectCPWrapper cpW = (IProjectCPWrapper) arr.get(i);
				// do we have to separate multiple entries (!first entry)?
				if (classpath.length() > 0)
					classpath.append(File.pathSeparator);

				// Append the project based CP entries. The path can be anything as long as 
				// its usable
				classpath.append(cpW.getPath());
			}
			String clientBase = getClientBaseLocation();
			if (clientBase != null) {
				// do we have to separate multiple entries (!first entry)?
				if (classpath.length() > 0)
					classpath.append(File.pathSeparator);

				// Append the RFT client base location
				classpath.append(clientBase);
			}

			// Add the datapool API to the compileClasspath if it was found
			String datapoolJarFileLocation = getDatapoolApiJarLocation();
			// An empty location means the datapool lookup failed, so no entry is added.
			if (datapoolJarFileLocation != null
					&& !datapoolJarFileLocation.equals("")) { //$NON-NLS-1$
				// Append to the compileClasspath.
				// Separate the datapool jar file location from the project path
				// location.
				if (classpath.length() > 0) {
					classpath.append(File.pathSeparator);
				}
				classpath.append(datapoolJarFileLocation);
			}

			// set the compile classpath that this class generates
			compileClasspath = classpath.toString();
		}

		// return the compile classpath with the given datastore after all the rest of the paths.
		// The datastore is always appended, even when it is the only entry. A relative name is
		// resolved against the current working directory.
		return compileClasspath + (compileClasspath.length() > 0 ? File.pathSeparator : "")
				+ new File(dataStore).getAbsolutePath();
	}

	/**
	 * The directory that contains the "RFT plug-in".
	 * @return String
	 */
	public static String getClientBaseLocation() {
		// A null result leaves the field null, so the plug-in lookup is repeated on later calls.
		if (clientBaseLocation == null) {
			clientBaseLocation = PluginUtilities
					.getPluginLocation(CLIENT_BASE_PLUGIN);
		}
		return clientBaseLocation;
	}

	/**
	 * The directory that contains the "RFT plug-in NL".
	 * 
	 * @return String
	 */
	public static String getClientBaseNlLocation() {
		// Same caching rule as the client base location.
		if (clientBaseNlLocation == null) {
			clientBaseNlLocation = PluginUtilities
					.getPluginLocation(CLIENT_BASE_NL_PLUGIN);
		}
		return clientBaseNlLocation;
	}

	/**
	 * The directory that contains the "RFT plug-in util".
	 * @return String
	 */
	public static String getUtilBaseLocation() {
		// Same caching rule as the client base location.
		if (utilPluginLocation == null) {
			utilPluginLocation = PluginUtilities.getPluginLocation(UTIL_BASE_PLUGIN);
		}
		return utilPluginLocation;
	}
	

   /**
    * Same caching rule as the client base location.
    */
   public static String  getPlaybackBasePlugin(){
	   if (playbackPluginLocation == null) {
		   playbackPluginLocation = PluginUtilities
					.getPluginLocation(PLAYBACK_BASE_PLUGIN);
		}
		return playbackPluginLocation;
   }
}
