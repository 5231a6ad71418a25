/*
 * Resolves Eclipse bundles and enabler plugin and feature entries to file system paths. Bundle
 * paths come from Platform.getBundle and FileLocator, with jar roots reduced to the jar file's own
 * path. Enabler lookups scan the EclipseEnabler plugins or features folder beside the install
 * directory, take the name that sorts last, and cache it in a static field that is reused while
 * that path exists. The qualifier methods read the cached plugin paths, filling them first if
 * needed, and cache their own result too.
 */
package com.bravoria.test.ft.util;

import com.bravoria.test.ft.services.CorePluginLog;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URL;
import java.util.Collections;
import java.util.Vector;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;


/**
 * Utility class for obtaining information about the 
 * running eclipse or plugin.
 */
public class PluginUtilities {
    //some plugins integrated with rft
    public static final String ECLIPSE_ENABLER_PLUGIN  = "com.bravoria.test.ft.enabler.wsw";
		public static final String ECLIPSE_GEF_ENABLER_PLUGIN  = "com.bravoria.test.ft.gef";
    public static final String RFT_DOC_PLUGIN  = "com.ibm.rational.test.ft.doc";
	public static final String RFT_API_DOC_PLUGIN = "com.bravoria.test.ft.api.help";

    /**
     * Obtains a plugin class loader for the plugin and class hosted
     * by the specific plugin - the one where the class was found.
     * <P>
     * This method will always return null when eclipse platofm is not
     * present.
     *
     * @param pluginId   The plugin id for which we want the class loader.
     * @param className  The closs name of a class that is loaded by the
     *     plugin class loader.  This is different from the plugin name.
     * @return  The plugin class loader.  Null is returned if the
     *          package [class] is not found.
     */
    public static ClassLoader getPluginClassLoader(String pluginId,
                                                   String className) {
        // cl stays null on every failure path: no bundle, no class, or any Throwable such as the
        // platform being absent.
        ClassLoader cl = null;
        try {
            Bundle bundle = Platform.getBundle(pluginId);
            if (bundle == null){
                return cl;
            }

            // Bundle.loadClass reports a missing class by throwing, which the catch turns into a
            // null result.
            Class c = bundle.loadClass(className);
            if (c == null){
                return cl;
            }

            return c.getClassLoader();

        }
        catch (Throwable e) {
        }
        return cl;
    }

    /**
     * Note that with the new code architectures, plugin
     * location is not necessarily present within ws
     * feedback.
     */
    public static String getPluginLocation(String pluginId){
        // Passing true means a bundle deployed as a directory yields null; only jar-backed bundles
        // give a path.
        return getPluginLocation(pluginId, true);
    }

    /**
     * NB: with the new code architectures, plugin
     * location is not necessarily present within ws
     * feedback, during launches from within ws.
     */
    public static String getPluginLocation(String pluginId, boolean onlyJars){
        Bundle bundle = Platform.getBundle(pluginId);
        if (bundle == null){
            CorePluginLog.logWarning(CorePluginLog.BUNDLE_NOT_FOUND, pluginId);
            return null;
        }
        return getPluginLocation(bundle, onlyJars);
    }

    public static String getPluginLocation(Bundle bundle, boolean onlyJars){
        try{
            // Resolving the bundle root gives a jar or file URL; for a jar root, getPath returns
            // text such as "file:/x/a.jar!/", which the next step trims to "file:/x/a.jar".
            URL root = FileLocator.find(bundle, new Path("/"), null);
            URL resolved = FileLocator.resolve(root);
            String path = resolved.getPath();
            if(path.endsWith("!/")){
                path = path.substring(0, path.length()-2);
            }else{
                // Only the directory case is checked for existence here; the jar case is checked
                // after the "file:" prefix is removed.
                File f = new File(path);
                if(!f.exists()) {
					
					CorePluginLog.logError(CorePluginLog.UNEXPECTED_PLUGIN_PATH, path);
                    return null;
                }
                if(onlyJars && f.isDirectory()){
                    return null;
                }
            }

            // Continuing the example, "file:/x/a.jar" becomes "/x/a.jar"; a path shorter than five
            // characters throws here and ends in the catch, giving null.
            if (path.substring(0, 5).equalsIgnoreCase("file:")) {
                path = path.substring(5);
            }

            //Determine if file exist
            File f = new File(path);
            if(!f.exists()) {
				CorePluginLog.logError(CorePluginLog.PLUGIN_JAR_NOT_FOUND, path);
                return null;
            }

            return path;

        } catch (Throwable e){
			// Any failure during lookup or resolution is logged and reported as null.
			CorePluginLog.logError(CorePluginLog.CANT_GET_PLUGIN_PATH, e);
            return null;
        }
    }

    /**
     * Obtains location of plugin based on bundle.
     * It is not meant for direct usage.
     */
    public static String internalgetPluginOutputLocation(Bundle bundle){
        // Passing false accepts directory bundles; for example "/p/plugin" becomes "/p/plugin/bin"
        // when the separator is '/'.
        String location = getPluginLocation(bundle, false);
        if (location == null)
            return null;
        StringBuffer sb = new StringBuffer(location);
        sb.append(File.separatorChar);
        sb.append("bin");
        return sb.toString();
    }


    /**
     * Gets api doc location.
     */
    public static String getApiDocJar(){
        return getPluginLocation(RFT_API_DOC_PLUGIN);
    }

    /**
     * Gets doc location.
     */
    public static String getDocJar(){
        return getPluginLocation(RFT_DOC_PLUGIN);
    }
	
	private static String pluginEnablerLocation = null;
	
	public  static String getEnablerPluginDir(){

		// A cached path is reused only while it still exists on disk; otherwise the folder is
		// scanned again.
		if ( (pluginEnablerLocation != null) && (new File(pluginEnablerLocation)).exists() ) 
			return pluginEnablerLocation;
	
		String ins_dir = JavaSystemUtilities.getInstallDir();
		File install_directory = new File(ins_dir);
		// If the install directory has no parent, no scan happens and the current field value is
		// returned.
		String parentDirectory = install_directory.getParent();
		
		if (parentDirectory != null) 
		{
			StringBuffer dir = new StringBuffer(parentDirectory);
			dir.append(File.separatorChar);
			dir.append("EclipseEnabler");
			dir.append(File.separatorChar);
			dir.append("plugins");
			dir.append(File.separatorChar);
			
			String enablerPluginFile = null;
				
			// The filter adds each matching name to v; the array listFiles returns is not used.
			final Vector v = new Vector();
			File enablerPluginDirectory = new File(dir.toString());
			// the filter collects the matching names into v
			enablerPluginDirectory.listFiles(
				new FilenameFilter () {
					public boolean accept(File dir,String name) {
						// The name is lowercased but the prefix is not, so the prefix constant
						// must be lowercase to match.
						if ( name.toLowerCase().startsWith(PluginUtilities.ECLIPSE_ENABLER_PLUGIN) ){
							v.add(name);
							return true;
						}	
						return false;
					}
				}
			);
      
			try {
				// Names sort as plain strings, so "..._10.0" sorts before "..._9.0" and the last
				// element is "..._9.0"; with no match lastElement throws, the catch swallows it,
				// and enablerPluginFile stays null.
				Collections.sort(v);		
				enablerPluginFile = (String)v.lastElement();
			}
			catch (Exception e) 
			{
				
			}
		
			if ( enablerPluginFile != null ) 
			{
				dir.append(enablerPluginFile);
				pluginEnablerLocation = dir.toString();
			}
			else
			{
				// With no match the cache is cleared, so the next call scans again.
				CorePluginLog.logError(CorePluginLog.CANT_GET_PLUGIN_PATH, dir.toString());
				pluginEnablerLocation = null;
			}
		}
		return pluginEnablerLocation;
	}

	private static String gefpluginEnablerLocation = null;
	
	/**
	 * Same lookup as getEnablerPluginDir, but matching the GEF plugin prefix and using its own
	 * cache field.
	 */
	public  static String getGEFEnablerPluginPath(){

		if ( (gefpluginEnablerLocation != null) && (new File(gefpluginEnablerLocation)).exists() ) 
			return gefpluginEnablerLocation;
	
		String ins_dir = JavaSystemUtilities.getInstallDir();
		File install_directory = new File(ins_dir);
		String parentDirectory = install_directory.getParent();
		
		if (parentDirectory != null) 
		{
			StringBuffer dir = new StringBuffer(parentDirectory);
			dir.append(File.separatorChar);
			dir.append("EclipseEnabler");
			dir.append(File.separatorChar);
			dir.append("plugins");
			dir.append(File.separatorChar);
			
			String enablerPluginFile = null;
				
			final Vector v = new Vector();
			File enablerPluginDirectory = new File(dir.toString());
			// the filter collects the matching names into v
			enablerPluginDirectory.listFiles(
				new FilenameFilter () {
					public boolean accept(File dir,String name) {
						if ( name.toLowerCase().startsWith(PluginUtilities.ECLIPSE_GEF_ENABLER_PLUGIN) ){
							v.add(name);
							return true;
						}	
						return false;
					}
				}
			);
      
			try {
				Collections.sort(v);		
				enablerPluginFile = (String)v.lastElement();
			}
			catch (Exception e) 
			{
				
			}
		
			if ( enablerPluginFile != null ) 
			{
				dir.append(enablerPluginFile);
				gefpluginEnablerLocation = dir.toString();
			}
			else
			{
				CorePluginLog.logError(CorePluginLog.CANT_GET_PLUGIN_PATH, dir.toString());
				gefpluginEnablerLocation = null;
			}
		}
		return gefpluginEnablerLocation;
	}
	
	private static String enablerQualifier = null;
	
	public static String getEnablerQualifier(){
	
		// Once set, even to the empty string, the qualifier is never recomputed.
		if ( enablerQualifier != null ) return enablerQualifier;
	
		String enablerDirectory = null;
		// The call fills pluginEnablerLocation as a side effect; its return value is discarded
		// because the field is read next.
		if (pluginEnablerLocation== null)
			enablerDirectory = getEnablerPluginDir();
		
		enablerDirectory = pluginEnablerLocation;
		if ( enablerDirectory != null ) {
			// The qualifier is the text after the path's last dot; for example "...wsw_8.0.0.abcd"
			// gives "abcd", while "...wsw_8.0.0" gives "0".
			int index = enablerDirectory.lastIndexOf(".");
			if (index > 0){

				enablerQualifier = enablerDirectory.substring(index+1,enablerDirectory.length());	
			}
		}
		// Values under four characters become "", so "abcd" yields ".abcd" and "0" yields "".
		enablerQualifier = enablerQualifier !=null && enablerQualifier.length() >= 4 ?  "." + enablerQualifier : "";
		return enablerQualifier;
	}

	private static String gefEnablerQualifier = null;
	
	public static String getGEFEnablerQualifier(){
	
		if ( gefEnablerQualifier != null ) return gefEnablerQualifier;
	
		String enablerDirectory = null;
		if (gefpluginEnablerLocation== null)
			enablerDirectory = getGEFEnablerPluginPath();
		
		enablerDirectory = gefpluginEnablerLocation;
		if ( enablerDirectory != null ) {
			// The last dotted segment, such as a ".jar" extension, is dropped before the qualifier
			// is taken; "..._8.0.0.abcd.jar" gives "abcd".
			String pluginName = enablerDirectory;
			int index = pluginName.lastIndexOf(".");
			pluginName = enablerDirectory.substring(0, index);
			index = pluginName.lastIndexOf(".");
			if (index > 0){

				gefEnablerQualifier = pluginName.substring(index+1,pluginName.length());
			}
		}
		gefEnablerQualifier = gefEnablerQualifier !=null && gefEnablerQualifier.length() >= 4 ?  "." + gefEnablerQualifier : "";
		return gefEnablerQualifier;
	}
	
	
	private static String enablerFeatureLocation = null;
	
	public  static String getEnablerFeatureDir(){
	
		// The same caching rule as the plugin lookups: reuse the path while it exists.
		if ( (enablerFeatureLocation != null) && (new File(enablerFeatureLocation)).exists() ) 
			return enablerFeatureLocation;
	
		enablerFeatureLocation = getFeatureDir(PluginUtilities.ECLIPSE_ENABLER_PLUGIN);
		return enablerFeatureLocation;
	}

	private static String gefenablerFeatureLocation = null;
	
	public  static String getgefEnablerFeatureDir(){
	
		if ( (gefenablerFeatureLocation != null) && (new File(gefenablerFeatureLocation)).exists() ) 
			return gefenablerFeatureLocation;
	
		gefenablerFeatureLocation = getFeatureDir(PluginUtilities.ECLIPSE_GEF_ENABLER_PLUGIN);
		return gefenablerFeatureLocation;
	}
	

	
	/**
	 * Unlike the plugin lookups, when no feature matches, this logs and returns the features
	 * folder path itself; null is returned only when the install directory has no parent.
	 */
	private static String getFeatureDir(final String featureName)
	{
		String ins_dir = JavaSystemUtilities.getInstallDir();
		String featuredir = null;	
		File installationDirectory = new File(ins_dir);
		String parentDirectory = installationDirectory.getParent();
		
		if (parentDirectory != null) 
		{
			StringBuffer dir = new StringBuffer(parentDirectory);
			dir.append(File.separatorChar);
			dir.append("EclipseEnabler");
			dir.append(File.separatorChar);
			dir.append("features");
			dir.append(File.separatorChar);
			
			String enablerFeatureDir = null;
				
			final Vector v = new Vector();
			File enablerFeatureDirectory = new File(dir.toString());
			// the filter collects the matching names into v
			enablerFeatureDirectory.listFiles(
				new FilenameFilter () {
					public boolean accept(File dir,String name) {
						// featureName is compared with the lowercased entry name, so it only
						// matches if it is lowercase itself.
						if ( name.toLowerCase().startsWith(featureName) ){
							v.add(name);
							return true;
						}	
						return false;
					}
				}
			);
      
			try {
				Collections.sort(v);
				// Checking the size first keeps lastElement from throwing on an empty list.
				if ( v.size() > 0 && v.lastElement() != null )
					enablerFeatureDir = (String)v.lastElement();
			}
			catch (Exception e) 
			{	
				System.err.println("Error getting feature directory ");
				e.printStackTrace();
			}
		

			if ( enablerFeatureDir != null )
			{
				dir.append(enablerFeatureDir);
				
			}
			else
			{
				CorePluginLog.logError(CorePluginLog.CANT_GET_PLUGIN_PATH, dir.toString());
			}
			featuredir = dir.toString();
		}

		return featuredir;
	}

	public static String getEnablerInstallDir()
	{
	return PluginUtilities.getEnablerPluginDir();
	}


}
