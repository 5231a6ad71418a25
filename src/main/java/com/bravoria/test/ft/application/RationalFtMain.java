/*
 * Parses the launcher's command line into an ordered list of command objects and then runs them
 * one by one. main first does static set-up: install directory, look and feel, customization
 * archives and class path entries. It then filters PATH and parses the arguments into the commands
 * vector plus option fields. After parsing it applies the collected playback properties, opens the
 * session on the datastore, checks the datastore version and the log format, and runs the queued
 * commands in list order. Many options only set fields that later options read at parse time, so
 * values such as -datastore, -map or -insertbefore must come before the command that uses them.
 * Each known failure type is printed to standard error and ends with exit status 1.
 */
package com.bravoria.test.ft.application;

import com.ibm.rational.test.ft.extensions.IScriptPlayback;
import com.ibm.rational.test.ft.extensions.ScriptPlaybackExtensionUtil;
import com.ibm.rational.test.ft.extensions.ScriptRecordExtensionUtil;
import com.ibm.rational.test.ft.extensions.VSLoggerExtensionUtil;
import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.script.impl.DatastoreDefinition;
import com.bravoria.test.ft.services.BaseLog;
import com.bravoria.test.ft.services.FtInstallOptions;
import com.bravoria.test.ft.services.ILog;
import com.bravoria.test.ft.services.ILogMessage;
import com.bravoria.test.ft.sys.GACUtility;
import com.bravoria.test.ft.sys.OperatingSystem;
import com.bravoria.test.ft.sys.TestContext;
import com.bravoria.test.ft.ui.UiUtil;
import com.bravoria.test.ft.util.FontPreferences;
import com.bravoria.test.ft.util.FtClassLoader;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.JavaSystemUtilities;
import com.bravoria.test.ft.util.Message;
import com.bravoria.test.ft.util.OptionManager;
import com.bravoria.test.ft.util.OptionNotFoundException;
import com.bravoria.test.ft.util.StringUtilities;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * The main application for rational_ft
 * The command-line arguments are scanned and processing is delegated to other worker classes
 */

public class RationalFtMain
{
	// Constants used for arguments	
		// a parameter that gets passed when started by the eclipse plugin loader
	private final static String PDELAUNCH = "pdelaunch"; 
		
		// command-line options and their handlers
	private final static String DATASTORE = "datastore";
	/**
	 * Option names are compared after the leading dash is removed and the argument is lowercased,
	 * so each constant tested with equals must stay lowercase to match.
	 */
	private final static String PROJECT_PATH = "projectpath";
	private final static String CLIENT_MAILSLOT = "mailslot";
	private final static String IDE_MAILSLOT = "idemailslot";
	private final static String IDE_TYPE = "idetype";
	/**
	 * Session host, port and id are written straight to the current script playback as they are
	 * parsed. When all three end up set, setPlaybackProperties notifies the option manager.
	 */
	private final static String SESSION_HOST = "session_host";
	private final static String SESSION_PORT = "session_port";
	private final static String SESSION_ID = "session_id";
	/**
	 * These constants double as the keys of playbackProperties, and setPlaybackProperties compares
	 * against them to pick the matching setter.
	 */
	private final static String TM_USER = "user";
	private final static String TM_PASSWORD = "password";
	private final static String TM_PROJECT = "project";
	private final static String LOG_BUILD = "build";
	private final static String LOG_FOLDER = "logfolder";
	private final static String LOG_NAME = "log";
	private final static String STARTIDE = "startide";
	private final static String ACTIVATE = "activate";
	private final static String CREATESCRIPT = "createscript";
	private final static String CREATEHELPERSUPER = "createhelpersuper";
	private final static String RECORDSCRIPT = "recordscript";
	private final static String OPENSCRIPT = "openscript";
	private final static String LINE = "line";
	private final static String OPENHELP = "openhelp";
	private final static String RECORD = "record";
	private final static String KEYWORD_RECORD = "kwrecord";
	private final static String COMPILE = "compile";
	private final static String PLAYBACK = "playback";
	private final static String DISPLAY = "display";
	private final static String EDIT = "edit";
	private final static String COMPARE = "compare";
	private final static String CREATE = "create";
	private final static String CREATEMAP = "createmap";
	private final static String MERGEMAP = "mergemap";
	private final static String COMBINEMAPS = "combinemaps";
	private final static String UPDATESCRIPTDEFS = "updatescriptdefs";
	private final static String HELPER = "helper";
	private final static String REGENHELPERS = "regenhelpers";
	/**
	 * -args hands every remaining argument to the last script command as script arguments, so it
	 * must be the final option on the line.
	 */
	private final static String SCRIPT_ARGUMENTS = "args";
	private final static String RESET_OPTION = "reset";
	private final static String RESET_ALL_OPTIONS = "resetall";
	private final static String ENABLE = "enable";
	private final static String OBJECTLIBRARY = "objectlibrary";
	private final static String ENABLENAME = "enablename";
	private final static String DISABLEALL = "disableall";
	private final static String APPCONFIG = "appconfig";
	private final static String INSPECTOR = "inspector";
	/**
	 * -insertafter N is stored as insertBefore N+1, so both options fill the same field and are
	 * consumed the same way.
	 */
	private final static String INSERTAFTER = "insertafter";
	private final static String INSERTBEFORE = "insertbefore";
	private final static String CREATE_TESTOBJECT = "createtestobject";
	private final static String CREATE_VP = "createvp";
	private final static String MAP = "map";
	private final static String FROM = "from";
	private final static String TO = "to";
	private final static String ORIGINAL = "original";
	private final static String DATAPOOL= "datapool";
	private final static String ITERATION_COUNT = "iterationcount";
	private final static String HELPERSUPER = "helpersuper";
	private final static String SCRIPT = "script";
	private final static String FROMMAP = "frommap";
	private final static String BASELINE = "baseline";
	private final static String CHECKOUT = "checkout";
	private final static String ADD_SCRIPT_TO_CC = "addscripttocc";
	private final static String ADD_DATASTORE_TO_CC = "adddatastoretocc";
	private final static String LANGUAGE = "language";
	private final static String WRITECONFIG = "writeconfig";
	private final static String OTHER_CONFIG_FILE = "configfile";
	private final static String SIMPLESCRIPT = "simplescript";
	private final static String EXEC_MODE = "execmode";
	private final static String EXEC_MODE_ARGS = "execmodeargs";
	private final static String UPDATE_PLUGINS = "updateplugins";
	private final static String START_PLUGINS = "startplugins";
	private final static String INSERT_VP = "insertvp";
	private final static String INSERT_DATA = "insertdata";
	private final static String INSERT_SCRIPT_COMMAND = "insertscriptcommand";
	/**
	 * Used by setInstallDir to strip surrounding double quotes from the install directory value.
	 */
	private final static String QUOTE="\"";

	/** The debugger */
	private static FtDebug debug = null;
	
	/** The list of command-line actions found on the command line */
	private Vector commands = new Vector();
	
	/** The specified Datastore (may come from the eclipse GUI as a "-datastore" option) */
	private static String datastore = null;
	
	/** The specified project path (can come only through command-line "-projectPath" option) */
	private static String projectPath = null;
	
	/** The specified language (came from the eclipse GUI as a "-language" option) */
	private static String language = ""; // blank to start
	
	/** The specified line for insertions */
	private int insertBefore = -1; // -1 for not set
	
	/** The specified shared map name */
	private String sharedMapName = null;
	
	/** The specified shared datapool name */
	private String sharedDatapoolName = null;
	
	/** The specified helper superclass name */
	private String helperSuperclass = null;
	
	/** The specified baseline name for a comparison */
	private String baseline = null;
	
	/** The specified script name */
	private String script = null;
	
	/** The specified source or destination datastore map name */
	private String fromMap = null, toMap = null;
	
	/** The specified "original map" file - used for simple map merging */
	private String originalMap = null;
	
	/** Indicates whether or not a recorded script's embedded datascript should be updated. */
	private boolean updateScriptDefs = false;
	
	/** rational_ide mailslot name */
	private static String mailslotName = null;
	
	/** The "client" for the rational_ide that is fronting the script being played back */
	private static IRational_ide ideClient = null;
	
	/** The hashtable for holding playback properties, like user name, password, project name and buid id, etc. */
	private Hashtable playbackProperties = new Hashtable();
	
    	/** indicator that writeconfig command specified */
       public boolean writeconfig = false;

	/** indicator that a keyword record command is specified */
	private boolean kwRecording = false;

	/** indicator that a keyword playback command is specified */
	private static boolean kwPlayback = false;
	
	/** indicator of a keyword name from a previous KW record command */
	private String kwName = null;
	
	/** record script object for this session */
	private String kwScript = null;
	
	/** Remote Moudle Testing (RMT) datastore path */
	private String kwRmtDatastore = null;
	
	/** file path to the .mck file that contains the keyword methods and their RMT API specifications */
	private String kwFileName = null;
	
	/** logType to set rt.log_format option to */
	private String logType = null;
	
	/** other config file name */
	private static String otherConfigFile = null;
	
	private String adapterType = null;

	/**
	 * Starts true and is set to the negation of the -simplescript value. Record, create and insert
	 * commands read it when they are parsed, so -simplescript must come before them.
	 */
	private boolean isNotModel = true;
	
	/**
	 * Entry point. The steps are order-sensitive: static set-up, environment cleanup, parsing,
	 * playback properties, session start, log format, datastore check and then running the
	 * commands. Each step depends on the state left by the one before.
	 */
	public static void main(String[] args)
	{
		RationalFtMain rationalFt = null;
		rational_ft_impl rationalFtImpl = null;
		try
		{
            // Static set-up runs first so customization archives and, because true is passed,
            // class path entries are on the test class loader before any command is created.
            performStaticInitialization (args, true);			
			
			// Create the debugger, if it was not already created
			if(debug == null) {
				debug = new FtDebug("rational_ft");
			}
			
			rationalFt = new RationalFtMain();		
			// PATH is filtered and one environment variable is unset before any command is created
			// or run.
			rationalFt.cleanupEnvironment();
			// Fills commands and the option fields. Throws PrintHelpException for an empty line or
			// -?/-help, and InvalidCommandLineException for a malformed option; both are handled
			// below.
			rationalFt.parseArgs(args);
			// Must follow parseArgs, because it reads the playbackProperties collected there and
			// pushes the iteration count into playback commands already in the list.
			rationalFt.setPlaybackProperties();
			rationalFtImpl = new rational_ft_impl();

			// The IDE client is static and is set only by parseArgs when -idetype is given without
			// -startide, so it may be null here.
			rational_ft_impl.setIDEClient(ideClient);
			// The session is opened with the -datastore value, which is still null when no
			// datastore was given.
			rationalFtImpl.initTheSession(datastore);
			rationalFtImpl.setMailslotName(mailslotName);
			
			// logType holds the -rt.log_format value and is validated here, not during parsing. A
			// null logType counts as valid, so leaving the option out never raises this error.
			if (!rationalFt.isLogTypeValid())
			{
				String msg = Message.fmt("rational_ft.no_option_value", rationalFt.getLogType(), "[html,text,TPTP,TestManager,none]");			
				throw new InvalidCommandLineException(msg);				
			}
			else
			{
				// Applies the log format right away through an Option command, so it is in effect
				// before any queued command runs.
				rationalFt.setLogTypeOption();
			}
			
			// Only validate datastore when not doing some action that does not require
			//      the datastore to be validated ...
			//      writeconfig if that is only command
			if ( !rationalFt.writeconfig || ( rationalFt.writeconfig && rationalFt.getNumberofCommands() > 1 ) ) {
                // validate if -datastore was specified (for playback-related errors, should happen
                //   before datastore dependencies are created
                if (datastore != null) {
                    // The datastore check is skipped only when -writeconfig is the sole command.
                    // For example, '-writeconfig app.exe' alone gives one command and skips it,
                    // while adding -playback gives two commands and runs it. When no definition is
                    // found for the path, no version check happens.
                    DatastoreDefinition dd = DatastoreDefinition.get(datastore);
                    if(dd!=null){
                        // The mismatch handler is an inner class created on rationalFt, so it can
                        // look through that instance's command list for a playback log.
                        DatastoreVersionChecker dvc = new DatastoreVersionChecker(rationalFt.new  DsVersionMismatchHandler( ));
                        // On a failed project version check, the session opened above is closed
                        // before the process exits with status 1.
                        if (dvc.checkProjectVersion(dd) == false) {
                            rationalFtImpl.terminateTheSession();	
                            System.exit(1);
                        }
                        // Projects of the NET subtype force UTF-8 script encoding; if that option
                        // is not found, the error is ignored and start-up continues.
                        if(dd.getProjectSubType().equals("NET")){
                            try{
                                OptionManager.set("rt.script_encoding","UTF-8");
                            }catch(OptionNotFoundException e){
                                
                            }
                        }
                    }
                }
			}

	    	// Saved font preferences, when present and readable, are applied through
	    	// UiUtil.setFontAll before any command runs.
	    	if ( FontPreferences.exists() )
	    	{
	    		FontPreferences font  = FontPreferences.getFontPreferences();
	    		if ( font != null )
	    		{
	    			UiUtil.setFontAll( font.getName(), font.getStyle(), font.getSize() );
	    		}
	    	}
			
			// The queued actions are listed only when debug output is enabled.
			if(FtDebug.DEBUG) {
				rationalFt.dumpAll();
			}
			// Runs the commands in list order. Any exception escapes to the handlers below, and
			// the remaining commands are skipped.
			rationalFt.run();
			
                     
			// With a client mailslot set, the main thread sleeps indefinitely and catches every
			// interruption. The session is then not terminated and System.exit is not reached from
			// here, so the process ends only from outside.
			if(mailslotName!=null)
			{
				//since eclipse is keeping rft process running
				//we had to keep it open to get the complete message from the slot
				//otherwise remote logging calls were not able to finish the message from slot
				while (true){
					try{
						Thread.sleep(Long.MAX_VALUE);

					}catch (Exception e){
						
					}		
				}
			}
			// Same condition as the datastore check: the session is terminated unless -writeconfig
			// was the only command.
			if ( !rationalFt.writeconfig || ( rationalFt.writeconfig && rationalFt.getNumberofCommands() > 1 ) ) { 
			    rationalFtImpl.terminateTheSession();
            } 
			System.exit(0);
		}
		catch(PrintHelpException e)
		{
			// Help requests, including an empty argument list, print the usage text when the
			// instance exists and exit with status 0 rather than 1.
			if(rationalFt!=null)
				rationalFt.printHelp();
			System.exit(0);
		}
		catch(InvalidCommandLineException e)
		{
			// Each known failure type is traced when debug output is on, printed to standard error
			// with its own prefix, and ends with exit status 1.
			if(FtDebug.DEBUG && debug!=null)
			{					
				debug.warning("rational_ft got InvalidCommandLineException " + e.getMessage());
			}
			System.err.println("Invalid rational_ft command line: " + e.getMessage());
			System.exit(1);
		}
		catch(ScriptCompileException e)
		{
			if(FtDebug.DEBUG && debug!=null)
			{					
				debug.warning("rational_ft got ScriptCompileException " + e.getMessage());
			}
			System.err.println("Script Compile Failure: " + e.getMessage());
			System.exit(1);
		}
		catch(ScriptPlaybackException e)
		{
			if(FtDebug.DEBUG && debug!=null)
			{					
				debug.warning("rational_ft got ScriptPlaybackException " + e.getMessage());
			}
			System.err.println("Script Playback Failure: " + e.getMessage());
			System.exit(1);
		}
		catch(CommandLineProcessingException e)
		{
			if(FtDebug.DEBUG && debug!=null)
			{					
				debug.warning("rational_ft got CommandLineProcessingException " + e.getMessage());
			}
			// Command processing failures print only their message, without a prefix.
			System.err.println(e.getMessage());
			System.exit(1);
		}
		catch(Throwable e)
		{
			// For any other throwable, the debugger is created if static set-up failed before
			// making it, and the stack trace is traced at debug level. The finally block still
			// prints the stack trace and exits with 1 even if tracing itself throws.
			try
			{
				if(debug==null) {
					debug = new FtDebug("rational_ft");
				}
				if(debug.getTraceLevel() >= FtDebug.DEBUG_LEVEL)
				{
					debug.debug("rational_ft: " + e);
					debug.stackTrace("rational_ft", e, FtDebug.DEBUG_LEVEL);
				}

				System.err.println("Unhandled exception in rational_ft: " + e);
			}
			finally
			{
				e.printStackTrace();
				System.exit(1);
			}
		}
	}
	
	/**
	 * Receives version-mismatch status flags from the datastore checker and reports them in the
	 * playback log or, when there is no log, in a dialog.
	 */
	private class DsVersionMismatchHandler implements DatastoreVersionChecker.IDatastoreMisMatchListener{
		
		
		public void handleDSMismatch(int statusFlag){
			String message = null;
			String title = null;
			ILogMessage logMessage  = null;
			ILog playbackLog = getPlaybackLog();
			// The flags form a bit set. When neither major bit is set, the mismatch is minor: only
			// a warning is logged, and nothing is shown when there is no playback log. Any major
			// bit makes it a failure.
			if ((statusFlag & DatastoreVersionChecker.MAJOR_NEWER) == 0 &&
					(statusFlag & DatastoreVersionChecker.MAJOR_OLDER) == 0 ){
				// only a minor version incompatibility
				message = Message.fmt("rational_ft.badminorversion");
				if (playbackLog!=null){
					title = Message.fmt( "rational_ft.badversiontitle" );
					logMessage = playbackLog.createMessage (BaseLog.RESULT_WARNING, BaseLog.EVENT_GENERAL, title);
					logMessage.setProperty( "additional_info", message );
					playbackLog.write(logMessage);	
				}
			}
			else{ 
				message = Message.fmt("rational_ft.badmajorversion");
				title = Message.fmt( "rational_ft.badversiontitle" );
				if (playbackLog!=null){
					logMessage = playbackLog.createMessage (BaseLog.RESULT_FAIL, BaseLog.EVENT_GENERAL, title);
					logMessage.setProperty( "additional_info", message );
					playbackLog.write(logMessage);	
				}
				else if(isPlayback()==false) { 
					if(ideClient != null) {

						JOptionPane.showMessageDialog(null,message, title,
								JOptionPane.ERROR_MESSAGE);
					}
				}
			}

		}
	}
	
	/**
	 * Stores the keyword-playback mode in the static flag returned by isKwPlayback, then runs the
	 * common static set-up.
	 */
	public static void performStaticInitialization (String[] args,
			boolean runningHeadlessEclipse, boolean isKeywordPlayback){
            
	    kwPlayback = isKeywordPlayback;
	    performStaticInitialization (args, runningHeadlessEclipse);
	}

	/**
	 * Static set-up shared by main and other callers. An install directory that does not exist
	 * throws InvalidCommandLineException before anything else is set up. The debugger is created
	 * here, so code that runs earlier cannot trace through it.
	 */
	public static void performStaticInitialization (String[] args,
			boolean runningHeadlessEclipse){
		
		// If set, remember the install dir;
		// this will be returned instead of the value from the Windows Registry
	    String installDir=JavaSystemUtilities.getInstallDir();
	    // setInstallDir throws for a path that does not exist, which aborts start-up.
	    if(installDir!=null){
	    	setInstallDir(installDir);
	    }

		// get all custom look and feels
		UiUtil.setDefaultLookAndFeel();
		// Any failure while updating the plugin properties is swallowed so that start-up
		// continues.
		try{
			IvoryPluginProperties.updateProperties();	
		}catch(Throwable t){
			//added to make sure whatever happens here does not cause early exit 
		}
		// if other test programs need to load the test supported API,
		// then the assembly must be registered
		if(GACUtility.doesTestAssemblyNeedRegistration()){
			// The assembly name is registered only when both GACUtility checks return true.
			if(GACUtility.gACTestingAssembly()){
				GACUtility.registerAssemblyName();
			}
		}
		
		// Create the debugger
		debug = new FtDebug("rational_ft");

		// The JVM details and each argument are traced at verbose level, showing the arguments as
		// received before they are decoded in parseArgs.
		if(FtDebug.DEBUG && debug.getTraceLevel() >= FtDebug.VERBOSE)
		{	
			debug.verbose("In rational_ft.main()");
			debug.verbose("java.runtime.version: " + System.getProperty("java.runtime.version"));
			debug.verbose("java.vendor: " + System.getProperty("java.vendor"));
			debug.verbose("java.home: " + System.getProperty("java.home"));
			debug.verbose("java.class.path: " + System.getProperty("java.class.path"));

			for(int i = 0; i < args.length; i++)
				debug.verbose("  arg[" + i + "]=" + args[i]);
		}

		// now find all jar files in custom dir and load them
        attachCustomizationJARs(TestContext.getClassLoader());
		
		
		// Class path entries are appended only for the headless launch, skipping files that are
		// already listed as cached plugins.
		if(runningHeadlessEclipse) {
            attachCommandLineClassPathJars(TestContext.getClassLoader());
		}	    
	}
	
	// Helper method to retrieve the test log from playback
	private ILog getPlaybackLog() {

		// Returns the log of the first playback command in list order, or null when no playback
		// command is queued.
		ILog playbackLog = null;
		Object command = null;

		for(int i = 0; i < commands.size(); i++){

			command = commands.elementAt(i);
			if(command instanceof IScriptPlayback){
				playbackLog = ((IScriptPlayback)command).getScriptPlaybackLog();
				break;
			}
		}
		return playbackLog;
	}
	// Helper method to find out if a playback command is present
	private boolean isPlayback() {
			
		// Linear scan of the command list that returns true as soon as any queued command is a
		// script playback.
		Object command = null;

		for(int i = 0; i < commands.size(); i++){

			command = commands.elementAt(i);
			if(command instanceof IScriptPlayback){
				return true;
			}
		}
		return false;
	}
	
	
	
	
	/**
	 * Strips one leading double quote and, only in that case, one trailing one, so a quoted value
	 * such as "/opt/ft" becomes /opt/ft. A null value or a path that does not exist throws
	 * InvalidCommandLineException naming the install-directory environment variable; only an
	 * existing path is stored.
	 */
	private static void setInstallDir(String installDir){
		if(installDir!=null){
	    	//maker sure we have a formatted directory
			if(installDir.startsWith(QUOTE)){
				installDir=installDir.substring(1);
				if(installDir.endsWith(QUOTE))
					installDir=installDir.substring(0,installDir.length()-1);
			}
	    	
	    	// check to see if it exists
	    	if(new File(installDir).exists()){
	    		FtInstallOptions.setInstallDir(installDir);
	    	}
	    	else{
	    		String msg = Message.fmt("rational_ft.installdir_not_found", "IBM_RATIONAL_RFT_INSTALL_DIR", installDir);
				throw new InvalidCommandLineException(msg);
	    	}
	    }
	    else{
	    	String msg = Message.fmt("rational_ft.installdir_null", "IBM_RATIONAL_RFT_INSTALL_DIR");
			throw new InvalidCommandLineException(msg);	
	    }
	}
	

	/**
	 * Adds each archive and native library from the customization directory: .jar and .zip files
	 * are appended to the given class loader, and .dll and .so files are loaded with System.load.
	 * Errors on a single file are ignored, so one bad file does not stop the others.
	 */
	private static void attachCustomizationJARs(FtClassLoader cl)
	{
		if(FtDebug.DEBUG) {
			debug.debug("attachCustomizationJARs: classLoader: " + cl);
		}

		String customizationDir = null;
		// A failure to find the directory is only traced. The method then returns because the name
		// is still null.
		try
		{
			customizationDir = OperatingSystem.getCustomizationDir();
		}
		catch(Throwable e)
		{
			debug.stackTrace("Error determining the customization directory ", e, FtDebug.WARNING);
		}
		
		File customDir = customizationDir == null ? null : new File(customizationDir);
		if(customizationDir == null || (!customDir.exists()))
			return;	// no existing customizations for this product installation

		File[] customJARS = customDir.listFiles(new FileFilter()
		{
			public boolean accept(File file) 
			{
					
				// Extensions are matched on the lowercased path so that names such as X.JAR are
				// accepted, while the original path is passed to the assembly check.
				String lname = (file != null ? file.getPath().toLowerCase() : null), name = (file != null ? file.getPath() : null);

				// Only add files that end in .jar or .zip or .dll or .so
				// .NET assembly dlls are skipped, because a CLR load error
				//   would abort the loading loop in the JVM
				boolean add = (lname != null &&
						(lname.endsWith(".jar") || lname.endsWith(".zip") || 
								(lname.endsWith(".dll") && !OperatingSystem.isDllNetAssembly(name)) || 
								lname.endsWith(".so")));	
				
				debug.warning("File: " + name + " added to custom list");
				return add;
			}
		});

		// listFiles returns null when the directory cannot be read, and that case is treated as an
		// empty list.
		for(int iFile = 0, length = (customJARS != null ? customJARS.length : 0) ; iFile < length; iFile++)
		{
			// Archives are appended to the class loader, native libraries are loaded directly
			if(customJARS[iFile].getName().toLowerCase().endsWith(".jar") || customJARS[iFile].getName().toLowerCase().endsWith(".zip"))
			{
				try
				{
					cl.append(customJARS[iFile].getPath());
				}
				catch(Exception e) 
				{ 
				} 
			}
			else
				// Force the native library to get loaded
			try { System.load(customJARS[iFile].getPath()); } catch(Throwable e) { }
		}
	}
	
	/**
	 * Appends each class path entry to the class loader unless it names one of the cached plugin
	 * files. When there is no cached plugin list, or the list is empty, nothing is appended at
	 * all.
	 */
	private static void attachCommandLineClassPathJars(FtClassLoader cl)
	{
		String path = System.getProperty("java.class.path");
	
		if (path == null)
			return;
	
		String[] filenames = JavaSystemUtilities.getCachedIvoryPlugins();
		if (filenames == null || filenames.length == 0)
			return;

		File[] files = new File[filenames.length];
		for (int i = 0; i < files.length; i++)
			files[i] = new File(filenames[i]);
		
		// Entries are split on the platform path separator. For example, class path a.jar:b.jar
		// with b.jar cached appends only a.jar.
		StringTokenizer tokenizer = new StringTokenizer(path, File.pathSeparator);
		while (tokenizer.hasMoreTokens()) {
			String pathElement = tokenizer.nextToken();
			if (!contains(files, pathElement)) {
				try {
					cl.append(pathElement);
				}
				catch (Exception e) {
					// We don't care about exceptions. No need to log info
				}
			}
		}
	}
	
	/**
	 * Compares with File.equals, which matches abstract pathnames rather than resolved files, so a
	 * relative path and an absolute path to the same file count as different.
	 */
	private static boolean contains(File files[], String filename)
	{
		File f = new File(filename);
		for (int i = 0; i < files.length; i++) {
			if (f.equals(files[i]))
				return true;
		}
		
		return false;
	}
	
	
	/**
	 * Works in two passes: the first decodes every argument in place, and the second walks them
	 * with an index i that each option moves past the values it consumes. Commands are appended in
	 * the order their options appear, and options that set fields affect only commands parsed
	 * after them. The IDE type, IDE mailslot and keyword-record values are gathered during the
	 * loop and acted on after it.
	 */
	private void parseArgs(String[] args) throws InvalidCommandLineException,
	PrintHelpException
	{
		// An empty command line is treated as a help request.
		if(args.length == 0)
			throw new PrintHelpException();

		boolean 	sawStartIde = false;
		String 		ideMailslotCmd = null;
		String 		ideTypeCmd = null;

		// remove the encoding
		for(int i = 0; i < args.length; i++)
		{
			// Arguments are decoded in place, so later scans of args, such as getLanguageArg and
			// the playback argument lists, see the decoded values.
			args[i] = StringUtilities.getUnencodedString( args[i] );
		}

		for(int i = 0; i < args.length; i++)
		{
			// Arguments without a leading dash go to the else branch at the end of the loop, which
			// attaches them to the most recent script command.
			if(args[i].startsWith("-"))
			{
				// The dash is removed and the name is lowercased, so -PlayBack and -playback are
				// the same option.
				String option = args[i].substring(1).toLowerCase();
										
				{
					if(option.equals("?") || option.equals("help"))
					{
						throw new PrintHelpException();
					}

					else if(option.equals(PDELAUNCH))
					{
						continue; // skip and go to next arg (non-fatal for this argument)
					}
										
					else if (option.equals(STARTIDE)) // for bringing up the Eclipse IDE
					{
						String ideType = null;
						// The IDE type is the next argument whatever it looks like; only a missing
						// value is an error.
						if(++i < args.length) {
							ideType = args[i];
						}

						if(ideType==null)
						{
							String msg = Message.fmt("rational_ft.no_idetype_to_start");                        				
							throw new InvalidCommandLineException(msg);
						}

						commands.addElement(new StartIde(ideType));
						sawStartIde = true; // we can only get ide if we didn't explicity ask for one

					}              
					else if (option.equals(ACTIVATE)) // for bringing active Eclipse window
					{
						commands.addElement(new Activate());
					}
					else if(option.equals(SIMPLESCRIPT)) {
						if(++i < args.length) {
							// '-simplescript true' sets isNotModel to false, and any other value
							// sets it to true. A trailing -simplescript with no value leaves it
							// unchanged.
							isNotModel = !Boolean.parseBoolean(args[i]);
						}
					}
					else if (option.equals(RECORDSCRIPT))
					{
						// Script recording is limited to Windows; on other systems this option
						// prints the usage text instead of raising an error.
						if(!OperatingSystem.isWindows())
						{
							throw new PrintHelpException();
						}
						String filename = null;
						int j = i + 1;
						if(j < args.length) {
							filename = args[j];
						}

						// Detect the likely case where filename is being mistaken for a getArg
						if(filename == null || filename.charAt(0) == '-') {
							commands.addElement(new RecordScript(null));
						} else {
							commands.addElement(new RecordScript(filename));
							i = j;
						}
					}
					else if (option.equals(CREATESCRIPT))
					{
						commands.addElement(new CreateScript());
					}
					else if (option.equals(OPENSCRIPT))
					{
						String filename = null;
						if(++i < args.length) {
							filename = args[i];
						}

						if(filename==null)
						{
							String msg = Message.fmt("rational_ft.no_script_to_open");										
							throw new InvalidCommandLineException(msg);
						}

						commands.addElement(new OpenScript(filename));
					}
					else if (option.equals(LINE))
					{           	
						// The line must be a positive integer. It is stored statically on
						// ScriptBase rather than in a command, so its position relative to other
						// commands does not tie it to any one of them.
						int line = 0;
						
						if(++i < args.length) {
							line = Integer.parseInt(args[i]);
						}
						else
						{
							String msg = Message.fmt("rational_ft.no_line_given");
							throw new InvalidCommandLineException(msg);
						}

						if ( line <= 0 )
						{
	            			String msg = Message.fmt("rational_ft.invalid_line");
							throw new InvalidCommandLineException(msg);
						}

						ScriptBase.setLine(line); 
					}
					else if (option.equals(OPENHELP))
					{
						String helpTopic = null;
						if(++i < args.length) {
							helpTopic = args[i];
						}
						if(helpTopic==null)
						{
							String msg = Message.fmt("rational_ft.no_help_topic", option);	
							throw new InvalidCommandLineException(msg);
						}

						commands.addElement(new OpenHelp(helpTopic));
					}
					// For ScriptRecord/ScriptCreate commands: add some language detection here
					else if (option.equals(LANGUAGE))
					{           	
						// -language stores its value in the static language field, which
						// getLanguageArg returns for every later record, create or
						// helper-superclass command.
						if(i == args.length - 1)
						{
							String msg = Message.fmt("rational_ft.no_option_value", args[i]);
							throw new InvalidCommandLineException(msg);
						}
						language = args[++i];
					}
					else if (option.equals(DATASTORE))
					{
						if(i == args.length - 1)
						{
							String msg = Message.fmt("rational_ft.cmd_line.no_datastore", option);	
							throw new InvalidCommandLineException(msg);
						}

						// Only one -datastore is accepted per run.
						if(datastore!=null)
						{
							String msg = Message.fmt("rational_ft.too_many_datastores", option);								
							throw new InvalidCommandLineException(msg);
						}

						datastore = args[++i];

						// Only add check datastore command if an IDE getArg is present.
						if(sawStartIde)
						{
							// CheckDatastore is queued only when -startide appeared earlier on the
							// line; a -startide placed after -datastore does not add it.
							commands.addElement(new CheckDatastore());
						}

						// The existence check runs after the field is set, so the field is cleared
						// again before the error is thrown.
						if(!new File(datastore).exists()) {
							String savedDatastore = datastore;
							datastore = null;
							String msg = Message.fmt("rational_ft.datastore_not_found", option, savedDatastore);
							throw new InvalidCommandLineException(msg);
						}
					}
					else if (option.equals(RECORD))
					{ if(!OperatingSystem.isWindows())
					{
						throw new PrintHelpException();
					}
					String scriptName = null;
					// The script name is optional. If -record is last or is followed by another
					// option, the name held by the last ScriptBase command in the list is reused.
					if(i == args.length - 1 || args[i + 1].startsWith("-"))
					{
						scriptName = getScriptNameFromLastCommand();
					}
					else
					{
						scriptName = args[++i];
					}

					if(scriptName==null)
					{
						String msg = Message.fmt("rational_ft.no_record_script", option);								
						throw new InvalidCommandLineException(msg);
					}
					if(insertBefore <=0){
                                            commands.addElement(ScriptRecordExtensionUtil.getScriptRecord(scriptName, true, 0, sharedMapName, sharedDatapoolName, helperSuperclass, getLanguageArg(args),isNotModel));
                                           
					}
					else{
                                            commands.addElement(ScriptRecordExtensionUtil.getScriptRecord(scriptName, false,insertBefore, null, null, null, null,isNotModel));
                                            insertBefore = -1;
					}

					}
					else if (option.equals(KEYWORD_RECORD))
					{
						if(!OperatingSystem.isWindows())
						{
							throw new PrintHelpException();
						}
						// Keyword recording reads up to four positional values in order: the
						// keyword name, the kwRmtDatastore value, the keyword file and the script
						// name. The first three must be present and must not start with a dash.
						String kwName = null;
						if(i != args.length - 1 && !args[i + 1].startsWith("-"))
						{
							kwName = args[++i];
						}

						if(kwName == null)
						{
							String msg = Message.fmt("rational_ft.no_keyword", option);								
							throw new InvalidCommandLineException(msg);
						}

						String kwRmtDatastore = null;
						if(i != args.length - 1 && !args[i + 1].startsWith("-"))
						{
							kwRmtDatastore = args[++i];
						}

						if(kwRmtDatastore == null)
						{
							String msg = Message.fmt("rational_ft.no_keyword", option);								
							throw new InvalidCommandLineException(msg);
						}

						String kwFileName = null;
						if(i != args.length - 1 && !args[i + 1].startsWith("-"))
						{
							kwFileName = args[++i];
						}

						if(kwFileName == null)
						{
							String msg = Message.fmt("rational_ft.no_keyword", option);								
							throw new InvalidCommandLineException(msg);
						}

						String scriptName = null;
						if(i == args.length - 1 || args[i + 1].startsWith("-"))
						{
							scriptName = getScriptNameFromLastCommand();
						}
						else
						{
							scriptName = args[++i];
						}

						if(scriptName==null)
						{
							String msg = Message.fmt("rational_ft.kw.no_record_script", option);								
							throw new InvalidCommandLineException(msg);
						}
						// No command is queued here; the values are saved, and the keyword record
						// command is built after the loop, so it is the last command in the list.
						kwRecording = kwName != null && scriptName != null && kwRmtDatastore!= null && kwFileName!= null;
						this.kwName = kwName;
						this.kwScript = scriptName;
						this.kwRmtDatastore = kwRmtDatastore;
						this.kwFileName = kwFileName;
					}
					else if (option.equals(COMPILE))
					{
						String scriptName = null;
						if(i == args.length - 1 || args[i + 1].startsWith("-"))
						{
							scriptName = getScriptNameFromLastCommand();
						}
						else
						{
							scriptName = args[++i];
						}

						if(scriptName==null)
						{
							String msg = Message.fmt("rational_ft.no_compile_script", option);								
							throw new InvalidCommandLineException(msg);
						}

						commands.addElement(new ScriptCompile(scriptName));
					}
					else if (option.equals(PLAYBACK))
					{
						// The playback object is built with the datastore known at this point, so
						// -datastore must come earlier. The project path is set now and is updated
						// again if -projectpath follows.
						String scriptName = null;
						if(i == args.length - 1 || args[i + 1].startsWith("-"))
						{
							scriptName = getScriptNameFromLastCommand();
						}
						else
						{
							scriptName = args[++i];
						}

						if(scriptName ==null)
						{
							String msg = Message.fmt("rational_ft.no_playback_script", option);								
							throw new InvalidCommandLineException(msg);
						}

						IScriptPlayback playback = ScriptPlaybackExtensionUtil.
						getScriptPlayback(datastore, scriptName, args, 0);
						commands.addElement(playback);
						playback.setProjectPath(projectPath);
					}
					else if (option.equals(SCRIPT_ARGUMENTS))
					{
						if(i == args.length - 1)
						{
							String msg = Message.fmt("rational_ft.no_script_arguments", option);								
							throw new InvalidCommandLineException(msg);
						}
						// At least one value must follow -args. Every remaining argument,
						// including ones that start with a dash, is handed to the last script
						// command, and i jumps to the end so parsing stops.
						i++;
						if(!addArgumentsToPlayback(args, i)){
							String msg = Message.fmt("rational_ft.no_playback_for_script_arguments", option);								
							throw new InvalidCommandLineException(msg);
						}
						i = args.length-1;
					}
					else if (option.equalsIgnoreCase(PROJECT_PATH))
					{
						// -projectpath also updates every playback command already queued, so it
						// works whether it comes before or after -playback.
						if (i == args.length-1 || args[i+1].startsWith("-")) {
							String msg = Message.fmt("rational_ft.project_path.no_path_specified", option);
							throw new InvalidCommandLineException(msg);
						}
						projectPath = args[++i];
						for (int command = 0; command < commands.size(); command++) {
							if (commands.elementAt(command) instanceof IScriptPlayback)
								((IScriptPlayback)commands.elementAt(command)).setProjectPath(projectPath);
						}

					}
					else if (option.equalsIgnoreCase(OTHER_CONFIG_FILE))
					{
						// -configfile requires a playback command parsed earlier and an existing
						// file. The static value is read later through getOtherConfigFileName.
						if (i == args.length-1 || args[i+1].startsWith("-")) {
							String msg = Message.fmt("rational_ft.configfile_not_specified", option);
							throw new InvalidCommandLineException(msg);
						}
						otherConfigFile = args[++i];
    					                        boolean playbackSpecified = false;
						for (int command = 0; command < commands.size(); command++) {
							if (commands.elementAt(command) instanceof IScriptPlayback)
								playbackSpecified = true;
						}						
						if (!playbackSpecified) {
							String msg = Message.fmt("rational_ft.playback_not_specified", option);
							throw new InvalidCommandLineException(msg);
						}
						if (!new File(otherConfigFile).exists()) {
							String msg = Message.fmt("rational_ft.configfile_not_found", otherConfigFile);
							throw new InvalidCommandLineException(msg);
						}												

					}					

					else  if (option.equals(APPCONFIG)){
						String appConfigArg=null;
						//check if the appconfigarg is specified
						if(i != args.length - 1 && !args[i + 1].startsWith("-")){
							appConfigArg= args[++i];
						}
						commands.addElement(new AppConfigTool(appConfigArg,false));
					}
					else if (option.equals(ENABLE))
					{
						String enablerArg;
						if(i != args.length - 1 && !args[i + 1].startsWith("-"))
						{
							enablerArg = args[++i];
						}
						else
							enablerArg = null;

						commands.addElement(new Enabler(enablerArg,false));
					}
					else if (option.equals(OBJECTLIBRARY))
					{

						commands.addElement(new ObjectLibTool(false));
					}
					else if (option.equals(ENABLENAME) )
					{
						String enableName = null;					
						// The next argument is taken as the name even if it begins with a dash.
						if(i == args.length - 1)
						{
							String msg = Message.fmt("rational_ft.no_enablename_filename", option);	
							throw new InvalidCommandLineException(msg);
						}
						enableName=args[++i];
						commands.addElement(new EnableName(enableName));
					}
					else if (option.equals(DISABLEALL))
					{
						// -disableall reuses Enabler with a fixed marker value instead of a user
						// argument.
						commands.addElement(new Enabler("DISABLE_ALL",false));
					}
				 
					else if (option.equals(INSPECTOR))
					{
						commands.addElement(new InspectorTool());
					}
					else if (option.equals(DISPLAY))
					{
						String filename = null;
						if(i == args.length - 1)
						{
							String msg = Message.fmt("rational_ft.no_display_filename", option);							
							throw new InvalidCommandLineException(msg);
						}

						filename = args[++i];
						// -display and -edit differ only in the third argument. Both capture the
						// datastore and the -script value as they stand when the option is parsed.
						commands.addElement(new DisplayFile(datastore, filename,false, null, script,true));
					}
					else if (option.equals(EDIT))
					{
						String filename = null;
						if(i == args.length - 1)
						{
							String msg = Message.fmt("rational_ft.no_edit_filename", option);							
							throw new InvalidCommandLineException(msg);
						}

						filename = args[++i];
						commands.addElement(new DisplayFile(datastore, filename,true, null, script,true));
					}
					else if (option.equals(COMPARE))
					{
						String left = null, right = null;          				
						// -compare needs two file names, and neither may start with a dash. The
						// baseline from an earlier -baseline is captured; it stays null if
						// -baseline comes later.
						if(i < args.length - 1 && args[i+1].charAt(0) != '-')
						{
							left = args[++i];
						}
						else
						{
							throw new InvalidCommandLineException(Message.fmt("rational_ft.missing_compare_filename", option));											
						}

						if(i < args.length - 1 && args[i+1].charAt(0) != '-') {
							right = args[++i];
						}
						else
						{
							throw new InvalidCommandLineException(Message.fmt("rational_ft.missing_compare_filename", option));							
						}

						commands.addElement(new CompareFiles(datastore, baseline, left, right,true));
					}
					else if (option.equals(BASELINE))
					{
						if(i== args.length - 1)
						{
							String msg = Message.fmt("rational_ft.no_baseline_filename", option);										
							throw new InvalidCommandLineException(msg);
						}

						baseline = args[++i];
					}
					else if(option.equals(CREATE))
					{
						String scriptName = null;
						// -create takes the next argument as the script name without checking for
						// a dash, and captures the map, datapool, helper superclass, language and
						// model flag as they are at this point.
						if(++i < args.length) {
							scriptName = args[i];
						}

						if(scriptName==null)
						{
							String msg = Message.fmt("rational_ft.no_script_to_create", option);									
							throw new InvalidCommandLineException(msg);
						}
						commands.addElement(new ScriptCreate(scriptName, sharedMapName, sharedDatapoolName, helperSuperclass, getLanguageArg(args),isNotModel));
					}
					else if(option.equalsIgnoreCase(CREATEMAP))
					{
						String mapFileName = null;
						// The map file name is required and must not look like an option; the
						// shared map name from an earlier -map is passed along.
						if(i == args.length - 1 || args[i + 1].startsWith("-"))
						{
							String msg = Message.fmt("rational_ft.no_map_filename");										
							throw new InvalidCommandLineException(msg);
						}

						mapFileName = args[++i];
						commands.addElement(new MapCreate(datastore, mapFileName, sharedMapName, true));
					}
					else if(option.equalsIgnoreCase(MERGEMAP))
					{
						// Both -from and -to must already have been parsed. -original is optional
						// and is passed as null when absent.
						if(fromMap==null){
							throw new InvalidCommandLineException(Message.fmt("rational_ft.no_merge_source", option));
						}
						if(toMap==null){
							throw new InvalidCommandLineException(Message.fmt("rational_ft.no_merge_target", option));
						}
						commands.addElement(new MapMerge(datastore,sharedMapName,fromMap, toMap, originalMap));
						  
					}
					else if(option.equalsIgnoreCase(COMBINEMAPS))
					{
						// -combinemaps needs an earlier -map to name the target. It then consumes
						// all following arguments up to the next option as source maps.
						if(sharedMapName==null){
							throw new InvalidCommandLineException(Message.fmt("rational_ft.no_combine_target_map",option));
						}
						Vector sourceArgs = new Vector(24);
						// collect source maps up to the next option; i ends on the last one collected
						for(int index=i+1; index<args.length; index++,i++){
							String arg = args[index];
							if(arg.startsWith("-")){
								break;
							}
							else
								sourceArgs.addElement(arg);
						}
						
						// The source array is empty when another option follows immediately.
						// updateScriptDefs is captured as set by any earlier -updatescriptdefs.
						int len = sourceArgs.size();
						String[] source = new String[len];
						for(int index=0; index< len; index++)
							source[index] = (String)sourceArgs.elementAt( index );
						commands.addElement(new MapCombine(datastore,sharedMapName, source, updateScriptDefs));

					}
					else if(option.equals(HELPER))
					{
						String scriptName = null;
						if(++i < args.length) {
							scriptName = args[i];
						}
						if(scriptName==null)
						{
							String msg = Message.fmt("rational_ft.no_script_to_gen_helper", option);			
							throw new InvalidCommandLineException(msg);
						}
						commands.addElement(new ScriptHelper(scriptName));
					}
					else if(option.equalsIgnoreCase(REGENHELPERS))
					{
						// Unlike -helper, no script name is consumed.
						commands.addElement(new ScriptHelper());
					}
                   else if(option.equals(CREATEHELPERSUPER))
					{
						String className = null;
						if(++i < args.length) {
							className = args[i];
						}
						if(className==null)
						{
							String msg = Message.fmt("rational_ft.no_superclass_to_create", option);
							throw new InvalidCommandLineException(msg);
						}
						commands.addElement(new ScriptHelperSuper(className, getLanguageArg(args)));
					}
					else if(option.equals(CLIENT_MAILSLOT))
					{
						if(i == args.length - 1)
						{
							String msg = Message.fmt("rational_ft.no_server_mailslot_name", option);					
							throw new InvalidCommandLineException(msg);
						}

						// The client mailslot name is static, and it later makes main stay alive
						// after running the commands.
						mailslotName = args[++i];
					}
					else if(option.equals(IDE_MAILSLOT))
					{
						if(i == args.length - 1)
						{
							String msg = Message.fmt("rational_ft.no_ide_server_mailslot_name", option);					
							throw new InvalidCommandLineException(msg);
						}

						// The IDE mailslot and IDE type are held in locals and are used only after
						// the loop.
						ideMailslotCmd = args[++i];
					}
					else if(option.equals(IDE_TYPE))
					{
						if(i == args.length - 1)
						{
							String msg = Message.fmt("rational_ft.no_ide_server_type", option);
							throw new InvalidCommandLineException(msg);
						}

						ideTypeCmd = args[++i];
					}
					else  if (option.equals(SESSION_HOST)){

						// Session host, port and id go straight to the current script playback
						// from the extension utility rather than to a queued command; port and id
						// are parsed as integers.
						if(++i >= args.length)
						{
							String msg = Message.fmt("rational_ft.no_session_host");
							throw new InvalidCommandLineException(msg);
						}
						getScriptPlayback().setTestManagerSessionHost(args[i]);
					}
					else  if (option.equals(SESSION_PORT)){
						if(++i >= args.length)
						{
							String msg = Message.fmt("rational_ft.no_session_port");
							throw new InvalidCommandLineException(msg);
						}
						getScriptPlayback().setTestManagerSessionPort(Integer.parseInt(args[i]));	
					}
					else  if (option.equals(SESSION_ID)){
						if(++i >= args.length)
						{
							String msg = Message.fmt("rational_ft.no_session_id");
							throw new InvalidCommandLineException(msg);
						}
						getScriptPlayback().setTestManagerSessionId(Integer.parseInt(args[i]));	
					}
					else if (option.equals(TM_USER))
					{
						if(i == args.length - 1)
						{
							String msg = Message.fmt("rational_ft.log.no_user_name", option);							
							throw new InvalidCommandLineException(msg);
						}

						// User, password, project, build, log folder and log name are only
						// collected here. setPlaybackProperties applies them after parsing, so
						// their position on the line does not matter.
						playbackProperties.put(TM_USER, args[++i]);
					}
					else if (option.equals(TM_PASSWORD))
					{
						if(i == args.length - 1)
						{
							String msg = Message.fmt("rational_ft.log.no_user_password", option);							
							throw new InvalidCommandLineException(msg);
						}

						playbackProperties.put(TM_PASSWORD, args[++i]);
					}
					else if (option.equals(TM_PROJECT))
					{
						if(i == args.length - 1)
						{
							String msg = Message.fmt("rational_ft.log.no_project", option);						
							throw new InvalidCommandLineException(msg);
						}

						playbackProperties.put(TM_PROJECT, args[++i]);
					}
					else if (option.equals(LOG_BUILD))
					{
						if(i == args.length - 1)
						{
							String msg = Message.fmt("rational_ft.log.no_build", option);						
							throw new InvalidCommandLineException(msg);
						}

						playbackProperties.put(LOG_BUILD, args[++i]);
					}
					else if (option.equals(LOG_FOLDER))
					{
						if(i == args.length - 1)
						{
							String msg = Message.fmt("rational_ft.log.no_folder", option);							
							throw new InvalidCommandLineException(msg);
						}

						playbackProperties.put(LOG_FOLDER, args[++i]);
					}
					else if (option.equals(LOG_NAME))
					{
						if(i == args.length - 1)
						{
							String msg = Message.fmt("rational_ft.log.no_log_name", option);							
							throw new InvalidCommandLineException(msg);
						}

						playbackProperties.put(LOG_NAME, args[++i]);
					}
					else if (option.equals(RESET_OPTION))
					{
						if(i == args.length - 1)
						{
							String msg = Message.fmt("rational_ft.no_reset_option", option);							
							throw new InvalidCommandLineException(msg);						
						}

						// -reset queues an Option that was prepared with reset for the named
						// option.
						Option opt = new Option();
						opt.reset(args[++i]);
						commands.addElement(opt);
					}
					else if (option.equals(RESET_ALL_OPTIONS))
					{
						Option opt = new Option();
						opt.resetAll();
						commands.addElement(opt);
					}
					else if (option.equalsIgnoreCase(UPDATESCRIPTDEFS))
					{           	
					 	try 
					 	{
							 // Boolean.parseBoolean accepts any text, so only a missing value
							 // reaches the catch, through the array index error. Any value other
							 // than true, in any case, gives false.
							 updateScriptDefs = (Boolean.parseBoolean(args[++i]));
					 	}
					 	catch (Throwable t){
					 		throw new InvalidCommandLineException(Message.fmt("rational_ft.updatescriptdefs.no_bool_value_specified", option));
					 	}
					}
					else if (option.equalsIgnoreCase(MAP) || option.equalsIgnoreCase(FROMMAP))
					{
						if(i == args.length -1){
							String msg = Message.fmt("rational_ft.map.no_map_name",option);
							throw new InvalidCommandLineException(msg);
						}
						// -map and -frommap both set the shared map name, and a later one
						// overwrites an earlier one.
						sharedMapName = args[++i];        			
					}
					else if(option.equalsIgnoreCase(DATAPOOL)){
						if(i == args.length -1){
							String msg = Message.fmt("rational_ft.create_script.no_datapool_name",option);
							throw new InvalidCommandLineException(msg);
						}
						sharedDatapoolName = args[++i];
					}
					else if(option.equalsIgnoreCase(ITERATION_COUNT)){

						if(i == args.length -1){
							String msg = Message.fmt("rational_ft.playback.no_iteration_count",option);
							throw new InvalidCommandLineException(msg);
						}
						// getInt maps all and dp_all to -1 and text that does not parse to -2, so
						// the check below rejects bad text along with values below -1. For
						// example, all gives -1 and is kept, x gives -2 and fails, and 0 is kept.
						int count = getInt(args[++i]);

						if(count<-1){
							String msg = Message.fmt("rational_ft.playback.invalid_iteration_count",option,args[i]);
							throw new InvalidCommandLineException(msg);
						}
						
						// Save the iteration count for setting the playback properties later.
						playbackProperties.put(ITERATION_COUNT, new Integer(count));

           			}
					else if(option.equalsIgnoreCase(HELPERSUPER)){
						if(i== args.length -1){
							String msg = Message.fmt("rational_ft.create_script.no_helper_superclass_name",option);
							throw new InvalidCommandLineException(msg);
						} 
						helperSuperclass = args[++i];
					}
					else if (option.equals(TO)|| option.equals(FROM) || option.equals(ORIGINAL))
					{
						if(i == args.length -1)
						{
							String msg = Message.fmt("rational_ft.map.no_map_name",option);
							throw new InvalidCommandLineException(msg);
						}
						// -to, -from and -original share one missing-value check and differ only
						// in the field they fill.
						if(option.equals(TO))
							toMap = args[++i];
						else if(option.equals(FROM))
							fromMap = args[++i];
						else
							originalMap = args[++i];

           			}
					else if (option.equals(SCRIPT))
					{           	
						if(i == args.length -1){
							String msg = Message.fmt("rational_ft.map.no_script_name");
							throw new InvalidCommandLineException(msg);
						}
						script=args[++i];
						}

					else if (option.equalsIgnoreCase(INSERTBEFORE) || option.equalsIgnoreCase(INSERTAFTER)){
							if(i == args.length -1){
								String msg = Message.fmt("rational_ft.insert.no_line_number",option);
								throw new InvalidCommandLineException(msg);
							}
							try{
								// A value that is not an integer is reported as an invalid line
								// number. For -insertafter the stored value is one higher, so
								// '-insertafter 10' stores 11.
								insertBefore = Integer.parseInt(args[++i]);
								if(option.equalsIgnoreCase(INSERTAFTER))
									insertBefore += 1;
							}catch(Throwable t){
								String msg = Message.fmt("rational_ft.insert.invalid_line_number", option, args[i]);
								throw new InvalidCommandLineException(msg);
							}
					}
					
					else if (option.equals(CREATE_TESTOBJECT)){
						String scriptName = null;

						if (i == args.length -1 ){
							String msg = Message.fmt("rational_ft.insert_testobject.no_scriptname",option);
							throw new InvalidCommandLineException(msg);
						}

						scriptName = args[++i];
						// The test object and VP commands receive -1 as their line value, not the
						// insertion point.
						commands.addElement(new CreateTestObject(scriptName, -1, isNotModel));
					}

					else if (option.equalsIgnoreCase(CREATE_VP)){
						String scriptName = null;

						if (i == args.length -1 ){
							String msg = Message.fmt("rational_ft.insert_testobject.no_scriptname",option);
							throw new InvalidCommandLineException(msg);
						}

						scriptName = args[++i];
						commands.addElement(new CreateVP(scriptName, -1, isNotModel));
					}

					else if (option.equalsIgnoreCase(INSERT_VP) || option.equalsIgnoreCase(INSERT_DATA) || option.equalsIgnoreCase(INSERT_SCRIPT_COMMAND)){
						String scriptName = null;

						// The script name is optional and falls back to the last script command,
						// but an insertion point from -insertbefore or -insertafter is required.
						// Unlike -record, insertBefore is not reset afterwards, so one insertion
						// point can serve several insert commands.
						if(i != args.length - 1 && !args[i + 1].startsWith("-"))
						{
							scriptName = args[++i];
						}
						else
							scriptName = getScriptNameFromLastCommand();

						if(scriptName==null)
						{
							String msg = Message.fmt("rational_ft.no_insert_script", option);								
							throw new InvalidCommandLineException(msg);
						}

						if (insertBefore <= 0){
							String msg = Message.fmt("rational_ft.no_insertion_point", option, INSERTBEFORE, INSERTAFTER);
							throw new InvalidCommandLineException(msg);
						}

						if (option.equalsIgnoreCase(INSERT_DATA))
							commands.addElement(new DatapoolDriver(scriptName, insertBefore, isNotModel, null));
						else if (option.equalsIgnoreCase(INSERT_VP)){
							commands.addElement(new ScriptInsertVP(scriptName, insertBefore, isNotModel));
						}
						else 
							commands.addElement(new ScriptInsertCommand(scriptName, insertBefore, isNotModel));
					}

					else if (option.equalsIgnoreCase(ADD_SCRIPT_TO_CC)){
						// The next argument is taken as the script name without checking whether
						// it is an option.
						if (i == args.length-1) {
							String msg = Message.fmt("rational_ft.insert_testobject.no_scriptname", option);
							throw new InvalidCommandLineException(msg);
						}
						i++;
						String scriptName =args[i];
						ScriptCMCmdLine scriptCMCmdLine = new ScriptCMCmdLine(datastore, scriptName,ADD_SCRIPT_TO_CC);
						// The add command is marked reserved, while -checkout below passes false;
						// that flag is the only difference in how the two objects are built.
						scriptCMCmdLine.setReserved(true);
						commands.addElement(scriptCMCmdLine);
					}
					else if (option.equalsIgnoreCase(ADD_DATASTORE_TO_CC)){
						commands.addElement(new DatastoreCMCmdLine(datastore,ADD_DATASTORE_TO_CC));
					}
					else if (option.equalsIgnoreCase(UPDATE_PLUGINS)){
						commands.addElement(new UpdatePluginsCmdLine());
					}
					else if (option.equalsIgnoreCase(START_PLUGINS)){
						commands.addElement(new StartPluginsCmdLine());
					}
					else if (option.equalsIgnoreCase(CHECKOUT)){
						if (i == args.length-1) {
							String msg = Message.fmt("rational_ft.insert_testobject.no_scriptname", option);
							throw new InvalidCommandLineException(msg);
						}
						i++;
						String scriptName =args[i];
						ScriptCMCmdLine scriptCMCmdLine = new ScriptCMCmdLine(datastore, scriptName,CHECKOUT);
						scriptCMCmdLine.setReserved(false);
						commands.addElement(scriptCMCmdLine);
					}
					else if(option.equalsIgnoreCase(WRITECONFIG) )
					{
						if(OperatingSystem.isWindows())
						{
							if(i == args.length - 1)
							{
								throw new InvalidCommandLineException(Message.fmt("rational_ft.no_executable_name", WRITECONFIG));                        	                   	
							}

							// The write-config command goes to the front of the list so it runs
							// before every other command, wherever it appeared. The flag set here
							// changes how main handles the datastore check and the session.
							commands.insertElementAt( new WriteConfig( args[++i] ), 0 );
                                                        writeconfig = true;
						}
						else
						{
							throw new PrintHelpException();
						}
					}
					else if (option.equalsIgnoreCase("armenable")){
						// -armenable takes true or false in any case and writes the setting file
						// immediately during parsing, not as a queued command. Any other value is
						// an error, and so is a missing one.
						int j = i+1;
						if (j == args.length)
							throw new InvalidCommandLineException(Message.fmt("rational_ft.no_option_value", args[i]));
						if (args[j].equalsIgnoreCase("true"))
						{
							writeArmEnable(true);
						}
						else if (args[j].equalsIgnoreCase("false"))
						{
							writeArmEnable(false);
						}
						else {
							String msg = "ARM_enablement_no_option_value";
							throw new InvalidCommandLineException(msg);
						}
						i = j;
                                        }
					else if (option.equalsIgnoreCase(EXEC_MODE))
					{
						if (i == args.length-1) {
							String msg = Message.fmt("rational_ft.insert_testobject.no_scriptname", option);
							throw new InvalidCommandLineException(msg);
						}						
						// Execution mode and its arguments are stored for setPlaybackProperties to
						// apply after parsing.
						playbackProperties.put(EXEC_MODE, args[++i]);
					}
					else if (option.equalsIgnoreCase(EXEC_MODE_ARGS))
					{
						if (i == args.length-1) {
							String msg = Message.fmt("rational_ft.insert_testobject.no_scriptname", option);
							throw new InvalidCommandLineException(msg);
						}						
						playbackProperties.put(EXEC_MODE_ARGS, args[++i]);
					}
					else if ( option.equalsIgnoreCase("rt.log_format"))
					{
						String temp;
						if(i == args.length - 1)
						{
							String msg = Message.fmt("rational_ft.no_option_value", args[i]);
							throw new InvalidCommandLineException(msg);
						}
						else
						{
							// The value is kept in logType and checked only in main; a value
							// starting with a dash is rejected rather than stored.
							temp = args[++i];
							if(temp == null || temp.startsWith("-"))
							{
								String msg = Message.fmt("rational_ft.no_option_value", temp, "[html,text,TPTP,TestManager,none]");
								throw new InvalidCommandLineException(msg);
							}
							else
							{
								this.logType = temp;
							}
						}

					}
					else
					{
						// Any other -name value pair becomes an Option command that sets the
						// option when run. For example, '-Foo 5' queues an Option for foo with 5,
						// since the name was lowercased.
						if(i == args.length - 1)
						{
							String msg = Message.fmt("rational_ft.no_option_value", args[i]);
							
							throw new InvalidCommandLineException(msg);
						}

						String value = args[++i];

						commands.addElement(new Option(option, value));
					}
				}
			}        	
			else if(!addArgumentToPlayback(args[i]))
			{
				String msg = Message.fmt("rational_ft.no_playback_for_naked_script_argument", args[i]);

				throw new InvalidCommandLineException(msg);
			}
		} // for loop

		// Connects to an already running IDE only when -idetype was given without -startide. With
		// -idemailslot a client is built for that mailslot; otherwise another test context is
		// searched, and ideClient may end up null.
		if(!sawStartIde && ideTypeCmd!=null)
		{
			if(ideMailslotCmd != null)
			{
				/* isPlayback() asks whether rational_ft will be running a script when finished starting the ide.
				 * Later, ide will be closed unless the mailslot name was specified.
				 */
				boolean closeIDEOnExit = true;
				if(isPlayback())
				{
					closeIDEOnExit = false;
				}
				ideClient = new rational_ide_client(ideMailslotCmd, ideTypeCmd, closeIDEOnExit);
			}
			else
			{
				ideClient = grabOntoRandomIde(ideTypeCmd);
			}
		}

		if(kwRecording)
		{
			// The keyword record command uses the final insertion point and, like -record, resets
			// it after using it.
			if(insertBefore <= 0) {
				commands.addElement(ScriptRecordExtensionUtil.getKeywordScriptRecord(kwName, datastore,kwRmtDatastore, kwFileName, kwScript,true, 0, sharedMapName, sharedDatapoolName, helperSuperclass, 		getLanguageArg(args),null,isNotModel,null));
			}else{
				commands.addElement(ScriptRecordExtensionUtil.getKeywordScriptRecord(kwName, datastore,kwRmtDatastore, kwFileName, kwScript, false, 
						insertBefore, null, null, null, null, 
						null,isNotModel,null));
				insertBefore = -1;
			}
		}
	}
	
	/**
	 * Returns the static language, filling it on first use. A -language anywhere in args wins,
	 * even one that comes after the current option; otherwise it defaults to java. Once set, it is
	 * not looked up again.
	 */
	private String getLanguageArg(String[] args) {
		if(language.equals(""))
		{
			for(int i = 0; i < args.length; i++)
			{
				if(args[i].startsWith("-"))
				{
					String option = args[i].substring(1).toLowerCase();    
					if (option.equals(LANGUAGE) && i < args.length - 1)
					{           	
						language = args[++i];
						break;
					}
				}
			}
			
			if(language.equals(""))
			{
				language="java";
			}
		}
		
		return language;
	}
	
	// Will look through all existing contexts other than the current one for one
	// whose mailslot name starts with the IDE type and will use it for the IDE
	// client. If not found, will return null;
	private static rational_ide_client grabOntoRandomIde(String ideType)
	{
		// Errors from a single context are ignored and the scan moves on; a failure to list the
		// contexts returns null.
		try
		{
			TestContext.Reference[] tcRefs = TestContext.getTestContexts();
			final int numContexts = tcRefs.length;
			
			for(int i = 0; i < numContexts; i++)
			{
				try 
				{
					if(!tcRefs[i].isCurrentContext())
					{
						String mailslot = tcRefs[i].getMailslotName();
						if(mailslot.startsWith(ideType))
							return new rational_ide_client(mailslot, ideType);
					}
				}
				catch(Throwable e)
				{
				}
			}
		}
		catch(RationalTestException e)
		{
			return null;
		}
		
		return null;
	}

	/**
	 * Runs the commands strictly in list order; the write-config command, if any, was placed
	 * first, and the keyword record command last.
	 */
	private void run() throws RationalTestException
	{
		for(int i = 0; i < commands.size(); i++)
		{
			ICmdLineObject obj = (ICmdLineObject)commands.elementAt(i);
			obj.run();
		}
	}

	/**
	 * Returns -1 for all or dp_all in any case, the parsed integer otherwise, and -2 for text that
	 * does not parse.
	 */
	private int getInt(String arg){
		int result = -2; 
		if("all".equalsIgnoreCase(arg) ||"dp_all".equalsIgnoreCase(arg))
			return -1;
		try{
			result = Integer.parseInt(arg);
		}catch(Throwable t){
			
		}
		return result;
	}

	/**
	 * Uses the last ScriptBase in the list, so a bare argument fails when the most recent
	 * ScriptBase command is not a playback, even if a playback came earlier.
	 */
	private boolean addArgumentToPlayback(String arg){
		
		ScriptBase command = getLastCommand();
		if(command instanceof IScriptPlayback){
			((IScriptPlayback)command).addArg(arg);
			return true;
		}
		return false;
	}
	
	/**
	 * Stops at the first argument that cannot be attached and returns false; the arguments before
	 * it have already been added.
	 */
	private boolean addArgumentsToPlayback(String[] args,int index) throws InvalidCommandLineException{
		 for(; index<args.length; index++){
			 if(!addArgumentToPlayback(args[index])){
				 return false;
			 }
		 }
		 return true;
	}
	
	/**
	 * Most collected properties go to the current script playback from the extension utility,
	 * while the iteration count is pushed into every queued playback command. Hashtable order is
	 * unspecified, but each key has its own setter, so the order does not change the result.
	 */
	private void setPlaybackProperties()
	{
		Enumeration keys = playbackProperties.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Object value = playbackProperties.get(key);
			if (key.equals(TM_USER)) {
				getScriptPlayback().setTestManagerUserName((String)value);
			}
			else if (key.equals(TM_PASSWORD)) {
				getScriptPlayback().setTestManagerPassword((String)value);
			}
			else if (key.equals(TM_PROJECT)) {
				getScriptPlayback().setTestManagerProject((String)value);
			}
			else if (key.equals(LOG_BUILD)) {
				getScriptPlayback().setTestManagerLogBuild((String)value);
			}
			else if (key.equals(LOG_FOLDER)) {
				getScriptPlayback().setLogFolder((String)value);
			}
			else if (key.equals(LOG_NAME)) {
				getScriptPlayback().setLogName((String)value);
			}
			else if (key.equals(EXEC_MODE)) {
				getScriptPlayback().setLauncher_mode ((String)value);
			}
			else if (key.equals(EXEC_MODE_ARGS)) {
				getScriptPlayback().setLauncher_modeArgs ((String)value);
			}
			else if (key.equals(ITERATION_COUNT))
			{
				// Set the iteration count into all the playback commands thus far declared.
				for (int i = commands.size() - 1; i >= 0; i--) {
					Object obj = commands.elementAt(i);
					if (obj instanceof IScriptPlayback) {
						((IScriptPlayback)obj).setIterationCount(((Integer)value).intValue());
					}
				}
			}
		}
		
		// Once host, port and id are all set (non-null host, non-zero port and id), the option
		// manager is notified.
		if (getScriptPlayback().getScriptPlaybackTestManagerSessionHost()!=null &&
				getScriptPlayback().getScriptPlaybackTestManagerSessionPort()!=0 && 
				getScriptPlayback().getScriptPlaybackTestManagerSessionId()!=0)
		{
			OptionManager.notifyRunFromTestManager();
		}
	}
	
	/**
	 * Scans from the end so the most recently parsed ScriptBase command is returned, or null when
	 * there is none.
	 */
	private ScriptBase getLastCommand() {
		int commandsTotal = commands.size();
		for (int j = commandsTotal - 1; j >= 0; j--)
		{
			Object obj = commands.elementAt(j);
			if (obj instanceof ScriptBase)
				return (ScriptBase)obj;
		}
		
		return null;
	}
	
	/**
	 * Supplies the default script name for options whose name is optional.
	 */
	private String getScriptNameFromLastCommand()
	{
		ScriptBase command = getLastCommand();		
		return (command != null ? command.getScript() : null);
	}

	/**
	 * The record, keyword-record and write-config lines are included only on Windows, matching the
	 * options that print the usage text on other systems.
	 */
	private void printHelp()
	{
		String usage = "Usage:" +
		(OperatingSystem.isWindows() ? 
				" rational_ft -datastore <directory> [options] [-insertbefore N] [-insertafter N] -record <scriptname>\n        <to record a new script or insert into an existing script>\n   or " : "") +
		" rational_ft -datastore <directory> [options] -compile <scriptname>\n" +
		"        <to compile a script>\n" +
		"   or  rational_ft -datastore <directory> [options] -playback <scriptname> [-args \"<args>\"]\n" +
		"        <to playback a script [with specified args]>\n" + 
				"   or  rational_ft -datastore <directory> [options] -baseline <vpname> -compare <expected> <actual>\n" +
		"        <to compare an expected VP result to an actual VP result>\n" +
		"   or  rational_ft -enable [ALL | jredir]\n" +
		"        <to enable all Java environments or specified Java environment>\n" +
			"   or  rational_ft -appconfig [logical-name]\n" +
					"        <to configure the applications to test>\n" +
					(OperatingSystem.isWindows() ?  "   or rational_ft -datastore <directory> [options] [-insertbefore N] [-insertafter N] -kwrecord <keyword-name> <RMT Datastore> <keyword-filename> <script-name>\n" : "") +
                                        (OperatingSystem.isWindows() ? "   or  rational_ft -writeconfig [executable-including-path]\n        <to write a .NET config file to enable testing for version 1.0 .NET Framework applications>\n" : "") +
				"where <scriptname> uses Java package notation (e.g., 'x' or 'p.y')\n" +
		"where options include:\n" +
		"    -<option-name> <value>\n           set the option to the value\n" +
		"    -reset <option-name>\n           reset the option to its default value\n" +
		"    -resetall\n           reset all options to their respective default values\n" +
		"    -? -help\n           print this help message";


		System.out.println(usage);
	}

	private void dumpAll()
	{
		dumpActions();
	}

	/**
	 * Uses each command's toString, so the output depends on how each command class formats
	 * itself.
	 */
	private void dumpActions()
	{
		debug.verbose("actions to perform:");
		for(int i = 0; i < commands.size(); i++) {
			String cmdLineArg = commands.elementAt(i).toString();
			debug.verbose("   " + cmdLineArg);
		}
	}

    /**
     * Thrown by parseArgs to request the usage text; main catches it and exits with status 0.
     */
    private static class PrintHelpException extends RationalTestException
	{
		private static final long serialVersionUID = 0L;

		public PrintHelpException()
		{
		}

		public PrintHelpException(String message)
		{
			super(message);
		}
	}
	
	/**
	 * Counts the queued commands; main uses it to tell whether -writeconfig was the only one.
	 */
	public int getNumberofCommands(){
		
		return commands.size();	
	}
	
	/**
	 * Rebuilds PATH without any directory that holds the subdirectory named below, then unsets one
	 * more environment variable. For example, with separator ':' and PATH a:b:c where only b holds
	 * that subdirectory, the loop keeps a and drops b, and c is appended after the loop, giving
	 * a:c. A null PATH is only traced.
	 */
	private void cleanupEnvironment() { 
		// get the value of path
		String path = OperatingSystem.getenv("PATH");
		// path value should not be empty . Do a sanity check  
		if (path != null){ 
			String pathSep = System.getProperty("path.separator");
			String temp = path ;
			String newPath = null;
			int index = -1;
			// path variable contains multiple directories , twoo directories are seperated by the path separator 
			while ((index = temp.indexOf(pathSep)) != -1) { 
				// path(dir 1st)+sep+path(dir 2nd)+.....+sep+path(dir nth)
				// get the substring of the portion before the separator
				String pathPart = temp.substring(0, index);
				temp = temp.substring(index+1); // skip the separator
				// check if the directory j9vm is existant if it is part of the environment
				File dirpath  = new File (pathPart, "j9vm");
				// if we find a directory j9vm  skip the entire directory 
				if (dirpath.exists() == false ){
				         newPath = newPath == null ? pathPart : newPath + pathSep + pathPart;
				}
			}
			
			//append the last path directory portion as we had 
			//skipped the last pathSep char in the above while() 
			newPath = newPath == null ? temp : newPath + pathSep + temp;
			// reset the system path with the above filtered path list
			OperatingSystem.setenv("PATH", newPath); 
		}
		else debug.debug("ERROR: cleanupEnvironment: The path is null");
		
		// unset the MOZILLA_FIVE_HOME

		debug.warning("Cleaning up MOZILLA_FIVE_HOME");
		OperatingSystem.unsetenv("MOZILLA_FIVE_HOME");
	}

	/**
	 * Uses the stored install directory and delegates to the overload below.
	 */
	public static String getVbNetCommandLine() {
		String installDir = FtInstallOptions.getInstallDir();

		return getVbNetCommandLine(installDir);

	}

    /**
     * Prefers rational_ftw.exe when a folder starting with v2.0 exists under the runtime install
     * root read from the registry, and rational_ftw11.exe otherwise. The preferred file is
     * returned if it exists. Otherwise rational_ftw11.exe is tried, and failing that the
     * rational_ftw.exe path is returned without a check. For example, with install dir /ft and
     * only rational_ftw11.exe present, /ft/rational_ftw11.exe is returned whichever was preferred.
     */
    public static String getVbNetCommandLine(String installDir) {
        String rft_exe = "rational_ftw11.exe";
    
        // find out which runtime the VB.NET code is running against (rational_ftw vs rational_ftw11)
        //   by looking at the .NET runtime and see if 2.0 is installed
        // .NET 2.0 use the rational_ftw.exe
        try {
            String netInstallRoot = OperatingSystem.getRegistryValue("HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\.NETFramework\\InstallRoot");
            File net20 = new File(netInstallRoot);
    
            FileFilter filter = new FileFilter() {
                    public boolean accept(File f) {
                        if (f.isDirectory() &&
                                f.getName().toLowerCase().startsWith("v2.0")) {
                            return true;
                        }
                        return false;
                        }
                    };
            File[] net20files = net20.listFiles(filter);
    
            // Any failure reading the registry or listing the folder, including a null listing,
            // lands in the catch and keeps rational_ftw11.exe as the choice.
            if (net20files.length > 0) {
                debug.debug("Found net20 file");
                rft_exe = "rational_ftw.exe";
            }
        } catch (Exception e) {
            
        }
        // A separator is added only when it is missing, so the executable name is joined without
        // doubling it.
        if (!installDir.endsWith(File.separator))
            installDir = installDir + File.separator;

        String cmdLine = installDir + rft_exe;
        
        if(new File(cmdLine).exists())
            return cmdLine;
        
        cmdLine = installDir + "rational_ftw11.exe";
        if(new File(cmdLine).exists())
            return cmdLine;

        return installDir + "rational_ftw.exe";
    }
    
    /**
     * Static flag set only by the three-argument performStaticInitialization.
     */
    public static boolean isKwPlayback(){
    	return kwPlayback;
    }

    /**
     * Null means no -rt.log_format was given and counts as valid. Otherwise the name must be one
     * of the built-in formats, compared case-insensitively, or be accepted by the logger
     * extension.
     */
    private boolean isLogTypeValid()
    {
    	boolean isLogTypeValid = true;
    	
    	if (logType != null)
    	{
        	if (logType.equalsIgnoreCase("html")){
        		isLogTypeValid = true;
        	}	
        	else if (logType.equalsIgnoreCase("TPTP")){
        		isLogTypeValid = true;
        	}	
        	else if (logType.equalsIgnoreCase("text")){
        		isLogTypeValid = true;
        	}
        	else if (logType.equalsIgnoreCase("TestManager")){
        		isLogTypeValid = true;
        	}
        	else if (logType.equalsIgnoreCase("none")){
        		isLogTypeValid = true;
        	}
        	else if (VSLoggerExtensionUtil.getVSLogger().isLogExtensionTypeValid(logType)){
        		isLogTypeValid = true;
        	}
        	else {
				isLogTypeValid = false;
        	}
    	}
    	
    	return isLogTypeValid;
    }
    /**
     * The raw -rt.log_format value; main uses it in the error message when validation fails.
     */
    public String getLogType()
    {
    	return  logType;
    }
    
    /**
     * Runs the Option immediately instead of queuing it; nothing happens for a null or empty type.
     */
    private void setLogTypeOption()
    {
    	if (logType != null && !logType.equals(""))
    	{
		new Option("rt.log_format", logType).run();
    	}
    }
    
    /**
     * Overwrites the configuration file in the directory named by the install-directory
     * environment variable with a single true or false entry. A missing directory or a write error
     * is only traced.
     */
    private void writeArmEnable(boolean flag)
    {
    	String filepath=JavaSystemUtilities.getenv("IBM_RATIONAL_RFT_INSTALL_DIR")+File.separator+"RFTArmEnable.config";
    	try{
    		FileOutputStream out = new FileOutputStream(filepath,false);
    		try{
    			if(flag)
    				out.write("Arm Enable :true".getBytes());
    			else
    				out.write("Arm Enable :false".getBytes());
    		}
    		finally{
    			out.close();
    		}
    	}
        catch(FileNotFoundException e){
        	if(FtDebug.DEBUG)
        		debug.debug("RationalFtMain:writeArmEnable(): RFTArmEnable.config file not found.");
        }
        catch(IOException e){
        	if(FtDebug.DEBUG)
        		debug.debug("RationalFtMain:writeArmEnable(): I/O exception for RFTArmEnable.config file.");
        }
    }
    
    
    /**
     * Null unless -configfile was parsed.
     */
    public static String getOtherConfigFileName() {
        return otherConfigFile;
    }
    /**
     * Returns whatever playback the extension utility considers current; the session options and
     * setPlaybackProperties write into that object.
     */
    public static IScriptPlayback getScriptPlayback(){
    	 return ScriptPlaybackExtensionUtil.getCurrentScriptPlayback();    	
    }
}
