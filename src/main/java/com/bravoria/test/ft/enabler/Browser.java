/*
 * Models one installed browser directory and installs or removes the test tool's enabler for it.
 * setPath or setDir gives a Browser its directory and inspects the files inside to pick a kind
 * (IE, Netscape/Mozilla or Firefox) and a launch command. enable() and disable() then check the
 * directory and the install directory, dispatch on kind, and call isEnabled() again to confirm the
 * result, reporting failures in a dialog or on the console. isEnabled() returns a cached answer
 * only after enable or disable sets isEnabledKnown. Nested helpers run commands on a waiting
 * daemon thread and edit chrome registration files, while static helpers recognise browser layouts
 * and build the default browser list from the OS.
 */
package com.bravoria.test.ft.enabler;

import com.ibm.rational.test.ft.tools.interfaces.FtTools;
import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.config.ApplicationValue;
import com.bravoria.test.ft.domain.DomainManager;
import com.bravoria.test.ft.services.FtInstallOptions;
import com.bravoria.test.ft.sys.DynamicEnabler;
import com.bravoria.test.ft.sys.HookInfo;
import com.bravoria.test.ft.sys.OSProcessInformation;
import com.bravoria.test.ft.sys.OperatingSystem;
import com.bravoria.test.ft.sys.graphical.Window;
import com.bravoria.test.ft.ui.jfc.MessageDialog;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.GlobalFtDebugLogging;
import com.bravoria.test.ft.util.Message;
import com.bravoria.test.ft.util.OptionManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Vector;

/**
*
* The Browser class embodies the function of installing and
* configuring browsers for DHTML domain verification.
* 
**/

public class Browser {
	
	/**
	 * Display name; stays null until set, after which getName(BrowserList) may derive it from the
	 * directory and add a suffix to make it unique.
	 */
	private String name;
	
	/**
	 * Debug logger for the enabler channel, shared by all instances.
	 */
	private static FtDebug debug = new FtDebug("enabler");
	
	// browser kinds.
	public static final String BROWSER_KIND_UNKNOWN = "Unknown";
	/**
	 * Kind values are compared with equals throughout; setKind and setValue never overwrite a kind
	 * with BROWSER_KIND_UNKNOWN.
	 */
	public static final String BROWSER_KIND_IE = "IE";
	public static final String BROWSER_KIND_NETSCAPE = "Netscape";
	public static final String BROWSER_KIND_FIREFOX = "Firefox";
	
	// Firefox versions.
	private static final String FIREFOX_VERSION_2 = "2.0";
	/**
	 * Version labels returned by getFFBrowserVersion; they choose the enabler package in
	 * enableFirefox and the detection rule in isEnabled.
	 */
	private static final String FIREFOX_VERSION_30 = "3.0";
	private static final String FIREFOX_VERSION_35 = "3.5";
	private static final String FIREFOX_VERSION_36 = "3.6";
	
	// default browser kind.
	String kind = BROWSER_KIND_UNKNOWN;
	
	// browser version and other version info
	public static final String BROWSER_VERSION_UNKNOWN = "Unknown";
	public static final String BROWSER_VERSION_OLD_ENABLER = "0";
	/**
	 * An rv: version that starts with this prefix, or equals one of the two values below, makes
	 * isEvilMozVersion return true.
	 */
	private static final String EVIL_MOZ_VERSION = "1.2";
	private static final String OLD_MOZ_VERSION_0 = "1.0.0";
	private static final String OLD_MOZ_VERSION_1 = "1.0.1";
	/**
	 * versionChecked makes isEvilMozVersion compute isEvil only once per instance.
	 */
	private boolean versionChecked = false;
	private boolean isEvil = false;
	
	// default browser path.
	private String path;
	
	// expanded browser path.
	private String expanded_path;
	
	// default directory.
	private File dir;
	
	// default command.
	private String command;
	
	// default enablement state.
	private boolean isEnabled = false;
	
	// default enablement state query flag.
	private boolean isEnabledKnown = false;

    // netscape browser version String, such as """Netscape6/6.0, Gecko/20001107" or "Netscape/7.0"
	private String nsVersionString = "";
	
	private final String enablerPage = "enabler/enableNetscape.html";
	private final String disablerPage = "enabler/disableNetscape.html";
	/**
	 * Location of the Firefox enabler package relative to the install directory, set by
	 * enableFirefox from the detected version and OS; the Windows values end with a space.
	 */
	private String ffEnblerXPI;
	/**
	 * The surrounding spaces let it be placed directly between the quoted command and the quoted
	 * package path.
	 */
	private final String ffEnblerOption = " -install-global-extension ";
    
    /**
     * Static, so every Browser shares it; each construction on a non-Windows OS with the option
     * present overwrites it, and enableNetscape and disableNetscape read it to decide whether to
     * run the standalone setup.
     */
    private static boolean Mozilla_enabled = false;
	/**
	 * Create a Browser without a name.
	 * 
	 *
	 */

	public Browser() {
	    // Starts with every location field null; enable reports browser.err1 until setPath or
	    // setDir supplies dir.
	    kind = BROWSER_KIND_UNKNOWN;
	    name = null;
	    path = null;
	    expanded_path = null;
	    dir = null;
	    command = null;
	    if (!OperatingSystem.isWindows()) {
	    // Boolean(String) gives true only for the text true in any letter case, so any other value
	    // turns standalone mode off.
	    String val = getOption("rational.test.ft.enabler.Browser.Enable_Mozilla_StandAlone");
		if(val != null) {
			Mozilla_enabled = new Boolean(val).booleanValue();
			}
	    }
	}
	
	/**
	 * Create a Browser with a name.
	 * 
	 *
	 */

	public Browser(String name) {
	    // isValidName throws InvalidBrowserException for a null or empty name, so after this check
	    // name is always assigned; the statements below run unconditionally.
	    if(isValidName(name))
		this.name = name;
		kind = BROWSER_KIND_UNKNOWN;
        path = null;
		expanded_path = null;
        dir = null;
    	command = null;
	    if (!OperatingSystem.isWindows()) {
	    String val = getOption("rational.test.ft.enabler.Browser.Enable_Mozilla_StandAlone");
		if(val != null) {
			Mozilla_enabled = new Boolean(val).booleanValue();
			}
		}
	}
	
	/**
	 * Read a possibly null option value.
	 * 
	 *
	 */

	private String getOption(String optionName) {
		// Returns null when the option is absent; otherwise surrounding whitespace is removed, so
		// a value like " true " still parses.
		String s = FtInstallOptions.getOption(optionName);
		if (s != null)
			s = s.trim();
		return s;
	}
	
	/**
	 * Sets values to the same values as the passed browser.
	 * 
	 *
	 */

	public void setValue(Browser b) {
	    // Copies only fields that carry information, so a partly filled browser can be merged over
	    // this one without erasing known values; name and enablement state are never copied.
	    if (!b.kind.equals(BROWSER_KIND_UNKNOWN))
		kind = b.kind;
	    if (b.path != null)
		path = b.path;
	    if(b.expanded_path != null)
		expanded_path = b.expanded_path;
	    if (b.dir != null)
		dir = b.dir;
	    if (b.command != null)
		command = b.command;
	}
	
	
	/**
 	 * Gets the name
 	 * 
 	 *
 	 */
	
	public String getName() {
	    return name;
	}
	
	/**
 	 * Gets the unique name
 	 * 
 	 *
 	 */
	
	public String getName(BrowserList browsers) {
	    // With no explicit name, the last segment of the directory path is used; a segment named
	    // Program becomes Netscape 4 only when the directory has the Netscape 4 file set and that
	    // support is turned on.
	    if (name == null && dir != null && dir.exists()) {
		name = dir.getName();
		if (name.equals("Program") && 
		    looksLikeNetscape4xBrowser(dir) && 
		    isNetscape4xSupported())
		    
		    name = "Netscape 4";
		}
	    
	    if (name == null)
		return null;
	    
	    boolean unique = false;
	    String temp = name;
	    int uid = 0;
	    // Retries with suffixes _1, _2 and so on until no other browser in the list has the
	    // candidate. Example: name Firefox, with others named Firefox and Firefox_1, conflicts
	    // twice and becomes Firefox_2. The result is stored back into name.
	    while (!unique) {
		unique = true;
		int len = browsers.length();
		for (int i = 0; i < len; ++i) {
		    Browser b = (Browser) browsers.getBrowsers().elementAt(i);
		    // The identity check skips this instance when it is already in the list, so it never
		    // clashes with itself.
		    if (b != this) {
			if (b.getName().equals(temp)) {
			    unique = false;
			    break;
			}
		    }
		}
		++uid;
		if (unique) {
		    name = temp;
		    break;
		} else
		    temp = name + "_" + uid;
	    }
	    
	    return name; 
	}
	
        /**
	 * Sets the name.
	 *
	 */
	
	public void setName(String name) {
	    this.name = name;
	}
	
        /**
	 * Sets the guaranteed unique name.
	 *
	 */
	
	public void setName(BrowserList browsers) {
	    // Stores the result deduplicated against the given list, so repeated calls keep the same
	    // suffix once it is unique.
	    name = getName(browsers);
	}
	
	/**
 	 * Gets the path
 	 * 
 	 *
 	 */
	
	public String getPath() {
	    return path;
	}
	
	/**
 	 * Gets the expanded path
 	 * 
 	 *
 	 */
	
	public String getExpandedPath() {
	    return expanded_path;
	}
	
	/**
 	 * Figures out the command to start NS from the command line.
 	 * 
 	 *
 	 */
	
    private String getNSCommand() {
		
		// Looks for executables in dir in a fixed order and returns only the file name, which
		// callers prefix with path; the non-Windows last resort returns an absolute path, which
		// callers recognise by its separator.
		String nsCmd = "";
		
		//
		// Must figure out the command to start this browser.
		// 
		
		String postfix = "";
		if (OperatingSystem.isWindows()) {
		    postfix = ".exe";
		}
		String cmd = "";
		File f = new File(dir, "mozilla" + postfix);
		if (f.exists()) {
		    nsCmd = "mozilla" + postfix;
		} else {
		    f = new File(dir, "netscape" + postfix);
		    if (f.exists()) {
			nsCmd = "netscape" + postfix;
		    } else {
			f = new File(dir, "netscp6" + postfix);
			if (f.exists()) {
			    nsCmd = "netscp6" + postfix;
			} else {
			    f = new File(dir, "netscp" + postfix);
			    if (f.exists()) {
				nsCmd = "netscp" + postfix;
			    }  else {
				if (OperatingSystem.isWindows()) {
				    // As a Windows fallback, picks the shortest file whose name starts with netsc
				    // and ends in .exe, and accepts it only at 15 characters or fewer; otherwise
				    // the result stays empty. Example: netscp7.exe and netscape_setup.exe give
				    // netscp7.exe.
				    String[] files = matchFilesInList("netsc", 
								      ".exe",
								      dir.list());
				    if (files != null) {
					int leng = 0;
					String shortest = "";
					for (int i = 0; i < files.length; i++) {
					    if (shortest == "") {
						leng = files[i].length();
						shortest = files[i];
					    }
					    else {
						if (files[i].length() < leng) {
						    leng = files[i].length();
						    shortest = files[i];
						}
					    }
					}
					if (shortest.length() <= 15)
					    nsCmd = shortest;
				    }
                    return nsCmd;
				} else {
                    cmd = "/usr/bin/mozilla";
				    f = new File(cmd);
				    if (f.exists()) {
                        nsCmd = cmd;
				    } else {
					// Null means no launcher was found; enableNetscape turns a null command into a
					// BrowserEnableException.
					nsCmd = null;
				    }
				} 
			    } 
			}
		    }
		}
		return nsCmd;
	}
	
	/**
 	 * Figures out the command to start Firefox from the command line.
 	 * 
 	 *
 	 */
	
    public String getFFCommand() {
		
		// Returns firefox (firefox.exe on Windows) when that file is in dir. Outside Windows it
		// otherwise maps a lib directory to the sibling bin: /usr/lib/firefox becomes
		// /usr/bin/firefox, or null if that file is missing. When dir's path contains no lib, the
		// empty string is returned.
		String ffCmd = "";
		
		//
		// Must figure out the command to start this browser.
		// 
		
		String postfix = "";
		if (OperatingSystem.isWindows()) {
		    postfix = ".exe";
		}
		File f = new File(dir, "firefox" + postfix);
	    if (f.exists()) {
			ffCmd = "firefox" + postfix;
	    } else {
	      if (!OperatingSystem.isWindows()) {
	        // indexOf finds the first lib anywhere in the absolute path, and everything from that
	        // point on is replaced by bin.
	        String dirname = dir.getAbsolutePath();
	        int dirindex = dirname.indexOf("lib");
            if (dirindex != -1)
            {
              String dirpath =  dirname.substring(0, dirindex);
              dirpath = dirpath.concat("bin");
              ffCmd =  dirpath + "/firefox";
              f = new File(ffCmd);
              if (!f.exists()) {
                ffCmd = null;
              }
            }
    	  }
	    } 
		return ffCmd;
	}	

	/**
	 * Sets the path and pre-validates it.
	 * 
	 *
	 */
	
    public void setPath(String pathname) {
	   // The raw path is kept for display and for building commands, while the translated form
	   // backs dir.
	   path = pathname;
	   expanded_path = ApplicationValue.translate(path);
	   dir = new File(expanded_path);
	   
	   // Checks run in the order IE, Netscape/Mozilla, Firefox, and the first matching layout
	   // wins. kind is filled only while it is still unknown and command only while it is empty,
	   // so values set earlier through setKind or setCommand survive.
	   if (Browser.looksLikeIEBrowser(dir)) {
		    if (kind.equals(BROWSER_KIND_UNKNOWN)) {
			    kind = BROWSER_KIND_IE;
		    }
		    if (command == null || command.length() == 0) {
			    command = "iexplore";
		    }
	    } else if (Browser.looksLikeNetscapeBrowser(dir)) {
		    if (kind.equals(BROWSER_KIND_UNKNOWN)) {
			    kind = BROWSER_KIND_NETSCAPE;
			}
		    if (command == null || command.length() == 0) {
			    command = getNSCommand();
			}
		} else if (Browser.looksLikeFirefoxBrowser(dir)) {
		    if (kind.equals(BROWSER_KIND_UNKNOWN)) {
			    kind = BROWSER_KIND_FIREFOX;
			}
		    if (command == null || command.length() == 0) {
			    command = getFFCommand();
			}
        }
    }
	
	/**
	 * Gets the dir
	 * 
	 *
	 */
	
	public File getDir() {
	    return dir;
	}
	
	/**
 	 * Sets the dir and pre-validates it.
 	 * 
 	 *
 	 */
	
    public void setDir(File dir) {
	    // Unlike setPath, no translation is applied: path and expanded_path both take the File's
	    // own path.
	    path = dir.getPath();
	    expanded_path = path;
	    this.dir = dir;
	
	   // Uses the same detection order and keep-existing rules as setPath.
	   if (Browser.looksLikeIEBrowser(dir)) {
		    if (kind.equals(BROWSER_KIND_UNKNOWN)) {
			    kind = BROWSER_KIND_IE;
		    }
		    if (command == null || command.length() == 0) {
			    command = "iexplore";
		    }
	    } else if (Browser.looksLikeNetscapeBrowser(dir)) {
		    if (kind.equals(BROWSER_KIND_UNKNOWN)) {
			    kind = BROWSER_KIND_NETSCAPE;
			}
		    if (command == null || command.length() == 0) {
			    command = getNSCommand();
			}
		} else if (Browser.looksLikeFirefoxBrowser(dir)) {
		    if (kind.equals(BROWSER_KIND_UNKNOWN)) {
			    kind = BROWSER_KIND_FIREFOX;
			}
		    if (command == null || command.length() == 0) {
			    command = getFFCommand();
			}
        }
    }
	
	/**
	 * Gets the command.
	 * 
	 *
	 */
	
	public String getCommand() {
	    return command;
	}
	
	/**
	 * Sets the command. Doesn't pre-validate it.
	 * 
	 *
	 */
	
        public void setCommand(String command) {
	    // Null is ignored, so an existing command is never cleared; an empty string is stored and
	    // later replaced by setPath or setDir.
	    if (command != null)
		this.command = command;
	    return;
	}
	
	/**
 	* Gets the kind.
 	* 
 	*
 	*/
	
	public String getKind() {
	    return kind;
	}
	
	/**
 	* Sets the kind. Doesn't pre-validate it.
 	* 
 	*
 	*/
	
	public void setKind(String kind) {
	    // Null and unknown are ignored, so a kind that was already detected cannot be reset.
	    if (kind != null && !kind.equals(BROWSER_KIND_UNKNOWN))
		this.kind = kind;
	    return;
	}
	
	/**
 	* Checks for logical (not identical) equality.
  	* 
  	*
 	*/
	
	public boolean equals(Object o) {
	    if (!(o instanceof Browser))
		return false;
	    
	    // Equality depends only on dir, so two entries for the same directory are equal whatever
	    // their names or commands.
	    return dir.equals(((Browser) o).dir);
	}
	
	/**
	 * Runs a command line in a daemon thread and waits for it to finish,
	 * up to a timeout.
	 * 
	 */

	class ExecAndWaitThread extends Thread {
		String cmdline;
		String path;
		
		/**
		 * As a daemon thread it does not keep the JVM alive while a child process hangs.
		 */
		public ExecAndWaitThread(String cmdline, String path) {
			setDaemon(true);
			this.cmdline = cmdline;
			this.path = path;
		}
		
		public void run() {
			GlobalFtDebugLogging.logThreadStart(this);
			// exec runs the command with path as the working directory; the wait stops after
			// 600000 ms (ten minutes), so callers that join this thread block for at most about
			// that long.
			OSProcessInformation process = OperatingSystem.exec(cmdline, path);
			OperatingSystem.waitWithTimeout(process, 600000);
			GlobalFtDebugLogging.logThreadEnd(this);
		}
	}
	
	/**
	 * Browser Enabler exception.
	 * 
	 *
	 */

	class BrowserEnableException extends RationalTestException {
		/**
		 * Copied from the constructor argument so catch blocks can put it into their dialogs.
		 * Methods without a throws clause throw this exception, so it is unchecked.
		 */
		public String message;
		
		public BrowserEnableException() { }
		public BrowserEnableException(String m) { 
			super(m);
			message = m;
		}
	}
	
	/**
	 * Enables the browser.
	 * 
	 *
	 */
	
	public void enable() {
	    // Returns at once when the enabler is already known or detected as present.
	    if (isEnabled()) {
			return;
          }

		try {
			// Each check calls err, which throws; the catch at the end turns every failure into an
			// error dialog, and this order makes sure dir is non-null before dir.exists runs.
			if (dir == null) {
				err(Message.fmt("browser.err1"));
			}

			if (!dir.exists()) {
				err(Message.fmt("browser.err2", dir.getPath()));
			}
                
			if (!dir.isDirectory()) {
				err(Message.fmt("browser.err3", dir.getPath()));
			}

			String installpath = FtInstallOptions.getInstallDir();
				

			// Checked before new File, so a missing install directory reports browser.err4 instead
			// of failing inside the File constructor.
			if (installpath == null) {
				err(Message.fmt("browser.err4"));
			}

			File installDir = new File(installpath);
			    
			if (!installDir.exists()) {
				err(Message.fmt("browser.err4"));
			}
				
			if (!installDir.isDirectory()) {
				err(Message.fmt("browser.err4"));
			}

			// Netscape 4 directories fall through to the last branch and, like unknown kinds, are
			// marked enabled without any install.
			boolean enableAttempted = false;
			
			// IE.
			if (kind.equals(BROWSER_KIND_IE)) {
			    enableIE(installpath);
			    enableAttempted = true;

			// Netscape.
			} else if (kind.equals(BROWSER_KIND_NETSCAPE) && !looksLikeNetscape4xBrowser(dir)) {
			    enableNetscape(installDir);
			    enableAttempted = true;
			} else if (kind.equals(BROWSER_KIND_FIREFOX)) {
			    enableFirefox(installDir);
			    enableAttempted = true;
			} else {
			    // other browsers are handled automatically
			    isEnabled = true;
			    isEnabledKnown = true;
			}
			
			if (enableAttempted) {
			    // Clearing isEnabledKnown makes isEnabled() inspect the directory again instead of
			    // returning the cached value, so the result reflects what was actually installed.
			    isEnabledKnown = false;
			    if (isEnabled() == true) {
				isEnabled = true;
			    } else {
				isEnabled = false;
                                
                                String[] msg= { Message.fmt("browser.enable_failed.errormsg1",this.path) };
                                String title = Message.fmt("browser.enable_failed.errormsg2");
                                // When the rt.interactive option is false the message goes to
                                // standard output; otherwise a modal error dialog is shown.
                                boolean isDisplayUI = isDisplayUI();

                                if(!isDisplayUI){
                                    for(int i=0; i<msg.length;  i++) {
                                        System.out.print(msg[i]);
                                    }
                                }else{
                                    MessageDialog.show(FtTools.INSTANCE.getEnabler().getEnablerStaticInstance(), msg, title,MessageDialog.OK,MessageDialog.ERROR,null, false);
                                }
			    }
			    // From here on, isEnabled() answers from the cache until disable clears it again.
			    isEnabledKnown = true;
			}
			// Runs whenever the steps above finish without a BrowserEnableException.
			EnablerSupport.writeLog(Message.fmt("enabler.success1", this.path));

		} catch (com.bravoria.test.ft.enabler.Browser.BrowserEnableException e) {
			  // e.message holds the text passed to err or thrown by one of the kind-specific
			  // helpers.
			  String[] message = { Message.fmt("browser.errormsg1", this.path, e.message)};					
			  MessageDialog.show(FtTools.INSTANCE.getEnabler().getEnablerStaticInstance(), message,Message.fmt("browser.errormsg2"),MessageDialog.OK,MessageDialog.ERROR,null, false);
		}
	}
	
	/**
 	* Enables IE.
    *
 	*/
	
	void enableIE(String installDir) {
	    // If IE Extensions are not allowed, ask permission from the user  
	    if ( ! OperatingSystem.getIEExtensionsAllowed()  ) {
	    	// When the OS reports extensions as not allowed, the user is asked to allow them; with
	    	// dialogs turned off the notice is only printed. Registration below runs whatever the
	    	// answer.
	    	String[] msg = { Message.fmt("browser.ie_extensions_not_allowed") };

	        if (! FtTools.INSTANCE.getEnabler().getEenableShowDialogs()) {
	        	for(int i=0; i<msg.length;  i++) {
	                System.out.print(msg[i]);
	        	}
	        } else {
		    	boolean isAllowed = MessageDialog.show(FtTools.INSTANCE.getEnabler().getEnablerStaticInstance(), msg, Message.fmt("browser.ie_extensions"),MessageDialog.YES_NO,MessageDialog.QUESTION,null, false);
                                
		    	if (isAllowed) { 
		    		//User said YES, we can allow IE extensions
		    		if ( ! OperatingSystem.setIEExtensionsAllowed() ) {
			  	  	msg = new String[] { Message.fmt("browser.ie_extensions_failure_allowing") }; 
			        MessageDialog.show(FtTools.INSTANCE.getEnabler().getEnablerStaticInstance(),msg,Message.fmt("browser.ie_extensions"),MessageDialog.OK,MessageDialog.ERROR,null, false);
                                        	  	
		    		}
	    		} else { 
		    		//User said NO, cannot allow IE extensions
		    		msg = new String[] { Message.fmt("browser.ie_extensions_still_not_allowed") }; 
		    		MessageDialog.show(FtTools.INSTANCE.getEnabler().getEnablerStaticInstance(),msg,Message.fmt("browser.ie_extensions"),MessageDialog.OK,MessageDialog.WARNING,null, false);
		    	}
	        }
	    }
	    
		// regsvr32 /s registers the DLL without prompts: first the copy in the install root, then
		// the one under winx86_64, each waited for before the next starts.
		String cmdline = "regsvr32 /s \"" + installDir + "\\RTXIEEnabler.dll\"";
		OSProcessInformation process = OperatingSystem.exec(cmdline, ".");
		OperatingSystem.wait(process);
	    String cmdline64bit = "regsvr32 /s \"" + installDir + "\\winx86_64\\RTXIEEnabler.dll\"";
		OSProcessInformation process64bit = OperatingSystem.exec(cmdline64bit, ".");
		OperatingSystem.wait(process64bit);
	}
	
	/**
 	* Enables Firefox.
 	*
 	*/
	
    void enableFirefox(File installDir)
    {
    	// The version decides which package is used; outside Windows, 3.5 and 3.6 share
    	// rtxff35enabler.xpi. Example: a Windows 3.0 install uses enabler\RtxFF3enabler.xpi under
    	// installDir.
    	String ffVersion = getFFBrowserVersion();
        if (OperatingSystem.isWindows()){
	    	 if(ffVersion.equalsIgnoreCase(FIREFOX_VERSION_36)) {
	    	 	ffEnblerXPI = "\\enabler\\RtxFF36enabler.xpi ";
	    	 } else if(ffVersion.equalsIgnoreCase(FIREFOX_VERSION_35)) {
		    	 ffEnblerXPI = "\\enabler\\RtxFF35enabler.xpi ";
		    }  else  if(ffVersion.equalsIgnoreCase(FIREFOX_VERSION_30)) {
		    	 ffEnblerXPI = "\\enabler\\RtxFF3enabler.xpi ";
		    }  else
		    	ffEnblerXPI = "\\enabler\\RtxFFenabler.xpi ";
        } 
        else{
	    	 if(ffVersion.equalsIgnoreCase(FIREFOX_VERSION_35) || ffVersion.equalsIgnoreCase(FIREFOX_VERSION_36) ) {
	    	 	ffEnblerXPI = "/enabler/rtxff35enabler.xpi";
	    	 } else  if(ffVersion.equalsIgnoreCase(FIREFOX_VERSION_30)) {
			    	 ffEnblerXPI = "/enabler/rtxff3enabler.xpi";
			    }
		    else 
		    	  ffEnblerXPI = "/enabler/rtxffenabler.xpi";
       }
        
      if(ffVersion.equalsIgnoreCase(FIREFOX_VERSION_36)) {
    	// For 3.6 the enabler is not installed; it is copied into the extensions folder.
    	  final String extensions_folder = "extensions";
    	 
    	  // The destination is dir's extensions subfolder with a trailing separator;
    	  // copyToDestination names the copy after the source file.
    	  String srcfilePath = installDir + ffEnblerXPI;
    	  String destfilePath = null;
    	  if (OperatingSystem.isWindows()) {
    		  destfilePath = dir  + "\\" + extensions_folder + "\\";
    	  }else {
    		  destfilePath = dir  + "/" + extensions_folder + "/";
    	  }
    	  
          copyToDestination(srcfilePath,destfilePath);
          
          if (FtDebug.DEBUG) {
              debug.debug("enabler path: " + srcfilePath);
              debug.debug("enabler destination path: " + destfilePath);
          }
      }else{
          File enblerXPI = new File(installDir + ffEnblerXPI);
            
      	  	String cmdline = null; 
      		String fullcmd = null;
      		  
      		// A bare command name is resolved against path. A command that already holds a
      		// separator is used as is. No launcher was found when the command is null.
      		if(command == null) {
      			throw new BrowserEnableException("Firefox Enablement failed !!! Command : null");
      		} else if(command.indexOf(File.separator) ==  -1) {
      			cmdline = path + File.separator + command; 
      		} else {
      			cmdline  = command;
      		} 
      			  
      		// Produces the quoted launcher, the install option and the quoted package path.
      		// Example: path /opt/ff with command firefox gives "/opt/ff/firefox"
      		// -install-global-extension  "<installDir>/enabler/rtxff3enabler.xpi".
      		fullcmd = ("\"" + cmdline + "\" ") + ffEnblerOption + 
                (" \"" + enblerXPI.toString() + "\"");
      				
          if (FtDebug.DEBUG) {
              debug.debug("Firefox path: " + path);
              debug.debug("Firefox command: " + cmdline);
              debug.debug("Firefox command line: " + fullcmd);
            }

            // The browser runs with dir as working directory and is waited for through the helper
            // thread; an interrupt only ends the wait. If the package file is missing, the
            // exception is thrown and nothing is launched.
            if (enblerXPI.isFile()) {
                ExecAndWaitThread t = new ExecAndWaitThread(fullcmd, dir.getPath());
                t.start();
                try {
                    t.join();
                } catch (InterruptedException e) {
                }
                if(!OperatingSystem.isWindows()){
                	// Outside Windows, after the install finishes, the installed extension
                	// directory under dir is made readable and executable for all users.
                	String filecmd = "chmod -R 755 extensions/rft-firefox-enabler@rational.ibm.com";
                	ExecAndWaitThread t1 = new ExecAndWaitThread(filecmd, dir.getPath());
                    t1.start();
                    try {
                        t1.join();
                    } catch (InterruptedException e) {
                    }     
               }
            } else {
                throw new BrowserEnableException(
                                                 "Firefox Enablement failed !!! Command : " + (fullcmd));
            }
       }
    }
    
    /**
     * Does nothing when either argument is null, when the source is missing, or when a file of the
     * same name already exists at the destination, so repeated enables don't copy again.
     */
    private void copyToDestination(String srcFile, String destFilePath){
        
        if((srcFile == null) || (destFilePath == null)) {
            return;
        }
        
        File srcEnabler = new File(srcFile);
        File destEnabler = new File(destFilePath, srcEnabler.getName());
        // copy only if the enabler is not already in the destination directory
        if(!destEnabler.exists() && srcEnabler.exists()) {
        	OperatingSystem.copyFile(srcFile, destEnabler.getPath() , true);
		}
    }
    
    /**
     * Reads dir/application.ini into one string with line breaks dropped and searches it for
     * Version=3.6, then 3.5, then 3.0. A missing or unreadable file leaves the content empty and
     * yields 2.0, which is also the result for anything unmatched. Example: Version=3.5.7 returns
     * 3.5.
     */
    private String getFFBrowserVersion()
    {
    	String browserVersion=FIREFOX_VERSION_2;
    	
    	String content = "";
    	String text;
    	DataInputStream in = null;

    	try{
    		File file = new File(dir, "application.ini");

    		// Open an input stream
    		FileInputStream fis = new FileInputStream(file);
    		BufferedInputStream bis = new BufferedInputStream(fis);
    		in = new DataInputStream(bis);

    		// Read a line of text
    		while ((text = in.readLine()) != null) {
    			content+=text;
    		}

    		// Close our input stream
    		fis.close();
    		bis.close();
    	} catch(IOException ioe){
    		System.out.println("Uh oh, got an IOException error!" + ioe.getMessage());
    	} finally{
    		// Always close the stream
    		if(in != null)
    			try {
    				in.close();
				} catch (IOException ioe) {
				}
    	}

		String version = content;
		if(version.indexOf("Version=3.6") >= 0 ){
			browserVersion = FIREFOX_VERSION_36;
		}else  if(version.indexOf("Version=3.5") >= 0 ){
			browserVersion = FIREFOX_VERSION_35;
		} else if(version.indexOf("Version=3.0") >= 0 ){
			browserVersion = FIREFOX_VERSION_30;
		} else
			browserVersion = FIREFOX_VERSION_2;
		
		debug.debug("The firefox browser version is " + browserVersion);
    	
    	return browserVersion;
    }
    
    /**
     * Parse the path and see if there is any version info, and generate a
     * Mozilla.org GRE style -x argument for Mozilla library
     **/
    String getRegXPComGREArgs() {
		// Only applies to Mozilla 1.4 on Windows
		String greArg = "";
		// Only a Windows Mozilla whose rv version starts with 1.4 gets arguments; every other case
		// returns an empty string.
		if (OperatingSystem.isWindows()) {
		    String mozVersion = getMozVersion();
		    if (mozVersion != null && mozVersion.startsWith("1.4")) {
			File greDir = new File("C:\\Program Files\\Common Files\\"+
					       "mozilla.org\\GRE");
			String[] greList = greDir.list();
			if (greList != null) {
			    // Takes the first folder in the shared GRE directory whose name starts with the
			    // full Mozilla version and adds it as a -x argument; with no match, only the -c
			    // and -d arguments are produced. Example: version 1.4 and folder 1.4a give -x
			    // "...GRE\1.4a" followed by the two component file paths under expanded_path.
			    for (int ix = 0; ix < greList.length; ix++) {
				if (greList[ix].startsWith(getMozVersion())) {
				    greArg += " -x \"" + greDir + File.separator + 
				    greList[ix] + "\"";
				    break;
				}
				}
			}
			greArg += " -c \"" + expanded_path + 
			"\\components\\compreg.dat\"";
			greArg += " -d \"" + expanded_path + 
			"\\components\\xpti.dat\"";
			
		    }
		}
		
		return greArg;
    }
    
    /**
     * Enables Netscape.
     * 
     *
     */
    
    void enableNetscape(File installDir) {
		// All versions of NS.
		
		String url = "\"file:///" + installDir.toString().replace('\\','/') + "/" + enablerPage + "\"";
			
	String cmdline = null; 
	if(command == null) {
	    throw new BrowserEnableException("Mozilla Enablement failed !!! Command : null");
	} else if(command.indexOf(File.separator) != -1) {
	    cmdline = command + " " + url;
	}
	else {
	    cmdline = path + File.separator + command + " " + url;
	}
	// In standalone mode outside Windows, the OS helper prepares the browser with the install path
	// and the default JRE before the page opens; a false result stops enablement.
	if (!OperatingSystem.isWindows() && Mozilla_enabled) {
		String installpath = FtInstallOptions.getInstallDir();
		String DefaultJre = OperatingSystem.getDefaultJRE();
		if (!OperatingSystem.MozillaEnable(path, command, installpath, DefaultJre)) {
			throw new BrowserEnableException(
				"StandAlone Mozilla Enablement failed !!!");
		}
	}
	
	if (FtDebug.DEBUG) {
	    debug.debug("Mozilla path: " + path);
	    debug.debug("Mozilla command: " + command);
	    debug.debug("Mozilla command line: " + cmdline);
	}

	// The browser loads the enabler page with dir as working directory, and this thread waits for
	// it to exit or for the ten-minute limit.
	ExecAndWaitThread t = new ExecAndWaitThread(cmdline, dir.getPath());
	t.start();
	try {
	    t.join();
	} catch (InterruptedException e) {
	}
    }
    
  //
  // File list matcher
  //
  // Takes a FILE NAME BEGINNING, a FILE NAME ENDING and a STRING LIST
  // and returns those members of the STRING LIST that have both the 
  // correct beginning and correct ending. The comparison ignores case;
  // the members of the list are lowercased in place.
         
  public static String[] matchFilesInList(String beginning,
                                          String ending,
                                          String[] list) {
    // Make sure we can handle the case.
    beginning = beginning.toLowerCase();
    ending = ending.toLowerCase();
    Vector found = new Vector();
    for (int i = 0; i < list.length; i++) {
      list[i] = list[i].toLowerCase();
      if (list[i].startsWith(beginning) &&
	  list[i].endsWith(ending))
        found.add(list[i]);
    }
    // Returns an empty array rather than null when nothing matches.
    String[] retval = new String[found.size()];
    found.toArray(retval);
    return retval;
  }

    /**
     * Special string matcher
     *
     * Returns every substring of the target that starts with the given
     * beginning and runs up to and including the next occurrence of the
     * given ending.
     *
     **/

    public static String[] strStarStr(String beginning,
				      String ending,
				      String target) {
	// Example: beginning rtxnsenabler, ending .jar and target
	// a/rtxnsenabler.jar!b/rtxnsenabler2.jar return rtxnsenabler.jar and rtxnsenabler2.jar. When
	// no ending follows a match, i already points past that match, so the search moves forward and
	// the loop ends.
	Vector vec = new Vector();
	
	int i = 0;
	int j = 0;
    
	while(target.indexOf(beginning, i) != -1) {
	    j = target.indexOf(beginning, i);
	    i = j + beginning.length();
	    if (target.indexOf(ending, i) != -1) {
		i = target.indexOf(ending, i);
		i += ending.length();
		vec.add(target.substring(j, i));
	    }
	}

	String retval[] = new String[vec.size()];
	for(i = 0; i < retval.length; i++) {
	    retval[i] = (String) vec.get(i);
	}

	return retval;
    }
    
    /**
     * Disable browser.
     * 
     *
     */

    public void disable() {
	// Nothing is removed when the enabler is not detected; Netscape 4 has no installed enabler to
	// remove.
	if (isEnabled() == false)
	    return;
		
	// Netscape 4 does not have an enabler.
	if (looksLikeNetscape4xBrowser(dir))
	    return;
	
	try {
	    // As in enable, each check throws through err and the catch at the end reports it.
	    if (dir == null)
		err(Message.fmt("browser.d.err1"));
	    if (!dir.exists())
		err(Message.fmt("browser.d.err2", dir.getPath()));
	    if (!dir.isDirectory())
		err(Message.fmt("browser.d.err3", dir.getPath()));
	    
            // IE.
	    if (kind.equals(BROWSER_KIND_IE)) {
			// IE removal is left entirely to the OS helper.
			OperatingSystem.disableIE();
			
			// All versions of NS.
	    } else if (kind.equals(BROWSER_KIND_NETSCAPE)) {
			disableNetscape();
	    } else if (kind.equals(BROWSER_KIND_FIREFOX)) {
			disableFirefox();
	    }
	    // Logged before the check below, so it records that removal was attempted, not that it
	    // succeeded.
	    EnablerSupport.writeLog(Message.fmt("enabler.success2", this.path));
	    
	    // Reset the disabled state and ensure that this browser is disabled.
	    isEnabledKnown = false;
	    // A browser still detected as enabled after removal gets a failure message, on the console
	    // or in a dialog depending on rt.interactive.
	    if (isEnabled() == true) {
		isEnabled = true;
		String[] msg = { Message.fmt("browser.disable_failed.errormsg1",this.path) };
                String title = Message.fmt("browser.disable_failed.errormsg2");
                boolean isDisplayUI = isDisplayUI();
                if(!isDisplayUI){
                    for(int i=0; i<msg.length;  i++) {
                        System.out.print(msg[i]);
                    }
                }else{
                    MessageDialog.show(FtTools.INSTANCE.getEnabler().getEnablerStaticInstance(), msg, title,MessageDialog.OK,MessageDialog.ERROR,null, false);
                }
	    }
	    isEnabledKnown = true;
	    
	} catch (com.bravoria.test.ft.enabler.Browser.BrowserEnableException e) {
		String[] message = { Message.fmt("browser.d.errormsg1", this.path, e.message)};					
		MessageDialog.show(FtTools.INSTANCE.getEnabler().getEnablerStaticInstance(), message,Message.fmt("browser.d.errormsg2"),MessageDialog.OK,MessageDialog.ERROR,null, false);
	    
	} 
    }
    
    /**
     * Disables Netscape.
     * 
     *
     */
    
    private void disableNetscape() {
		// All versions of NS.
        
		String installDir = FtInstallOptions.getInstallDir();
		// Mirrors enableNetscape with the disabler page, but reads the install directory here and
		// uses command without a null check.
		String url = "\"file:///" + installDir.replace('\\','/') + "/" + disablerPage + "\"";
		String cmdline = null;
		
		if(command.indexOf(File.separator) != -1) {
	      cmdline = command + " " + url;
		}
		else {
	          cmdline = path + File.separator + command + " " + url;
		}
	        // Outside Windows, the standalone cleanup runs before the browser is launched with the
	        // disabler page.
	        if (!OperatingSystem.isWindows() && Mozilla_enabled) {
		if (!OperatingSystem.MozillaDisable(path, command)) {
		    throw new BrowserEnableException("StandAlone Mozilla Disable failed !!!");
		}
	      }
		ExecAndWaitThread t = new ExecAndWaitThread(cmdline, dir.getPath());
		t.start();
		try {
		    t.join();
		} catch (InterruptedException e) {
		}
	    }
    
     /**
      * Depth-first: children are deleted before the directory itself, and the first child that
      * fails stops the walk with false. A path that does not exist also yields false from delete.
      */
     private boolean deleteDir(File dir){
 	    if (dir.isDirectory()){
 		String[] children = dir.list();
 		
 		for(int i = 0; i < children.length; i++){
 	
 		    boolean success = deleteDir(new File(dir, 
							 children[i]));
 		    
 		    if (!success){
 			return false;
 		    }
 		}
 	    }

 	    return dir.delete();
     }

   /**
    * Any failure while reading rt.interactive falls back to showing dialogs.
    */
   private boolean isDisplayUI() {
        boolean displayUI = true;
        try{
            displayUI = OptionManager.getBoolean("rt.interactive"); 
        }catch(Exception e){
            displayUI = true;
        }
	return displayUI;
   }
    
    
    /**
     * Disables Firefox.
     * 
     *
     */
    
    void disableFirefox(){
   	
     	// The candidates are the unpacked extension directory, its staged copy, and the 3.6
     	// package file under the name enableFirefox copies on this OS.
     	File extnDir = new File(dir  + "/extensions/rft-firefox-enabler@rational.ibm.com");
     	File staged_extnDir = new File(dir  + "/extensions/staged-xpis/rft-firefox-enabler@rational.ibm.com");
     	
     	 // 3.6 
    	File ffEnblerExtension36 = new File(dir  + "/extensions/" + (OperatingSystem.isWindows() ? "RtxFF36enabler.xpi" : "rtxff35enabler.xpi"));
     	
          boolean isDisplayUI = isDisplayUI();	
 		 // Because of ||, a later candidate is tried only when the earlier deletions returned
 		 // false, so the first successful deletion ends the attempt. A success message appears
 		 // only then; nothing is reported when all three fail.
 		 if(deleteDir(extnDir) || deleteDir(staged_extnDir) ||deleteDir(ffEnblerExtension36)) {
 		    String[] msg= { Message.fmt("browser.d.successmsg1",this.path) };
 		    String title = Message.fmt("browser.d.successmsg2");

 		    if(!isDisplayUI){
 		        for(int i=0; i<msg.length;  i++) {
 		            System.out.print(msg[i]);
 		        }
 		    }else{
 		        MessageDialog.show(FtTools.INSTANCE.getEnabler().getEnablerStaticInstance(), msg, title,MessageDialog.OK,MessageDialog.INFORMATION,null, false);
 		    }
 		}
    }
    
    /**
     * Handle fatal exit codes that indicate failure.
     * 
     *
     */
    
    private void err(String s) {
	// Always throws, so a call to err ends the current enable or disable step.
	throw new BrowserEnableException(s);
    }
    
    /**
     * Returns status of the enabler for this browser.
     * 
     *
     */
    
    public boolean isEnabled() {
	
	// Uses the cache only while isEnabledKnown is set. This method never sets that flag, so until
	// enable or disable finishes, every call inspects the directory again.
	if (isEnabledKnown)
	    return isEnabled;

	isEnabled  = false;
	if (kind.equals(BROWSER_KIND_IE)) {
	    // OperatingSystem.isIEEnabled decides first. When the registered DLL file has vanished it
	    // is registered again from the install directory and isEnabled stays true; no registered
	    // path means not enabled.
	    isEnabled = OperatingSystem.isIEEnabled();
	    if (isEnabled) {
			String iePath = OperatingSystem.getIEEnabler();
			if (iePath != null) {
				File f = new File(iePath);
				if (!f.exists()) {
				    String installpath = FtInstallOptions.getInstallDir();
				    if (installpath == null) {
							err(Message.fmt("browser.err4"));
					}
					enableIE(installpath);			
				}
			} else {
			    isEnabled = false;
			}
	    }
	} else if (kind.equals(BROWSER_KIND_NETSCAPE)) {
	    // A supported Netscape 4 counts as enabled. When components/nsIRationalEnabler.xpt exists,
	    // however, the overlays file decides instead and overrides that result.
	    if (looksLikeNetscape4xBrowser(dir) && isNetscape4xSupported())
		isEnabled = true;
	    
	    // Validate the components directory.
	    File cmps = new File(dir, "components");
	    if (cmps.exists() && cmps.isDirectory()) {
		// Validate the nsIRationalEnabler.xpt file.
		File nsIRational = new File(cmps, 
					    "nsIRationalEnabler.xpt");
		if (nsIRational.exists() && !nsIRational.isDirectory()) {
		    // Check for the registered status.
		    Overlays ol = new Overlays(dir);
		    isEnabled = ol.containsEnabler();
		}
	    }
	} else if (kind.equals(BROWSER_KIND_FIREFOX)) {
     	
     	File extnDir = new File(dir  + "/extensions/rft-firefox-enabler@rational.ibm.com");
     	File staged_extnDir = new File(dir  + "/extensions/staged-xpis/rft-firefox-enabler@rational.ibm.com");
       
       String ffVersion = getFFBrowserVersion();
	 
	    // 3.6 
    	File ffEnblerExtension36 = new File(dir  + "/extensions/rtxff36enabler.xpi");
    	
       	File ffEnblerExtension = new File(dir  + "/extensions/rtxff35enabler.xpi");
		
		// For 3.6, any of four locations counts, including both package names a copy may have;
		// other versions count only the unpacked extension directory.
		if( ffVersion.equalsIgnoreCase(FIREFOX_VERSION_36)){
				 if (extnDir.exists() || staged_extnDir.exists() || ffEnblerExtension36.exists() || ffEnblerExtension.exists()) {
					isEnabled = true;
				 }
				if (FtDebug.DEBUG) {
				    debug.debug("enabler extension path: " + ffEnblerExtension36);
				    debug.debug("is ff 3.6 enabled : " + isEnabled );
				}
		    }  else{
		    	 // Check if extnDir exists ...
		    	if (extnDir.exists()) {
					isEnabled = true;
			    }
		    }
	}
	return isEnabled;
    }
    
/**
     * Attempt to figure out the version of Mozilla 
     * If that doesn't work, return null.
     */
    private String getMozVersion() {
	String mozVersion = null;
	String verInfo = getRawNSVersion();
	int index = verInfo.indexOf("rv:");
	if (index != -1) {
	    int endex = verInfo.indexOf(')', index);
	    if(endex != -1) {
		mozVersion = verInfo.substring(index +3, endex);
	    }
	}
	else {
	    // Sample output: Mozilla/1.4, Gecko/20030624
	    index = verInfo.indexOf(' ');
	    int endex = verInfo.indexOf(',', index);
	    if (endex != -1 && endex > 3) {
		mozVersion = verInfo.substring(index +1, endex);
	    }
	}
	return mozVersion;
    }
    
    /**
     * Returns version of Netscape.
     * 
     *
     */
    
    public String getNSVersion() {
	// A Netscape 4 directory returns 4.x without running the browser; otherwise the browser's
	// version output is parsed.
	String nsVersion = BROWSER_VERSION_UNKNOWN;
	if (looksLikeNetscape4xBrowser(dir)) {
	    nsVersion = "4.x";
	    return nsVersion;
	}
	String verInfo = getRawNSVersion();
	String version = parseNSVersionInfo(verInfo);
	// An empty parse result keeps Unknown.
	if (!version.equals("")) nsVersion = version;
	    
	return nsVersion;

    }

    /**
     * Get verbatim version string from Netscape browser
     **/

    private String getRawNSVersion() {
	// Runs the launcher with -version and caches the joined output lines in nsVersionString. Empty
	// output or an IOException leaves the cache empty, so the next call runs the browser again.
	if (nsVersionString.equals("")) {
	    String[] command_list = new String[2];

	    // A command that contains a separator is used directly; otherwise it is joined to path.
	    if(command.indexOf(File.separator) != -1) {
		command_list[0] = command;
	    }
	    else {
		command_list[0] = path + System.getProperty("file.separator") + command;
	    }
	    command_list[1] = "-version";
	
	    try {
		Runtime rt = Runtime.getRuntime();
		Process proc = rt.exec(command_list);
		BufferedReader br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
		String line;
		while((line = br.readLine()) != null) {
		    nsVersionString += line;
		}
		br.close();
		proc.destroy();
		debug.warning("Browser version output: " + nsVersionString);
	    } catch (IOException exc) {
	    }
	}
	return nsVersionString;
    }
    
    /** 
     * Determines if moz version is one of the confusing moz versions that don't follow
     * patterns.
     **/
    public boolean isEvilMozVersion() {
	// Computed once per instance. Example: rv:1.2.1 and rv:1.0.1 count, rv:1.4 does not; output
	// without rv: leaves the result false.
	if (!versionChecked) {
	    versionChecked = true;
	    String verInfo = getRawNSVersion();
	    int index = verInfo.indexOf("rv:");
	    if (index != -1) {
		int endex = verInfo.indexOf(')', index);
		if (endex != -1) {
		    String mozVersion = verInfo.substring(index +3, endex);
		    if (mozVersion != null && 
			(mozVersion.startsWith(EVIL_MOZ_VERSION) ||
			mozVersion.equals(OLD_MOZ_VERSION_0) ||
			mozVersion.equals(OLD_MOZ_VERSION_1))) {
			isEvil = true;
		    }
		}
	    }
	}	
	return isEvil;
    }
    
    /**
     * Extracts version from Netscape version string.
     *
     **/
    
    private String parseNSVersionInfo(String verInfo){
	String version = BROWSER_VERSION_UNKNOWN;
	
	if (verInfo != null) {
	    // Looks for Netscape after the first Gecko and takes the text from the next slash to the
	    // next comma, so Gecko/20030624 Netscape/7.1, en gives 7.1. When Gecko is absent, indexOf
	    // receives -1 and searches from the start.
	    int index = verInfo.indexOf("Netscape", verInfo.indexOf("Gecko"));
	    int endex = -1;
	    if (index != -1) {
		index = verInfo.indexOf('/', index);
		if (index != -1) {
		    endex = verInfo.indexOf(',', index);
		    if (endex != -1) {
			version = verInfo.substring(index + 1, endex);
		    }
		}
	    } else {
		// Without a Netscape marker, the Mozilla rv version is mapped to a Netscape release: 1.4
		// to 7.1, 1.0 to 7.0, 0.9 to 6.2; any other value stays Unknown.
		String mozVersion = getMozVersion();
		
		if (mozVersion != null) {
		    if (mozVersion.startsWith("1.4")) {
			version = "7.1";
		    }
		    if (mozVersion.startsWith("1.0")) {
			version = "7.0";
		    }
		    else if (mozVersion.startsWith("0.9")) {
		      version = "6.2";
		    }
	        }
	    }
	}
	// Cuts the version to major.minor, then to one digit after the dot. Example: 7.02.1 becomes
	// 7.02 and then 7.0; Unknown has no dot and is unchanged.
	int dotDex = version.indexOf('.');
	if (dotDex != -1) { 
	    dotDex = version.indexOf('.', dotDex + 1);
	    if (dotDex != -1) {
		version = version.substring(0, dotDex);
	    }
	}
	
	// limit to one character after the dot
	dotDex = version.indexOf('.');
	if (dotDex != -1 && version.length() > dotDex + 2) {
	    version = version.substring(0, dotDex + 2);
	}
	
	return version;
    }
    
    /** 
     *  Looks somewhat into the dir to see if it looks like a 
     *  supported  browser
     */
    
        
    public static boolean looksLikeSupportedBrowser(File dir) {
	// Safari is accepted here, but setPath and setDir never assign it a kind, so such a browser
	// stays Unknown and enable marks it enabled without installing anything.
	if (looksLikeIEBrowser(dir) || looksLikeNetscapeBrowser(dir) || 
		looksLikeFirefoxBrowser(dir) || looksLikeSafariBrowser(dir))
	    return true;
	return false;
    }

	
    /** 
     *  Looks somewhat into the dir to see if it looks like an IE
     */
	
    public static boolean looksLikeIEBrowser(File dir) {
	// A directory counts as IE when it contains a regular file named Iexplore.exe.
	if ( (dir != null) && dir.exists() && dir.isDirectory() ) {
	    File f = new File(dir, "Iexplore.exe");
	    if ( (f != null) && f.exists() && !f.isDirectory()) {
		return true;
	    }
	}
	return false;
    }
	
	/** 
	 *  Looks somewhat into the dir to see if it looks like a Netscape browser.
	 */

	public static boolean looksLikeNetscapeBrowser(File dir) {
	    // Netscape 4 layouts count only when that support is turned on by option; the newer
	    // Mozilla-based layout always counts.
	    if ((looksLikeNetscape4xBrowser(dir) && isNetscape4xSupported()) || 
		Browser.looksLikeMozillaNSBrowser(dir))
		return true;
	    return false;
	}

	public static boolean looksLikeNetscape4xBrowser(File dir) {
	    // All four files must exist: the executable, the config file and two DLLs. No OS check is
	    // made here.
	    if ( (dir != null) && dir.exists() && dir.isDirectory() ) {
		// Netscape exe.
		File f1 = new File(dir, "netscape.exe");
		if (f1 != null) {
		    if (f1.exists()) {
				// config file.
				File f2 = new File(dir, "netscape.cfg");
				if (f2 != null) {
					if (f2.exists()) {
					    // jpeg support dll.
					    File f3 = new File(dir, "jpeg3240.dll");
					    if (f3 != null) {
						if (f3.exists()) {
						    // java registry dll (hook to browser).
									File f4 = new File(dir, "libreg32.dll");
									if (f4 != null) {
										if (f4.exists()) { 
											return true;
										}
									}
						}
					    }
					}
			    }
			}
		}
	    }
	    return false;
	}
    	
	public static boolean looksLikeMozillaNSBrowser(File dir) {
	    // Outside Windows, libxpistub.so is required first. Then the chrome and components
	    // directories, chrome/installed-chrome.txt and
	    // chrome/overlayinfo/navigator/content/overlays.rdf must all exist, each with the right
	    // file or directory type.
	    if ( (dir != null) && dir.exists() && dir.isDirectory()) {
	    	// Outside Windows, the directory must contain libxpistub.so.
	    	if(!OperatingSystem.isWindows()) {
			    File f5 = new File(dir, "libxpistub.so");
	    		if (!f5.exists())
	    			return false;
	    	}
	    	// Get that chrome dir
	    	File chromeDir = new File(dir, "chrome");
	    	// Make sure that we have a 'components' directory too
	    	File itsComponents = new File(dir, "components");
	    	if (chromeDir.exists() && chromeDir.isDirectory() &&
	    	itsComponents.exists() && itsComponents.isDirectory()) {
	    		File installedChrome = new File(chromeDir, "installed-chrome.txt");
				if (installedChrome.exists() && !installedChrome.isDirectory()) {
					File overlayDir = new File(chromeDir, "overlayinfo" );
					if (overlayDir.exists() && overlayDir.isDirectory()) {
						File navigatorDir = new File(overlayDir, "navigator");
						if (navigatorDir.exists() && navigatorDir.isDirectory()) {
							File contentDir = new File(navigatorDir, "content");
							if (contentDir.exists() && contentDir.isDirectory()) {
								File overlays = new File (contentDir, "overlays.rdf");
								if (overlays.exists() && !overlays.isDirectory()) {
								    // Ok, this looks like a mozilla browser
									return true;
								}
					    	}
					    }
					}
				}
		    }
		}
		return false;
	}
	
	/** 
	 *  Looks somewhat into the dir to see if it looks like Firefox
	 */
	public static boolean looksLikeFirefoxBrowser(File dir) {
		 // Requires the platform executable and XPCOM library (firefox.exe and xpcom.dll on
		 // Windows, firefox-bin and libxpcom.so elsewhere) plus chrome and components directories.
		 if ( (dir != null) ) {
		   if(OperatingSystem.isWindows()) {
		   		File f1 = new File(dir, "firefox.exe");
			    File f2 = new File(dir, "xpcom.dll");
			    File f3 = new File(dir, "chrome");
			    File f4 = new File(dir, "components");
			    if ( (f1 != null) && f1.exists() &&
			    	(f2 != null) && f2.exists() &&
			    	(f3 != null) && f3.exists() && f3.isDirectory() &&
			    	(f4 != null) && f4.exists() && f4.isDirectory() ) {
			    	return true;
			    }		   
		   }
		   else {
		   		File f1 = new File(dir, "firefox-bin");
			    File f2 = new File(dir, "libxpcom.so");
			    File f3 = new File(dir, "chrome");
			    File f4 = new File(dir, "components");
			    if ( (f1 != null) && f1.exists() &&
			    	(f2 != null) && f2.exists() &&
			    	(f3 != null) && f3.exists() && f3.isDirectory() &&
			    	(f4 != null) && f4.exists() && f4.isDirectory() ) {
			    	return true;
			    }		   
		   }
		}
	    return false;
    }
    
	/** 
	 *  Looks somewhat into the dir to see if it looks like an Safari
	 */
	
    public static boolean looksLikeSafariBrowser(File dir) {
		// Matches only on a Mac, and only when dir contains a Safari.app directory.
		if ( (dir != null) && OperatingSystem.isMac()) {
		    File app = new File(dir, "Safari.app");
		    if ( (app != null) && app.exists() && app.isDirectory()) {
		    	return true;
		    }
		}
		return false;
	    }
	
	/**
	 * Basic manipulation of the installed-chrome.txt file contents.
	 * 
	 */
        
	class ChromeList {
	    
	        /**
	         * installedChrome and chromeDir stay null when that part of the layout is missing;
	         * contents holds the whole file as read at construction.
	         */
	        File installedChrome = null;
	        File chromeDir = null;
	        String contents = null;
	        
	        String nsEnablerFile = "rtxnsenabler.jar";
	        /**
	         * Create the ChromeList object given an NS directory.
	         *
	         */
	        
	        public ChromeList (File netscapeDir) {	
	            init(netscapeDir);
	        }    
		
		/**
		 * The enabler jar name replaces the default only after init, so it affects later add and
		 * isEnabled calls but not the initial read.
		 */
		public ChromeList(File netscapeDir, String nsEnabler) {
		    init(netscapeDir);
		    nsEnablerFile = nsEnabler;
		}
		
	        private void init(File netscapeDir) {
		    chromeDir = new File(netscapeDir, "chrome");
		    // A missing chrome directory or registration file leaves the object empty instead of
		    // failing; a read error sets installedChrome to null and throws.
		    if(!chromeDir.exists() || !chromeDir.isDirectory()) {
			chromeDir=null;
			return;
		    }
		    installedChrome = new File(chromeDir, "installed-chrome.txt");
		    if(!installedChrome.exists()) {
			installedChrome=null;
			return;
		    }
		    // The buffer is sized from the file length and filled by a single read call.
		    char[] cbuf = new char[(int) installedChrome.length()];
		    try {
			FileReader fr = new FileReader(installedChrome);
			fr.read(cbuf);
			fr.close();
			contents = new String(cbuf);
		    } catch (FileNotFoundException e) {
			installedChrome=null;
			throw new BrowserEnableException(Message.fmt("enabler.cantreadinstalledchrome", 
					e.getMessage()));
		    } catch (IOException e) {
			installedChrome=null;
			throw new BrowserEnableException(Message.fmt("enabler.cantreadinstalledchrome",
					e.getMessage()));
		    }
		}
	
		/**
		 * Is the enabler a part of the file?
		 * 
		 * @return boolean - true if enabler is registered in installed-chrome.txt
		 */
		
		public boolean isEnabled() {
		    // Enabled means the exact three-line registration block for the current jar name
		    // appears in the file text.
		    if ( (installedChrome != null) && (contents != null) && 
				       contents.indexOf(getEnablerLines(nsEnablerFile)) > -1)
				return true;
		    else
			return false;
		}
		
		private String getEnablerLines(String enablerFile) {
		    if (enablerFile == null) enablerFile = nsEnablerFile;
		    // Example: for rtxnsenabler.jar the block is three lines (content, skin and locale),
		    // each pointing at jar:resource:/chrome/rtxnsenabler.jar!/content/ and ending in a
		    // newline.
		    String enablerLines = 
				"content,install,url,jar:resource:/chrome/" + enablerFile + "!/content/\n" +
				"skin,install,url,jar:resource:/chrome/" + enablerFile + "!/content/\n" +
				"locale,install,url,jar:resource:/chrome/" + enablerFile + "!/content/\n";
		    return enablerLines;
		}
		
		/**
		 * Adds entry to installed chrome.
		 */
		public boolean add() {
		    // Appends the block without checking for an existing one and writes the file at once.
		    contents += getEnablerLines(nsEnablerFile);
		    updateFile();
		    return true;
		}
		
		/**
		 * Removes the entry from the installed chrome
		 *
		 */
		public boolean delete() {
		    // Finds every rtxnsenabler*.jar name in the text so that blocks for any jar variant
		    // are removed, one occurrence per name found; the file is then rewritten once.
		    String[] nsEnablerArr = strStarStr("rtxnsenabler", ".jar", contents);
		    for( int x = 0; x < nsEnablerArr.length; x++ ) {
			String enablerLines = getEnablerLines(nsEnablerArr[x]);
			int i = contents.indexOf(enablerLines);
			if (i >= 0 && i < contents.length()) {
			    if (contents.length() <= i + enablerLines.length()) {
				contents = contents.substring(0, i);
			    } else {
				contents = contents.substring(0, i) + contents.substring( i
										  + enablerLines.length(), contents.length());
			    }
			}
		    }
		    updateFile();
		    return true;
		}
	
		
		/**
		 * Writes the contents back to the file.
		 */
		
		void updateFile() {
		    // Writes nothing when the registration file was missing at construction.
		    if (installedChrome != null) {
			try {
			    FileWriter fw = new FileWriter(installedChrome);
			    fw.write(contents);
			    fw.close();
			} catch (IOException e) {
			    throw new BrowserEnableException(Message.fmt("enabler.cantwriteinstalledchrome",
							    e.getMessage()));
			}
		    }
		}
	    } // ChromeList
	    
	    /**
	     * Basic manipulation of XML in the overlay.rdf file.
	     * 
	     */
	    class Overlays {
		
		File overlays = null;
		String contents = null;
		
		/**
		 * The list entry whose presence in overlays.rdf marks the Mozilla enabler as registered.
		 */
		String enablerOverlay = "<RDF:li>chrome://rtxnsenabler/content/rtxnsenabler.xul</RDF:li>";
		
		/**
		 * Create the Overlay object given an NS directory.
		 *
		 */
		
		public Overlays(File netscapeDir) {
		    // A missing overlay directory leaves overlays and contents null, which containsEnabler
		    // reports as not installed; a missing file is only logged.
		    File overlayDir = new File(netscapeDir, "chrome/overlayinfo/navigator/content");
		    if(!overlayDir.exists() || !overlayDir.isDirectory()) {
			return;
		    }
		    overlays = new File(overlayDir, "overlays.rdf");	
		    if (overlays.exists()) {
			char[] cbuf = new char[(int) overlays.length()];
			try {
			    FileReader fr = new FileReader(overlays);
			    fr.read(cbuf);
			    fr.close();
			    contents = new String(cbuf);
			} catch (FileNotFoundException e) {
			    throw new BrowserEnableException(Message.fmt("enabler.cantreadoverlays",
								     e.getMessage()));
			} catch (IOException e) {
			    throw new BrowserEnableException(Message.fmt("enabler.cantreadoverlays",
								     e.getMessage()));
			}
		    }
		    else {
			debug.error("Can't find overlay.rdf");
		    }    
		}
	
		/**
		 * Adds the enabler overlay to the navigator overlay section.
		 */
		public boolean add() {
		    boolean success = false;
		    String navigatorOverlaySection = "<RDF:Seq about=\"chrome://navigator/content/navigator.xul\">";
		    int len = navigatorOverlaySection.length();
		    // Inserts the enabler entry just before the first </RDF:Seq> after the navigator
		    // overlay sequence opens, which makes it the last item. A file without that sequence
		    // throws; a sequence with no closing tag returns false without writing.
		    int i = contents.indexOf(navigatorOverlaySection);
		    if (i >= 0) {
			i = contents.indexOf("</RDF:Seq>", i + len);
			if (i > 0) {
			    contents = contents.substring(0, i) + enablerOverlay + contents.substring(i);
			    updateFile();
			    success = true;
			}
		    } else {
			throw new BrowserEnableException(Message.fmt("enabler.invalidoverlays"));
		    }
		    return success;
		}
		
		/**
		 * Removes the enabler overlay.
		 *
		 */
		public boolean delete() {
		    boolean success = false;
		    int len = enablerOverlay.length();
		    // Removes only the first occurrence, and writes the file only when something was
		    // removed.
		    int i = contents.indexOf(enablerOverlay);
		    if (i >= 0 && i <= contents.length() - len) {
			if (contents.length() <= i + len) {
			    contents = contents.substring(0, i);
			} else {
			    contents = contents.substring(0, i) + 
				contents.substring(i + enablerOverlay.length(), contents.length());
			}
			updateFile();
			success = true;
		    }
		    return success;
		}
			   
		public boolean containsEnabler() {
		    boolean enablerIsInstalled = false;
		    if ( (overlays != null) && (contents != null) && 
			 (contents.indexOf(enablerOverlay) > -1) ) 
			enablerIsInstalled = true;
		    return enablerIsInstalled;
		}
		
		/**
		 * Writes the contents back to the file.
		 */
		void updateFile() {
		    // Overwrites the file with contents; any write error becomes a BrowserEnableException.
		    try{
			FileWriter fw = new FileWriter(overlays);
			fw.write(contents);
			fw.close();
		    } catch (IOException e) {
			throw new BrowserEnableException(Message.fmt("enabler.cantwriteoverlays",
							e.getMessage()));
		    }
		}
	    } // Overlays
	
	/**
	 * Checks for name: if null or 0 length, then throw and exception.
	 * 
	 * @return boolean - true if name is valid
	 */

	private static boolean isValidName(String name)
	{
		if(name == null || name.length() == 0)
			throw new InvalidBrowserException(Message.fmt("browser.no_name"));
		return true;
	}
	
	/**
	 * @return String - string representation of the object Browser
	 */
	public String toString()
	{
		// Example: Browser name=IE kind=IE path=C:\Program Files\IE command=iexplore; a null name,
		// path or command is left out.
		StringBuffer buf = new StringBuffer("Browser");
		if (name != null)
			buf.append(" name=" + getName());
		if (kind != null)
			buf.append(" kind=" + getKind());
		if (path != null)
			buf.append(" path=" + path);	
		if (command != null)
			buf.append(" command=" + command);
			
		return buf.toString();
	}

	/**
	 * Infect the browser process with the given HWND.
	 * 
	 *
	 */
	public static HookInfo infestNS4xOnDemand(Window hWnd) {
		// Starts from an empty HookInfo, so callers get a non-null result when Netscape 4 support
		// is off; otherwise it hooks the process of the given window for the HTML domain.
		HookInfo infested = new HookInfo();
		if (isNetscape4xSupported()) {
			infested = DynamicEnabler.hookProcess(hWnd,
					DomainManager.getHtmlDomainName());
		}
		return infested;
	}
	
	/**
	 * Infect the browser process with the netscape 4.xx dll
	 * 
	 *
	 */
	
	public static HookInfo infestNS4xOnDemand()
	{
	    // Same as the window variant, but hooks all browsers through DynamicEnabler instead of one
	    // window.
	    HookInfo infested = new HookInfo();
	    if(isNetscape4xSupported())
	    {
		infested = DynamicEnabler.hookBrowsers();
	    }

	    return infested;
	}

	/**
	 * Returns whether Netscape4 should be supported based on the options file
	 *
	 */

	private static boolean isNetscape4xSupported() {
		// Off on every OS except Windows. On Windows it is on unless the infest_on_demand option
		// is present, and any value other than true (in any letter case) turns it off.
		boolean infestOnDemand = false;
		if (OperatingSystem.isWindows()) {
			String infestOnDemandStr = FtInstallOptions
					.getOption("rational.test.ft.browser.infest_on_demand");
			if (infestOnDemandStr != null) {
				infestOnDemand = new Boolean(infestOnDemandStr).booleanValue();
			} else {
				// default case
				infestOnDemand = true;
			}
		}
		return infestOnDemand;
	}
	
	/**
	 * Based on the options file and install path, return default list of browsers.
	 * 
	 */
	
	public static ArrayList getDefaultBrowsersList() {
		// Windows only; other systems get an empty list.
		ArrayList list = new ArrayList();
		if (OperatingSystem.isWindows()) {
			String browserList = OperatingSystem.getAllBrowsers();
			if (browserList == null)
				return list;
			if (browserList.trim().equals(""))
			    return list;
			
			// A trailing ; is appended so the loop also emits the last entry. Example: C:\a;C:\b
			// yields C:\a and C:\b. Netscape 4 directories are kept only when that support is on,
			// and doubled separators pass through as empty paths.
			StringBuffer browserListBuff = new StringBuffer(browserList);
			browserListBuff.append(';');
			browserList  = browserListBuff.toString();
			int pos = browserList.indexOf(';');
			int prevPos = 0;
			while (pos != -1) {
				String browserPath = browserList.substring(prevPos, pos);
				boolean enableIt = true;
				if (looksLikeNetscape4xBrowser(new File(browserPath))) {
					enableIt = isNetscape4xSupported();
				}
				if (enableIt)
					list.add(browserPath);
				prevPos = pos + 1;
				pos = browserList.indexOf(';', prevPos);
			}
			return list;
		}
	    
		return list;
	}
}
