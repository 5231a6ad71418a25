package com.bravoria.test.ft.enabler;

import com.ibm.rational.test.ft.tools.interfaces.FtTools;
import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.config.ApplicationValue;
import com.bravoria.test.ft.services.FtInstallOptions;
import com.bravoria.test.ft.sys.OperatingSystem;
import com.bravoria.test.ft.ui.jfc.MessageDialog;
import com.bravoria.test.ft.util.FileManager;
import com.bravoria.test.ft.util.JavaSystemUtilities;
import com.bravoria.test.ft.util.Message;
import com.bravoria.test.ft.util.PluginUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;

/**
This class represents an Eclipse IDE (sometimes called a Shell).
It can control the directory structure of
the Shell so that Agents start up correctly.
*/
public class EclipseShell {
	private String name;
	private String path;
	private String expanded_path;
	public  static String relative_path = null;
	private File dir;
	private static final String ENABLER_PLUGIN_BASE_NAME = "com.bravoria.test.ft.enabler" + ".wsw";
	/**
	 * Static initializers run in textual order, so the version fields must stay above the names
	 * built from them.
	 */
	private static final String ECLIPSE_ENABLER_PLUGIN_VERSION = getEclipseEnablerPluginVersion();
	private static final String ENABLER_PLUGIN_NAME = ENABLER_PLUGIN_BASE_NAME + "_" + ECLIPSE_ENABLER_PLUGIN_VERSION + PluginUtilities.getEnablerQualifier();
	
	private static final String ENABLER_GEF_PLUGIN_BASE_NAME = "com.bravoria.test.ft.gef";
	private static final String ECLIPSE_GEF_ENABLER_PLUGIN_VERSION = getGEFEclipseEnablerPluginVersion();
	private static final String ENABLER_GEF_PLUGIN_NAME = ENABLER_GEF_PLUGIN_BASE_NAME + "_" + ECLIPSE_GEF_ENABLER_PLUGIN_VERSION + PluginUtilities.getGEFEnablerQualifier() + ".jar" ;	

	private static final String ENABLER_FEATURE_BASE_NAME = "com.bravoria.test.ft.enabler" + ".wsw";
	private static final String ENABLER_FEATURE_NAME = ENABLER_FEATURE_BASE_NAME + "_" + ECLIPSE_ENABLER_PLUGIN_VERSION + PluginUtilities.getEnablerQualifier();
	
	private static final String ENABLER_GEF_FEATURE_BASE_NAME = "com.bravoria.test.ft.gef";
	private static final String ENABLER_GEF_FEATURE_NAME = ENABLER_GEF_FEATURE_BASE_NAME + "_" + ECLIPSE_GEF_ENABLER_PLUGIN_VERSION + PluginUtilities.getGEFEnablerQualifier();
	private boolean isEnabled = false;
	private boolean isEnabledKnown = false;
	private boolean isGEFEnabled = false;
	private boolean isGEFEnabledKnown = false;
	private static String bootlib;
	private static String remove_on_reboot = "remove_on_reboot.tmp";
	static {
		if (OperatingSystem.isWindows()){
			bootlib = "rtxivboot.dll";
		} 
		else{
			bootlib = "libftboot.so";
		}
	}

	public String getgefEnablerPlugin()
	{
	   return ENABLER_GEF_PLUGIN_NAME;	
	}

public EclipseShell() {
	name = null;
	path = null;
	expanded_path = null;
	dir = null;
}

public EclipseShell (String name) {
	if (isValidName(name)) {
		this.name = name;
	}
	path = null;
	expanded_path = null;	
	dir = null;
}
/**
 * name _must_ be set, if possible, before calling this method.
 * <p>
 * Call getName() to find out what value is set.
 */
public String getName() {
	return name;
}

public String getName(EclipseShellList eslist) {

	// Guess a name if there isn't one.
    if (name == null) {
	    if (dir != null && dir.exists())  {

	    	String dirname = dir.getName();
	    	if (dirname != null) {
	    		// Do something a little bit smart.
	    		// The canonical directory is "shell/eclipse"
	    		// In this case, we'll use the name of the parent directory.
	    		if (dirname.equals("eclipse")) {
	    			File parentDir = dir.getParentFile();
	    			String parentDirName = parentDir.getName();
	    			if (parentDirName.length() == 0) {
	    				// probably a drive
	    				name = parentDir.getPath();
	    			}
	    			else {
	    				name = parentDirName;
	    			}
	    		}
	    		else {
	    			name = dirname;
	    		}
	    	}
	    	
	    } 
    }
    
	// Can't go any further
	if (name == null) return null;

	// If necessary, make a unique name
	{
	    boolean unique = false;
	    String candidate = name;
	    // Appends "_1", "_2" and so on to the base name until no other shell in the list has the
	    // candidate. For example, if "sdk" and "sdk_1" are taken, the result is "sdk_2". Every
	    // other shell in the list must already have a non-null name, since its getName() result is
	    // compared directly.
	    for (int k = 0; unique == false ; k++) {
	    	boolean candidateUnique = true;
	    	int len = eslist.length();
	    	for (int i = 0; i < len; i++) {
	    		EclipseShell es = (EclipseShell) eslist.getEclipseShells().elementAt(i);
	    		// Skip self, as you don't want to compare against yourself!
	    		if (es != this) {
	    			if (es.getName().equals(candidate)) {
	    				candidateUnique = false;
	    				break;		
	    			}
	    		}  
	    	}

	    	if (candidateUnique) {
	    		unique = true;
	    		name = candidate;
	    		break;	
	    	}

	    	// No luck. Change the candidate and go again...
	    	candidate = name + "_" + (k + 1);
	    }
	}
   	
	return name;
}
/**
 * @param name java.lang.String
 */
public void setName(String name) {
	this.name = name;
}

public void setName(EclipseShellList eslist) {
	name = getName(eslist);
}
/**
 * Get the path, as configured by the user (probably in the gui).
 *
 * @return String.
 */
public String getPath() {
	return path;
}
/**
 * Return the expanded path.
 *
 * @return String.
 */
public String getExpandedPath() {
	return expanded_path;
}
/**
 * Set the path. The supplied path is expanded (translates any dollar variables).
 */
public void setPath(String path) {
	this.path = path;
	// dir always follows the expanded path, not the raw configured one.
	expanded_path = ApplicationValue.translate(path);
	dir = new File(expanded_path);
}

public File getDir() {
	return dir;
}
/**
 * Set the File object, and deduce the path from the File.
 */
public void setDir(File dir) {
	path = dir.getPath();
	// A File path has no variables to translate, so the raw and expanded paths are the same.
	expanded_path = path;
	this.dir = dir;
}

 private static String getEclipseEnablerPluginVersion() {
	// The install option takes precedence over the core jar version.
	String result = FtInstallOptions.getOption( "rational.test.ft.enabler.plugin.version" );		
	if (result == null) {
		// Fall back to the version in the core jar's manifest.
		return JavaSystemUtilities.getCoreJarVersion(null);
	}
	return result;	
}

 private static String getGEFEclipseEnablerPluginVersion() {
		String result = FtInstallOptions.getOption( "rational.test.ft.gefenabler.plugin.version" );		
		if (result == null) {
			// Fall back to the version in the core jar's manifest.
			return JavaSystemUtilities.getCoreJarVersion(null);
		}
		return result;	
	}

/**
 * @return boolean 
 * @param other java.lang.Object
 */
public boolean equals(Object other) {
	// Shells are equal when their expanded paths match. expanded_path must be non-null on this
	// object, or a NullPointerException is thrown.
	if (!(other instanceof EclipseShell)) return false;
	// the paths (after expansion) must be identical.
	return expanded_path.equals(((EclipseShell)other).expanded_path);
}

/**
 * Only non-null fields are copied. The name is never copied.
 */
public void setValue(EclipseShell es) {
	if (es.getPath() != null)         path = es.path;
	if (es.getExpandedPath() != null) expanded_path = es.expanded_path;
	if (es.getDir() != null)          dir = es.dir;
}

/**
 * Static method. Returns true if the passed file object is a valid dir and
 * if it looks (somewhat) like an Eclipse installation.
 */
public static boolean looksLikeEclipseShell(File dir) {
	if (dir != null && dir.exists() && dir.isDirectory()) {
			// We expect to find a plugins directory
			File f = new File(dir, "plugins");
			if (f.exists() && f.isDirectory()) {
				// We're quite happy, the dir looks like an Eclipse Shell
				return true;
			}
	}
	return false;
}

class EclipseEnableException extends RationalTestException {

	private static final long serialVersionUID = 0L;
	public String message;
	
	public EclipseEnableException(){;}

	public EclipseEnableException(String s) {
		super(s);
		message = s;
	}

	}

/**
 * Copies the enabler plugin and feature files into the shell's plugins and features directories.
 * GEF files are added when the GEF flag is set.
 */
public void enable()
{
	//cleaning up previously enabled shell
	disableAllButCurrent(true);
	boolean silent = false;
	if(isEnabled())
	{
		// When the main enabler is already present, only GEF can still need work. Without the GEF
		// flag there is nothing more to do.
		if (!FtTools.INSTANCE.getEnabler().getgefFlag()) 
			return;
	
		if(isgefEnabled())
			return;
		else
			enablegef();
	}
	if(dir != null)
	{
	File plugins_dir = new File(dir,"plugins");
	File features_dir = new File(dir,"features");
	// Both directories must already exist. A directory without them is left unchanged apart from
	// the log entry.
	if(plugins_dir.exists() && plugins_dir.isDirectory() && features_dir.exists() && features_dir.isDirectory())
	{
	 File enabler_plugin_dir = new File(plugins_dir,ENABLER_PLUGIN_NAME);
	 File enabler_feature_dir = new File(features_dir, ENABLER_FEATURE_NAME);
	 if(!enabler_plugin_dir.exists())
		enabler_plugin_dir.mkdir(); //create the plugin
	 if(!enabler_feature_dir.exists())
		enabler_feature_dir.mkdir();
	 if(checkForWritePermission(enabler_plugin_dir, silent) && checkForWritePermission(enabler_feature_dir, silent))
	 {
		// This marker exists while an earlier disable is waiting for a reboot. Enabling is refused
		// until then, because the files copied now could be deleted at the reboot.
		File marker_file = new File(enabler_plugin_dir, remove_on_reboot);
		if (marker_file.exists()) {
			// A previous removal is still pending a reboot; tell the user.
			String[] messageArr = new String[1];
			messageArr[0] = Message.fmt("enabler.reboot_needed",  "Eclipse Platform", getName());
			MessageDialog.show(
					FtTools.INSTANCE.getEnabler().getEnablerStaticInstance(), 
					messageArr,
					Message.fmt ("enabler.generictitle"),
					MessageDialog.OK,
					MessageDialog.ERROR,
					null, false);
			return;
		}
		if(enabler_plugin_dir.exists() && enabler_plugin_dir.isDirectory())
		{
		 File orig_plugin_dir = new File(PluginUtilities.getEnablerPluginDir());
		 // Outside Windows, if the plugin directory is missing, files are taken from the install
		 // directory instead.
		 if (!OperatingSystem.isWindows() &&(!orig_plugin_dir.exists()))
		 {
			 orig_plugin_dir = new File(FtInstallOptions.getInstallDir());
		 }
		 if(orig_plugin_dir.exists())
		 {
		  copyFile(orig_plugin_dir, enabler_plugin_dir, "rational_ft_bootstrap.jar");
		  copyFile(orig_plugin_dir, enabler_plugin_dir, "plugin.xml");
		 } 
		 else
			 System.err.println("No plugin Directory present in the Functional Tester directory, Check the installation");	 
		}
		if(enabler_feature_dir.exists() && enabler_feature_dir.isDirectory())
		{
		 File orig_feature_dir = new File(PluginUtilities.getEnablerFeatureDir());
		 if(!OperatingSystem.isWindows() && (!orig_feature_dir.exists()))
		 {
			 orig_feature_dir = new File(FtInstallOptions.getInstallDir());
		 }
		 if(orig_feature_dir.exists())
		 {
		  copyFile(orig_feature_dir, enabler_feature_dir, "ivory_120.gif");
          copyFile(orig_feature_dir, enabler_feature_dir, "feature.xml");
		  copyFile(orig_feature_dir, enabler_feature_dir, "license.html");
		  copyFile(orig_feature_dir, enabler_feature_dir, "feature.properties");
		 }
		 else
			 System.err.println("No feature Directory present in the Functional Tester directory, Check the installation");	 
		}	 
	 }
	}	
	}
	if (FtTools.INSTANCE.getEnabler().getgefFlag()) 
		enablegef();
	EnablerSupport.writeLog(Message.fmt("enabler.success1", path));
	// The cached flag must be cleared first. Otherwise isEnabled() returns the stale value instead
	// of checking the copied files on disk.
	isEnabledKnown = false;
	isEnabled = isEnabled();
	isEnabledKnown = true;
}

 /**
  * The GEF plugin jar goes straight into plugins, while its feature gets its own directory under
  * features.
  */
 void enablegef()
{

	if(dir != null)
	{
		File plugins_dir = new File(dir,"plugins");
		File features_dir = new File(dir,"features");
	
		 File gefenabler_feature_dir = null;
		 if(features_dir.exists() && features_dir.isDirectory())
		 {
		 gefenabler_feature_dir = new File(features_dir,ENABLER_GEF_FEATURE_NAME);
		if(!gefenabler_feature_dir.exists())
			gefenabler_feature_dir.mkdir(); //create the feature
		 }
		if(plugins_dir.exists() && plugins_dir.isDirectory())
		{		
	 String fulldir = PluginUtilities.getGEFEnablerPluginPath();
	 // Strips the jar file name to get its directory. The path must contain a separator; with
	 // none, index is -1 and substring throws.
	 int index = fulldir.lastIndexOf(File.separatorChar);
	 fulldir = fulldir.substring(0,index);
		 File orig_plugin_dir = new File(fulldir);
		 if (!OperatingSystem.isWindows() &&(!orig_plugin_dir.exists()))	{
			 orig_plugin_dir = new File(FtInstallOptions.getInstallDir());
		 }
		 if(orig_plugin_dir.exists()) {
		  copyFile(orig_plugin_dir, plugins_dir, ENABLER_GEF_PLUGIN_NAME);
		 } 
		 else
			 System.err.println("No plugin Directory present in the Functional Tester directory, Check the installation");	 
		}
		// gefenabler_feature_dir stays null when there is no features directory, so the feature
		// copy is skipped.
		if(gefenabler_feature_dir != null && gefenabler_feature_dir.exists() && gefenabler_feature_dir.isDirectory())
		{
	
		 File orig_feature_dir = new File(PluginUtilities.getgefEnablerFeatureDir());
		 if(!OperatingSystem.isWindows() && (!orig_feature_dir.exists())) {
			 orig_feature_dir = new File(FtInstallOptions.getInstallDir());
		 }
		 if(orig_feature_dir.exists()) {
		  copyFile(orig_feature_dir, gefenabler_feature_dir, "ivory_120.gif");
          copyFile(orig_feature_dir, gefenabler_feature_dir, "feature.xml");
		  copyFile(orig_feature_dir, gefenabler_feature_dir, "license.html");
		  copyFile(orig_feature_dir, gefenabler_feature_dir, "feature.properties");
		 }
		 else
			 System.err.println("No feature Directory present in the Functional Tester directory, Check the installation");	 
		}	 
	}
	EnablerSupport.writeLog(Message.fmt("enabler.success1", path));
	// The cache is cleared so the new state is read from disk.
	isGEFEnabledKnown = false;
	isGEFEnabled = isgefEnabled();
	isGEFEnabledKnown = true;
}
public void disable()
{
	// Clean up old enabled Versions.
	disableAllButCurrent(false);
	
	// The current version is removed only when it is enabled. The GEF jar and feature are removed
	// together with it.
	if (!isEnabled()) return;
	// Remove enabler files from plugins directory.
	disable(ENABLER_PLUGIN_NAME,false,true);
	disable(ENABLER_FEATURE_NAME,false,false);
	disable(ENABLER_GEF_PLUGIN_NAME,false,true);
	disable(ENABLER_GEF_FEATURE_NAME,false,false);
	isGEFEnabledKnown = false;
	isGEFEnabled = isgefEnabled();
	isGEFEnabledKnown = true;
    isEnabledKnown = false;
	isEnabled = isEnabled();
	isEnabledKnown = true;
}

/**
 * 
 *  1. Locates any old version of the enabler which might be enabled
 *     and disables them.
 *
 */
private void disableAllButCurrent (boolean silent) {
	
	File pluginsDir = new File(dir,"plugins");
	File featureDir = new File(dir,"features");
	// Files for the current version end in "_" + version + qualifier, such as "_8.0" followed by
	// the qualifier. Any entry with the enabler base name and another ending is treated as a
	// leftover from an older version.
	final String VERSION = '_' + ECLIPSE_ENABLER_PLUGIN_VERSION + PluginUtilities.getEnablerQualifier();
	// GEF plugins are single jar files, so their current-version suffix also ends in ".jar"; the
	// GEF feature is a directory, whose name ends in the version and qualifier alone.
	final String GEFVERSION = '_' + ECLIPSE_GEF_ENABLER_PLUGIN_VERSION + PluginUtilities.getGEFEnablerQualifier();
	FilenameFilter filter = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			if (name.startsWith(ENABLER_PLUGIN_BASE_NAME) && !name.toLowerCase().endsWith(VERSION)) {
				return true;
			} else {
				return false;
			}
		}
	};

	FilenameFilter featureFilter = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			if (name.startsWith(ENABLER_FEATURE_BASE_NAME) && !name.toLowerCase().endsWith(VERSION)) {
				return true;
			} else {
				return false;
			}
		}
	};

	FilenameFilter geffilter = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			if (name.startsWith(ENABLER_GEF_PLUGIN_BASE_NAME) && !name.toLowerCase().endsWith(GEFVERSION + ".jar")) {
				return true;
			} else {
				return false;
			}
		}
	};

	FilenameFilter geffeaturefilter = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			if (name.startsWith(ENABLER_GEF_FEATURE_BASE_NAME) && !name.toLowerCase().endsWith(GEFVERSION)) {
				return true;
			} else {
				return false;
			}
		}
	};
	File[] pluginVestigial = pluginsDir.listFiles(filter);
	File[] featureVestigial = featureDir.listFiles(featureFilter);
	File[] gefpluginVestigial = pluginsDir.listFiles(geffilter);
	File[] geffeatureVestigial = featureDir.listFiles(geffeaturefilter);
	// listFiles returns null when the directory is missing or unreadable, so a null result counts
	// as zero entries.
	int count = pluginVestigial != null ? pluginVestigial.length : 0;
	for (int i=0;i<count;i++) {
		disable(pluginVestigial[i].getName(),silent,true); // true=isplugin
	}

	count = gefpluginVestigial != null ? gefpluginVestigial.length : 0;
	for (int i=0;i<count;i++) {
		disable(gefpluginVestigial[i].getName(),silent,true); // true=isplugin
	}

	count = featureVestigial != null ? featureVestigial.length : 0;
	for (int i=0;i<count;i++) {
		disable(featureVestigial[i].getName(),silent,false); // false=isfeature
	}
	
	count = geffeatureVestigial != null ? geffeatureVestigial.length : 0;
	for (int i=0;i<count;i++) {
		disable(geffeatureVestigial[i].getName(),silent,false); // false=isfeature
	}
} 


/**
 * Removes one plugin or feature entry by name. If a removal must wait for a reboot, a marker file
 * is left and the user is told, unless silent is set.
 */
private void disable(String enablerName, boolean silent, boolean isPlugin)
{
	boolean removeOnReboot = false;

	if(dir!= null)
	{
	File pluginOrFeature_dir = null;
	File enabler_dir = null;
	if(isPlugin)
	{
		pluginOrFeature_dir = new File(dir,"plugins");
	} else {
		pluginOrFeature_dir = new File(dir,"features");
	}
	if(pluginOrFeature_dir.exists() && pluginOrFeature_dir.isDirectory())
	{
	 enabler_dir = new File(pluginOrFeature_dir,enablerName);
	 if(enabler_dir.exists()) {

		if (enabler_dir.isDirectory() && checkForWritePermission(enabler_dir,silent))
		{
			String[] pluginFiles = {bootlib, "plugin.xml", "rational_ft_bootstrap.jar"};
		  	String[] featureFiles = {"feature.xml", "ivory_120.gif", "license.html", "feature.properties"};

			// The third argument true also deletes the enabler directory itself once its files are
			// gone.
			removeOnReboot = removeFiles(enabler_dir, isPlugin ? pluginFiles : featureFiles, true);// third param is true as we have to delete the directory
		}//FOLDER
		else if(enabler_dir.isFile() && checkForWritePermission(enabler_dir.getParentFile(), silent) && enabler_dir.getName().startsWith(ENABLER_GEF_PLUGIN_BASE_NAME))
		{
			//PLUGIN
			removeFiles(pluginOrFeature_dir, new String[] { enabler_dir.getName() }, false); //third param is false as its not needed to delete directory
		}
	 }
	}
	if(removeOnReboot) {
  			// The marker is itself scheduled for deletion on reboot, so enable() keeps reporting
  			// the pending reboot only until the machine restarts.
  			File marker = new File(enabler_dir, remove_on_reboot);
		  	try {
		  		if (marker.createNewFile()) {
			  		OperatingSystem.deleteFileOnReboot(marker.getPath());
		  		}
		  	} catch (Exception e) {;}
			if (!silent) {
				String[] messageArr = new String[1];
				messageArr[0] = Message.fmt("enabler.removeonreboot");
				MessageDialog.show(
						FtTools.INSTANCE.getEnabler().getEnablerStaticInstance(), 
						messageArr,
						Message.fmt ("enabler.generictitle"),
						MessageDialog.OK,
						MessageDialog.WARNING,
						null, false);
			}
	}	
	}
	EnablerSupport.writeLog(Message.fmt("enabler.success2", path));
		
}

private boolean checkForWritePermission(File enablerDir, boolean silent)
{
	try 
	{
	  // Write access is tested by actually creating a file. Any exception, not just a permission
	  // error, counts as not writable.
	  File tmp = File.createTempFile("tmp", null, enablerDir);
	  tmp.delete(); // Dont leave a tmp file around.
	} 
	catch(Exception e) {
		if (!silent) {
			String[] messageArr = new String[1];
			messageArr[0] = Message.fmt("enabler.no_modify_privilege", enablerDir);
			MessageDialog.show(
					FtTools.INSTANCE.getEnabler().getEnablerStaticInstance(), 
					messageArr,
					Message.fmt ("enabler.generictitle"),
					MessageDialog.OK,
					MessageDialog.WARNING,
					null, false);
		}
		return false;
	}
	return true;
}

/**
 * Returns true only if at least one deletion had to be deferred to a reboot.
 */
private boolean removeFiles(File dir, String[] fileNames, boolean deleteDir)
{
	boolean removeOnReboot = false;
	if(!dir.exists())
		return removeOnReboot; 

	for(int i=0; i<fileNames.length; i++)
	{
		File fileToDelete = new File(dir,fileNames[i]);
		fileToDelete.delete();
	if(fileToDelete.exists()) {
				// file wasn't deleted. Try again, later.
				if(OperatingSystem.isWindows() && OperatingSystem.deleteFileOnReboot(fileToDelete.getPath())) {
					removeOnReboot = true; //registered, so the flag its true
				} 
				else {
					fileToDelete.deleteOnExit();	//Exit the file so that when the shell becomes inactive the file is removed
				}
			}
	}
	if(deleteDir)
	{
		dir.delete();
		if(dir.exists())
		{
			if(OperatingSystem.isWindows() && OperatingSystem.deleteFileOnReboot(dir.getPath())) {
				removeOnReboot = true; //registered, so the flag its true
			} 
			else {
				dir.deleteOnExit();	//Exit the file so that when the shell becomes inactive the file is removed
			}
		}
	}
	return removeOnReboot;
}

public boolean isEnabled()
{
	// The result is cached. Any code that adds or removes enabler files must clear isEnabledKnown
	// before asking again.
	if (isEnabledKnown) {
		return isEnabled;
	}
	isEnabled = false;
	if(dir != null)
	{
	File plugins_dir = new File(dir,"plugins");
	if(plugins_dir.exists() && plugins_dir.isDirectory())
	{
	 File enabler_dir = new File(plugins_dir,ENABLER_PLUGIN_NAME);
	 if(enabler_dir.exists() && enabler_dir.isDirectory())
	 {
	 	File xml = new File(enabler_dir, "plugin.xml");
	 	File jar = new File(enabler_dir, "rational_ft_bootstrap.jar");
	 	// The shell counts as enabled only when both the descriptor and the bootstrap jar are
	 	// present.
	 	isEnabled = xml.exists() && jar.exists();
	 }
	}
	}
	return isEnabled;
}

public boolean isgefEnabled()
{
 if(isGEFEnabledKnown)
	return isGEFEnabled;
 isGEFEnabled = false;
 if(dir != null)
 {
	File plugins_dir = new File(dir,"plugins");
	if(plugins_dir.exists() && plugins_dir.isDirectory())
	{
	 File gefenabler_plugin = new File(plugins_dir,ENABLER_GEF_PLUGIN_NAME);
	 if (gefenabler_plugin.exists())
	 {
	 	isGEFEnabled = true;
	 }
	}
 }  
 return isGEFEnabled;	
}


/**
 * Copies the specified file, with name 'filename' from directory 'fromdir'
 * to directory 'todir'
 */
private void copyFile(File fromdir, File todir, String filename)
{
	File fromfile = new File(fromdir, filename);
	// A missing source file aborts the copy with an EnablerException before anything is written.
	if(!fromfile.exists() || fromfile.isDirectory())
		throw new EnablerException(Message.fmt("enabler.cantfindfile", filename));
	// The buffer is sized to the whole file, so the file is held in memory and must be under 2 GB.
	byte b[] = new byte[(int)fromfile.length()];
	try (FileInputStream fis = new FileInputStream(fromfile)) {
		fis.read(b);
	} catch(java.io.IOException e) {
		throw new EnablerException(Message.fmt("enabler.cantreadfile", filename));
	}
	
	File tofile = new File(todir, filename);
	try {
		tofile.createNewFile();
		try (FileOutputStream fos = new FileOutputStream(tofile)) {
			fos.write(b);
		}
	} catch(java.io.IOException e) {
		throw new EnablerException(Message.fmt("enabler.cantwritefile", tofile.getPath()));
	}
}

/**
 * Returns the Bootstrap Version of this Eclipse Shell if it
 * is enabled. If it is not enabled or some problem occurs it will return null.
 *
 */
public String getBootstrapVersion()
{
	String result = null;
	if(dir != null)
	{
		File plugins_dir = new File(dir,"plugins");
		if(plugins_dir.exists() && plugins_dir.isDirectory())
		{
		 File enabler_dir = new File(plugins_dir,ENABLER_PLUGIN_NAME);
		 if(enabler_dir.exists() && enabler_dir.isDirectory())
		 {
		 	File jarFile = new File(enabler_dir, "rational_ft_bootstrap.jar");
		 	if(jarFile.exists()) {
		 		result = FileManager.getManifestVersion(jarFile);
		 	}
		 }
		}
	}
	return result;
}


/**
 * Returns true if the Bootstrap Version of this Eclipse Shell is consistent
 * with the bootstrap version of the install directory. <br>
 * This compares the bootstrap version of the enabled shell with the bootstrap version
 * of the install directory.
 *
 */
public boolean verifyBootstrapIntegrity()
{
	boolean correctlyEnabled = true;
	
	if (isEnabled()) {
	  String enablerPluginInstallPath = PluginUtilities.getEnablerPluginDir();
	  if (enablerPluginInstallPath != null) {
	    File enablerPluginInstallDir = new File(enablerPluginInstallPath);
	    if (enablerPluginInstallDir.exists()==true && enablerPluginInstallDir.isDirectory()==true) {
	      File bootstrapJar = new File(enablerPluginInstallDir, "rational_ft_bootstrap.jar");
	      if (bootstrapJar.exists()==true) {
	        String enabledVersion = getBootstrapVersion();
	        String installedVersion = FileManager.getManifestVersion(bootstrapJar);
	        // if enabledVersion and installedVersion are null, this indicates an install
	        //  that went haywire.
	        correctlyEnabled = (enabledVersion!=null && enabledVersion.equals(installedVersion));
	      }
	    }
	  }
	}
	
	return correctlyEnabled;
}

public boolean verifyPluginIntegrity()
{
	boolean correctlyEnabled = true;
	if (dir != null) {
		File pluginsDir = new File(dir,"plugins");
		final String VERSION = '_' + ECLIPSE_ENABLER_PLUGIN_VERSION + PluginUtilities.getEnablerQualifier();
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (name.startsWith(ENABLER_PLUGIN_BASE_NAME) && ! name.endsWith(VERSION)) {
					return true;
				} else {
					return false;
				}
			}
		};
		File[] vestigial = pluginsDir.listFiles(filter);
		// A null listing, meaning no readable plugins directory, counts as correct.
		correctlyEnabled = (vestigial==null) || (vestigial.length==0);
	}
	return correctlyEnabled;
}
/**
 * Static method to verify a name before allowing it to set as the name of the
 * Eclipse Shell object. Throws an InvalidEclipseException if the name is no good.
 */
private static boolean isValidName (String name) {
	// An invalid name throws instead of returning false, so the true result is the only return
	// value.
	if (name == null || name.length() == 0) {
		throw new InvalidEclipseException(Message.fmt("eclipseshell.no_name"));
	}
	return true;
}

public String toString() {
	// Every description starts with "JVM", followed by only the fields that are set.
	StringBuffer buf = new StringBuffer ("JVM");
	if (name != null) buf.append(" name="+getName());
	if (path != null) buf.append(" path="+path);
	return buf.toString();
}
}
