package com.bravoria.test.ft.application;

import com.ibm.rational.test.ft.extensions.ScriptPlaybackExtensionUtil;
import com.ibm.rational.test.ft.extensions.ScriptRecordExtensionUtil;
import com.ibm.rational.test.ft.extensions.VSLoggerExtensionUtil;
import com.ibm.rational.test.ft.tools.interfaces.FtTools;
import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.enabler.EnablerSupport;
import com.bravoria.test.ft.script.impl.HyadesAssetManager;
import com.bravoria.test.ft.services.FtInstallOptions;
import com.bravoria.test.ft.services.IDownloadFiles;
import com.bravoria.test.ft.services.ILog;
import com.bravoria.test.ft.services.IPlaybackMonitorDisplay;
import com.bravoria.test.ft.services.LicenseManager;
import com.bravoria.test.ft.services.LogMessageAdapter;
import com.bravoria.test.ft.services.StringTableService;
import com.bravoria.test.ft.services.ide.datatransfer.ExportHelper;
import com.bravoria.test.ft.services.ide.datatransfer.ImportHelper;
import com.bravoria.test.ft.sys.NoDatastoreException;
import com.bravoria.test.ft.sys.OperatingSystem;
import com.bravoria.test.ft.sys.TestContext;
import com.bravoria.test.ft.sys.TestContextClient;
import com.bravoria.test.ft.sys.graphical.LeadImage;
import com.bravoria.test.ft.ui.DisplayStatus;
import com.bravoria.test.ft.ui.DisplayStatusManager;
import com.bravoria.test.ft.ui.Highlight;
import com.bravoria.test.ft.ui.UiUtil;
import com.bravoria.test.ft.util.FontPreferences;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;
import com.bravoria.test.ft.util.OptionDefaults;
import com.bravoria.test.ft.util.OptionManager;
import com.bravoria.test.ft.util.RftInternalData;
import com.bravoria.test.ft.util.UsersPreferences;
import com.bravoria.test.util.ServiceBroker;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

/**
 * Implements Irational_ft. Session state (datastore, IDE client, termination flag, end-of-script
 * list) lives in static fields shared by every instance. Only the mailslot name is per instance.
 */
public class rational_ft_impl
implements Irational_ft 
{		 
/**
 * Null until initTheSession or resetDatastore sets it. isInited refuses every guarded operation
 * while it is null.
 */
private static String datastore = null;

private static boolean javaAppletEnabled = false;

private String mailslotName = null;

/**
 * Set to true by terminateSession, prepareToTerminate and terminateTheSession. Nothing in this
 * class sets it back to false.
 */
private static boolean terminating = false;

private static RftInternalData rftInternalData = new RftInternalData();

private static IRational_ide ideClient = null;

private static FtDebug debug = new FtDebug ( "rational_ft" ) ;

private static Vector endOfScriptCommands = null;

public static final String ALL = "ALL";

/**
 * Both accessors read from the current script playback, so they depend on one being available at
 * call time.
 */
public static ILog getLog()
{
	return ScriptPlaybackExtensionUtil.getCurrentScriptPlayback().getScriptPlaybackLog();
}

public static String getDatastore()
{
	return datastore;
}

/**
 * Keeps this class and OptionManager pointed at the same datastore. Changing only one would let
 * options come from a different datastore than scripts.
 */
public static void resetDatastore(String datastore)
{
	rational_ft_impl.datastore = datastore;
	OptionManager.resetDatastore(datastore);
}

public static IRational_ide getIDEClient()
{
	return ideClient;
}

public static void setIDEClient(IRational_ide client)
{
	ideClient = client;
}

public static IPlaybackMonitorDisplay getPlaybackMonitorDisplay()
{
	return ScriptPlaybackExtensionUtil.getCurrentScriptPlayback().getScriptPlaybackMonitorDisplay();
}

public static RftInternalData getInternalData()
{
	return rftInternalData;
}

public void setMailslotName(String mailslot)
{
	this.mailslotName = mailslot;	
	// Passing null only clears the stored name. Any earlier registration stays in place, and
	// terminateSession will then return instead of exiting the process.
	if (mailslot != null)
	{
		TestContext.getRunningTestContext().getRegisteredObjects().addPersistentObject(this.getClass().getName(), this);
		TestContext.setMailslotName(mailslot);
	}	
}

/**
 * Initializes a RFT session
 *
 * @param datastore The fully qualified name of the RFT datastore
 */
@Override
public void initSession ( String datastore )
{
	// Both null and the empty string are rejected here. initTheSession itself accepts null, so
	// callers that go to it directly skip this check.
	if (datastore == null || datastore.equals(""))
	{
		String message = Message.fmt("rational_ft_impl.no_datastore");
		throw new RationalTestException (message) ;
	}	
	initTheSession(datastore);
}

public static boolean isTerminating()
{
	return terminating;
}
/**
 * Terminates a RFT session. When a mailslot name is set, the process exits
 * after the session has been terminated.
 */
@Override
public void terminateSession ( )
{
	// The flag is raised before the pause and before any teardown, so code polling isTerminating()
	// sees it during the 200 ms wait. An interrupted sleep is ignored and termination goes on.
	terminating = true;
	try
	{
		Thread.sleep(200);
	}
	catch(Throwable t) {}
	if ( FtDebug.DEBUG ) debug.verbose("terminateSession");

	// With a mailslot set, the registration made in setMailslotName is removed under the same
	// class-name key. The session is torn down and the JVM exits with status 0, so nothing after
	// this call runs in that case.
	if (this.mailslotName != null)
	{
		TestContext.getRunningTestContext().getRegisteredObjects().removePersistentObject(this.getClass().getName());
		terminateTheSession();
		System.exit(0);				
	}
	else
		terminateTheSession();	
}

/**
 * Performs necessary steps to allow RFT to terminate.
 */
@Override
public void prepareToTerminate ( )
{
	// Raises the termination flag and closes display windows but leaves the test context in place.
	// terminateSession does the rest.
	if ( FtDebug.DEBUG )
		debug.verbose("prepareToTerminate");
	
	terminating = true;
	DisplayStatusManager.closeAllWindows();
}

/**
 * Creates an empty script in the datastore of this session.
 *
 * @param scriptName Name of the script
 * @param sharedMapName Name of the map stored in the datastore for this session
 * @param sharedDatapoolName Name of the datapool stored in the datastore for this session
 * @param helperSuperclassName Name of the helper superclass in the datastore for this session
 * @param language Language used in script
 */
public void createEmptyScript ( String scriptName, String sharedMapName, String sharedDatapoolName, String helperSuperclassName, String language ) 
{
	// The short overloads default isNotModel to true.
	createEmptyScript(scriptName, sharedMapName, sharedDatapoolName, helperSuperclassName, language, true);
}

@Override
public void createEmptyScript ( String scriptName, String sharedMapName, String sharedDatapoolName, String helperSuperclassName, 
		String language, boolean isNotModel)
{
	if (FtDebug.DEBUG)
		debug.verbose("createEmptyScript scriptName= " + scriptName + "  sharedMapName= " + sharedMapName +
			"  sharedDatapoolName= " + sharedDatapoolName + "  helperSuperclass= " + helperSuperclassName + "  language= " + language);
	// The session check comes before the name check here. With no session, a null script name
	// reports not_inited rather than no_script, unlike the recording methods below.
	isInited();
    
	if (scriptName == null) 
	{
		String msg = Message.fmt("rational_ft_impl.no_script");
		throw new RationalTestException(msg);
	}

	new ScriptCreate(scriptName, sharedMapName, sharedDatapoolName, helperSuperclassName, language, isNotModel).run();
}

/**
 * Records a new script in the datastore of this session.
 *
 * @param scriptName Name of the script
 * @param sharedMapName Name of the map stored in the datastore for this session
 * @param sharedDatapoolName Name of the datapool stored in the datastore for this session
 * @param helperSuperclassName Name of the helper superclass in the datastore for this session
 * @param language Language used in script
 */
public void recordNewScript ( String scriptName, String sharedMapName, String sharedDatapoolName, String helperSuperclassName, String language ) 
{
	recordNewScript(scriptName, sharedMapName, sharedDatapoolName, helperSuperclassName, language, true);
}

@Override
public void recordNewScript ( String scriptName, String sharedMapName, String sharedDatapoolName, String helperSuperclassName, String language, 
		boolean isNotModel ) 
{
	if ( FtDebug.DEBUG )
		debug.verbose("recordNewScript scriptName= " + scriptName + "  sharedMap= " + sharedMapName +
			"  sharedDatapool= " + sharedDatapoolName + "  helperSuperclass= " + helperSuperclassName + "  language= " + language);

	if ( scriptName == null )
	{
		String msg = Message.fmt("rational_ft_impl.no_script");
		throw new RationalTestException(msg);
	}
	isInited();
	// This is the same factory as recordScript, but with true and line 0 in place of false and an
	// insertion line.
	ScriptRecordExtensionUtil.getScriptRecord(scriptName, true, 0, sharedMapName, sharedDatapoolName, 
			helperSuperclassName, language, isNotModel).run();
}

public void recordNewKeywordScript ( String keyword, String keywordFileName, String rmtDatastoreName, 
		String rmtKeywordScriptName, String scriptName, String sharedMapName,
		String sharedDatapoolName, String helperSuperclassName,
		String language, String[] keywordAttributes ) 
{
	recordNewKeywordScript(keyword, keywordFileName, rmtDatastoreName, rmtKeywordScriptName, 
			scriptName, sharedMapName,
			sharedDatapoolName, helperSuperclassName,
			language, keywordAttributes, true );
}

@Override
public void recordNewKeywordScript(	String keyword, String keywordFileName, String rmtDatastoreName,
		String rmtKeywordScriptName, String scriptName, String sharedMapName,
		String sharedDatapoolName, String helperSuperclassName,
		String language, String[] keywordAttributes , boolean isNotModel )
{
	if ( FtDebug.DEBUG )
		debug.verbose("recordNewKeywordScript  keyword=" + keyword + "  datastore=" + keywordFileName
				+ "  RMT datastore=" + rmtDatastoreName + "  Keyword File=" + rmtKeywordScriptName
				+ "  scriptName= " + scriptName + "  sharedMap= " + sharedMapName
				+ "  sharedDatapool= " + sharedDatapoolName +
			"  helperSuperclass= " + helperSuperclassName + "  language= " + language);

	if ( scriptName == null )
	{
		String msg = Message.fmt("rational_ft_impl.no_script");
		throw new RationalTestException(msg);
	}
	isInited();
	ScriptRecordExtensionUtil.getKeywordScriptRecord(keyword, keywordFileName, rmtDatastoreName, rmtKeywordScriptName, scriptName, true, 0, sharedMapName,
			sharedDatapoolName, helperSuperclassName, language, keywordAttributes,
				isNotModel, null).run();
}

public void recordNewKeywordEmptyScript(String keyword, String propertiesFileName, String parentKeywordName, String parentScriptName,
		String scriptName, String sharedMapName, String sharedDatapoolName, String parentClassName, String language, String[] steps)
{
	recordNewKeywordEmptyScript(keyword, propertiesFileName, parentKeywordName, parentScriptName,
			scriptName, sharedMapName, sharedDatapoolName, parentClassName, language, steps, true);
}

public void recordNewKeywordEmptyScript(String keyword, String datastore, String rmtDatastore,
		String rmtKeywordScriptName, String scriptName, String sharedMapName,
		String sharedDatapoolName, String helperSuperclassName,
		String language, String[] keywordAttributes , boolean isNotModel )
{
	if ( FtDebug.DEBUG )
		debug.verbose("recordNewKeywordEmptyScript  keyword=" + keyword + "  datastore=" + datastore
				+ "  RMT datastore=" + rmtDatastore + "  Keyword File=" + rmtKeywordScriptName
				+ "  scriptName= " + scriptName + "  sharedMap= " + sharedMapName
				+ "  sharedDatapool= " + sharedDatapoolName +
			"  helperSuperclass= " + helperSuperclassName + "  language= " + language);

	if ( scriptName == null )
	{
		String msg = Message.fmt("rational_ft_impl.no_script");
		throw new RationalTestException(msg);
	}
	isInited();
	// The datastore and rmtDatastore parameters are only logged. This overload creates the script
	// through ScriptCreate instead of starting a recording.
	new ScriptCreate(scriptName, sharedMapName, sharedDatapoolName, helperSuperclassName, language,
			keyword, rmtKeywordScriptName, keywordAttributes, isNotModel).run();
}


/**
 * Records into an existing script.
 *
 * @param scriptName Name of the Script
 * @param insertBeforeLine Line number at which the recorded commands are inserted
 */
@Override
public void recordScript ( String scriptName, int insertBeforeLine ) 
{
	recordScript(scriptName, null, insertBeforeLine, true, null);
}

public void recordScript ( String scriptName, String keywordScriptName, 
		int insertBeforeLine, boolean isNotModel, String datapoolName)
{
	if ( FtDebug.DEBUG )
		debug.verbose("recordScript scriptName= " + scriptName + "  insertBefore= " + Integer.toString(insertBeforeLine)
				+ "keywordFile = " + keywordScriptName);

	if ( scriptName == null )
	{
		String msg = Message.fmt("rational_ft_impl.no_script");
		throw new RationalTestException(msg);
	}
	// Zero is accepted as an insertion line; only negative values are rejected. The -1 start line
	// used by the createVP and createTestObject overloads never passes through this check.
	if ( insertBeforeLine < 0 )
	{
		String msg = Message.fmt("rational_ft_impl.record.invalid_line_number", new Integer(insertBeforeLine));
		throw new RationalTestException(msg);
	}
	isInited();
	// A non-null keyword script name switches to keyword recording. All keyword, datastore and
	// helper arguments are passed as null, so only the script, line, isNotModel flag and datapool name
	// carry over.
	if (keywordScriptName == null)
	{
		ScriptRecordExtensionUtil.getScriptRecord(scriptName, false, insertBeforeLine, null, null, null, null,
				isNotModel, datapoolName).run();
	}
	else
	{
		ScriptRecordExtensionUtil.getKeywordScriptRecord(null, null, null, keywordScriptName, scriptName, false, insertBeforeLine, null,
				null, null, null, null, isNotModel, datapoolName).run();
	}
}

/**
 * Captures a rectangular section of the screen and writes it to a file.
 *
 * @return true if the image was captured and written; otherwise, false
 */
@Override
public boolean captureImageAndWriteJ ( String fname, int x, int y, int wid, int ht )
{
	if ( FtDebug.DEBUG )
		debug.verbose( "captureImageAndWriteJ FName= " + fname );
	isInited();
	// A null capture result means nothing is written and false is returned. Otherwise the result
	// of the write decides the return value.
	BufferedImage image = LeadImage.capture(new Rectangle(x, y, wid, ht), fname);
	if (image != null)
		return LeadImage.Write(image, fname);
	if ( FtDebug.DEBUG )
		debug.verbose( "ATTENTION : captureImageAndWriteJ() returning false!!" );
	return false;
}

/**
 * Compares a baseline image file with an actual image file.
 */
@Override
public boolean compareImagesJ ( String baseFName, String actFName, boolean isTranslateReq )
{
	if ( FtDebug.DEBUG )
		debug.verbose( "compareImagesJ Files are " + baseFName + " , " + actFName );
	isInited();
	boolean ret = LeadImage.compare(baseFName, actFName, null, isTranslateReq);
	if ( FtDebug.DEBUG )
		debug.verbose( "ATTENTION : compareImagesJ() returning " + ret );
	return ret;
}

/**
 * Text recognition is not supported; always returns false.
 * 
 * @param imageFileName The name of the file containing the image
 * @param ocrFileName The name of the file where the recognized text would be returned
 * @return false
 */
@Override
public boolean recognizeTextJ ( String imageFileName, String ocrFileName )
{
	// The arguments are ignored and no file is read or written.
	return false;
}


/**
 * Creates a verification point for a script in a datastore.
 *
 * @param scriptName Name of the script
 * @return A String array containing "VP=" followed by the VP name and, when
 * 		a test object was created, "TestObjectName=" followed by its name.
 * 		If no VP is created, null is returned.
 */
public String[] createVP ( String scriptName ) 
{
	// A start line of -1 and isNotModel true are the defaults for this short overload.
	// createTestObject uses the same pair.
	return createVP(scriptName, -1, true);
}

@Override
public String[] createVP ( String scriptName, int startLine, boolean isNotModel )
{
	if ( FtDebug.DEBUG )
		debug.verbose( "createVP scriptName= " + scriptName );

	if ( scriptName == null )
	{
		String msg = Message.fmt("rational_ft_impl.no_script");
		throw new RationalTestException(msg);
	}
	isInited();
	CreateVP createVP = new CreateVP(scriptName, startLine, isNotModel); 
	createVP.run();
	String vpName = createVP.getVPName();
	String testObjectName = createVP.getTestObjectName();
	String[] vpParams = null;

	// Returns null when no VP name was produced. Otherwise it returns one or two "key=value"
	// entries. For example, VP name vp1 with test object button gives {"VP=vp1",
	// "TestObjectName=button"}, and without a test object gives {"VP=vp1"}.
	if (vpName != null)
	{
		if (testObjectName != null)
		{
			vpParams = new String[2];
			vpParams[0] = "VP=" + vpName;
			vpParams[1] = "TestObjectName=" + testObjectName;
		}
		else
		{
			vpParams = new String[1];
			vpParams[0] = "VP=" + vpName;
		}
	}

	return vpParams;
}

/**
 * Creates a TestObject for a script in the datastore.
 *
 * @param scriptName Name of the script
 */
public String createTestObject ( String scriptName ) 
{
	return createTestObject(scriptName, -1, true);
}

@Override
public String createTestObject ( String scriptName, int startLine, boolean isNotModel ) 
{
	if ( FtDebug.DEBUG )
		debug.verbose( "createTestObject scriptName= " + scriptName );

	if ( scriptName == null )
	{
		String msg = Message.fmt("rational_ft_impl.no_script");
		throw new RationalTestException(msg);
	}
	isInited();
	CreateTestObject createTO = new CreateTestObject(scriptName, startLine, isNotModel); 
	createTO.run();
	return createTO.getTestObjectName();
}

public void insertDatapoolDrivenCommands ( String scriptName, int insertBeforeLine ) 
{
	insertDatapoolDrivenCommands(scriptName, insertBeforeLine, true, null);
}

@Override
public void insertDatapoolDrivenCommands ( String scriptName, int insertBeforeLine, boolean isNotModel, String datapoolName )
{
	if ( FtDebug.DEBUG )
		debug.verbose( "datapoolDriver scriptName= " + scriptName );

	if ( scriptName == null )
	{
		String msg = Message.fmt("rational_ft_impl.no_script");
		throw new RationalTestException(msg);
	}
	isInited();
	DatapoolDriver driver = new DatapoolDriver(scriptName, insertBeforeLine, isNotModel, datapoolName ); 
	driver.run();
}

/**
 * Creates a new helper file and replaces the existing helper file for a specified 
 * script name in a specified datastore. 
 *
 * @param scriptName Name of the script whose helper file is to be recreated
 */
@Override
public void recreateHelper ( String scriptName )
{
	if (FtDebug.DEBUG)
		debug.verbose("recreateHelper scriptName= " + scriptName);

	if ( scriptName == null )
	{
		String msg = Message.fmt("rational_ft_impl.no_script");
		throw new RationalTestException(msg);
	}
	isInited();
	new ScriptHelper(scriptName).run();
}

/**
 * Creates a helper superclass.
 *
 * @param helperSuperclassName Name of the helper superclass
 * @param language Language used in helper superclass
 */
@Override
public void createHelperSuperclass ( String helperSuperclassName, String language ) 
{
	if ( FtDebug.DEBUG )
		debug.verbose( "createHelperSuperclass superclassName= " + helperSuperclassName +
				"  language= " + language );
	isInited();
	if ( helperSuperclassName == null )
	{
		String msg = Message.fmt("rational_ft_impl.no_superclassname");
		throw new RationalTestException(msg);
	}
	new ScriptHelperSuper(helperSuperclassName, language).run();
}

/**
 * Creates a utility class.
 *
 * @param utilityClassName Name of the utility class
 * @param language Language used in utility class
 */
@Override
public void createUtilityClass ( String utilityClassName, String language ) 
{
	if ( FtDebug.DEBUG )
		debug.verbose( "utilityClassName= " + utilityClassName + "  language= " + language );
	isInited();
	if ( utilityClassName == null )
	{
		String msg = Message.fmt("rational_ft_impl.no_utilityclassname");
		throw new RationalTestException(msg);
	}
	new UtilityClass(utilityClassName, language).run();
}

/**
 * Compiles a specified script.
 *
 * @param scriptName Name of the script to be compiled
 */
@Override
public void compileScript ( String scriptName ) 
{
	if ( FtDebug.DEBUG )
		debug.verbose( "compileScript scriptName= " + scriptName );

	if ( scriptName == null )
	{
		String msg = Message.fmt("rational_ft_impl.no_script");
		throw new RationalTestException(msg);
	}
	isInited();
	new ScriptCompile( scriptName ).run();
}

/**
 * Unlike the one-argument overload, scriptName is not checked for null before isInited.
 */
public void compileScript ( String scriptName, String scriptLanguage ) 
{
	if ( FtDebug.DEBUG )
		debug.verbose( "compileScript scriptName= " + scriptName );
	
	isInited();
	new ScriptCompile( scriptName, scriptLanguage ).run();
}

/**
 * Runs a specified script.
 *
 * @param scriptName Name of the script to be run
 * @param cmdLine Arguments that are passed to the script
 * @param count Number of iterations
 */
@Override
public void runScript ( String scriptName, Object[] cmdLine, int count ) 
{
	if ( FtDebug.DEBUG )
		debug.verbose( "runScript scriptName= " + scriptName );
	// Unlike the other script operations, an empty name is rejected here as well as null.
	if ( scriptName == null || scriptName.length() == 0 )
	{
		String msg = Message.fmt("rational_ft_impl.no_script");
		throw new RationalTestException(msg);
	}	
    isInited();    
    ScriptPlaybackExtensionUtil.getScriptPlayback(this.getDatastore(), scriptName, cmdLine,count).run();
}


/**
 * Displays a specified file.
 *
 * @param filename The file to be displayed
 */
@Override
public void displayFile ( String filename )
{
	displayFile(filename,null,null);
}

@Override
public void displayFile ( String filename, String mapfiles, String script )
{
	if ( FtDebug.DEBUG )
		debug.verbose( "displayFile filename= " + filename + " mapId=" + mapfiles +
			" script=" + script);
			
	if ( filename == null || filename.length() == 0 )
	{
		String msg = Message.fmt("rational_ft_impl.displayfile.no_filename");
		throw new RationalTestException(msg);
	}		
  isInited();
  new DisplayFile(this.getDatastore(), filename, false, mapfiles, script, false ).run();
  IRational_ide ide = getIDEClient();
  if (ide != null)
  	ide.setOperationCompleted();
}

/**
 * Displays a specified file and allows the user to edit the file.
 *
 * @param filename The name of the file to be edited
 */
@Override
public void editFile ( String filename )
{
	editFile(filename,null,null);
}

/**
 * Displays a specified file and allows the user to edit the file.
 *
 * @param filename The name of the file to be edited
 */
@Override
public void editFile ( String filename, String mapfiles, String script )
{
	if ( FtDebug.DEBUG )
		debug.verbose( "editFile filename= " + filename + " mapId=" + mapfiles +
			" script=" + script);

	if ( filename == null || filename.length() == 0 )
	{
		String msg = Message.fmt("rational_ft_impl.editfile.no_filename");
		throw new RationalTestException(msg);
	}			
  	isInited();
  	new DisplayFile(this.getDatastore(), filename, true, mapfiles, script, false ).run();
	IRational_ide ide = getIDEClient();
    if (ide != null)
    	ide.setOperationCompleted();
}

/**
 * Displays the specified files and allows the user to edit them.
 *
 * @param filenames The names of the files to be edited
 */
@Override
public void editFile ( String filenames[], String mapfiles, String script )
{
	if ( FtDebug.DEBUG )
		debug.verbose( "editFile filename=" + filenames + " mapid=" + mapfiles +
			" script=" + script);

	// filenames must be non-null, since there is no guard here. Files open in array order, and the
	// IDE is notified once after the last one.
	isInited();
	int max = filenames.length;
	for(int i=0; i < max; ++i)
		new DisplayFile(this.getDatastore(), filenames[i], true, mapfiles, script, false ).run();
	IRational_ide ide = getIDEClient();
    if (ide != null)
    	ide.setOperationCompleted();
}

@Override
public void closeDisplays ( String filenames[], boolean save )
{
	if ( FtDebug.DEBUG )
		debug.verbose( "closeDisplays filenames= " + filenames + " promptForSave=" + save);

	// Null or empty input returns before isInited, so asking to close nothing never raises a
	// session error.
	if ( filenames == null || filenames.length == 0 ) return;
	isInited();
	
	for (int i=0; i < filenames.length; i++ )
		DisplayStatusManager.closeWindow(filenames[i], save);
}

@Override
public void saveDisplays ( String filenames[] )
{
	if ( FtDebug.DEBUG )
		debug.verbose( "saveDisplays filenames= " + filenames);

	// Same rule as closeDisplays: nothing to save means no session check.
	if ( filenames == null || filenames.length == 0 ) return;
	isInited();
	
	for (int i=0; i < filenames.length; i++ )
		DisplayStatusManager.saveWindow(filenames[i]);
}

public static final String GUI = null;
/**
 * Runs the map creation tool.
 * 
 * @param mapName Name of the map to create from
 * @param scriptName Name of the map to be created
 */
public void createMap ( String mapName, String scriptName )
{
	if ( FtDebug.DEBUG )
		debug.verbose( "createMap mapName= " + mapName + "  mapName= " + scriptName );
	isInited();	
	if ( scriptName == null )
	{
		String msg = Message.fmt("rational_ft_impl.no_map");
		throw new RationalTestException(msg);
	}
	new MapCreate( this.getDatastore(), scriptName, mapName, false).run();
}

/**
 * Runs the Object Library tool.
 *
 * @param returnImmediate If true then return control immediate
 */
@Override
public void editObjectLibrary ( boolean returnImmediate )
{
	if ( FtDebug.DEBUG )
		debug.verbose( "editObjectLibrary returnImmediately=" + returnImmediate );
	// No isInited call: the Object Library, Enabler and application configuration tools can run
	// before any session datastore is set.
	ObjectLibTool tool = new ObjectLibTool(returnImmediate);
	tool.run(); 
	IRational_ide ide = getIDEClient();
    if (ide != null)
    	ide.setOperationCompleted();	
}

/**
 * Brings the Object Library window to the front.
 */
@Override
public void activateObjectLibrary()
{
	if ( FtDebug.DEBUG )
		debug.verbose( "activateObjectLibrary" );
 	// There is no null check here, unlike isObjectLibraryOpen. The window must already be
 	// registered with the display manager.
 	DisplayStatus tool = DisplayStatusManager.getDisplayStatusManager().get("ObjectLibrary") ;
	tool.activate();
}

/**
 * Indicates whether the Object Library window is open.
 */
@Override
public boolean isObjectLibraryOpen()
{
	if ( FtDebug.DEBUG )
		debug.verbose( "isObjectLibraryOpen" );	
  	DisplayStatus tool = DisplayStatusManager.getDisplayStatusManager().get("ObjectLibrary") ;
	// A window that was never registered counts as not open.
	return tool == null ? false : ! tool.isClosed();
}

/**
 * Closes the Object Library window if open.
 */
@Override
public void closeObjectLibrary()
{
	if ( FtDebug.DEBUG )
		debug.verbose( "closeObjectLibrary" );
	DisplayStatusManager.closeWindow("ObjectLibrary", true) ;
}

/**
 * Runs the Enabler tool to select and configure an enabled environment.
 *
 * @param enablerArg Command-line arguments
 * @param returnImmediate If true then return control immediate
 */
@Override
public void enableEnvironment ( String enablerArg, boolean returnImmediate )
{
	if ( FtDebug.DEBUG )
		debug.verbose( "enableEnvironment enablerArg= " + enablerArg + " returnImmediately=" + returnImmediate );
	new Enabler(enablerArg, returnImmediate).run();
	IRational_ide ide = getIDEClient();
    if (ide != null)
    	ide.setOperationCompleted();
}

/**
 * Brings the Enabler tool window to the front.
 */
@Override
public void activateEnabler()
{
	if ( FtDebug.DEBUG )
		debug.verbose( "activateEnabler" );
 	// As with activateObjectLibrary, this requires the Enabler window to be registered.
 	DisplayStatus tool = DisplayStatusManager.getDisplayStatusManager().get("Enabler") ;
	tool.activate();
}

/**
 * Indicates whether the Enabler tool window is open.
 */
@Override
public boolean isEnablerOpen()
{
	if ( FtDebug.DEBUG )
		debug.verbose( "isEnablerOpen" );
  	DisplayStatus tool = DisplayStatusManager.getDisplayStatusManager().get("Enabler") ;	
	return tool == null ? false : ! tool.isClosed();
}

/**
 * Closes the Enabler tool window if open.
 */
@Override
public void closeEnabler()
{
	if ( FtDebug.DEBUG )
		debug.verbose( "closeEnabler" );
	DisplayStatusManager.closeWindow("Enabler", true) ;
}

/**
 * Runs the application configuration tool.
 *
 * @param applicationName The application initially selected
 * @param returnImmediate If true then return control immediate
 */
@Override
public void editApplications( String applicationName, boolean returnImmediate )
{
	if ( FtDebug.DEBUG )
		debug.verbose( "editApplication" );
	new AppConfigTool( applicationName, returnImmediate ).run();
	IRational_ide ide = getIDEClient();
	if ( ide != null )
	{
		ide.setOperationCompleted();
	}
}

/**
 * Indicates whether the Application Configuration tool window is open.
 */
@Override
public boolean isAppConfigToolOpen()
{
	if ( FtDebug.DEBUG )
		debug.verbose( "isAppConfigToolOpen" );
 	DisplayStatus tool = DisplayStatusManager.getDisplayStatusManager().get("AppConfigTool");
	return tool == null ? false : ! tool.isClosed();
}

/**
 * Brings the Application Configuration tool window to the front.
 */
@Override
public void activateAppConfigTool()
{
	if ( FtDebug.DEBUG )
		debug.verbose( "activateAppConfigTool" );
	// Requires the AppConfigTool window to be registered, since the lookup result is used
	// directly.
	DisplayStatus tool = DisplayStatusManager.getDisplayStatusManager().get("AppConfigTool") ;	
	tool.activate();
}

/**
 * Closes the Application Configuration tool window if open.
 */
@Override
public void closeAppConfigTool()
{
	if ( FtDebug.DEBUG )
		debug.verbose( "closeAppConfigTool" );
	DisplayStatusManager.closeWindow("AppConfigTool", true) ;
}

/**
 * Runs the TestObject Inspector tool.
 *
 * @param returnImmediately If false then return control after the tool is closed
 */
@Override
public void runTestObjectInspectorTool(boolean returnImmediately ) 
{
	if ( FtDebug.DEBUG )
		debug.verbose( "runTestObjectInspectorTool" );
	DisplayStatus tool = FtTools.INSTANCE.getDisplay().callStaticRunTestObjectInspectorTool();

	// Blocks only when a tool was returned and the caller asked to wait. A null tool returns at
	// once either way.
	if(tool != null && !returnImmediately)
		tool.waitForDisplayToComplete();
}

/**
 * Compares verification point files.
 *
 * @param baseline The name of the baseline Verification Point
 * @param actual The name of the actual Verification Point
 * @param expectedName The name of the expected Verification Point
 * 
 */
@Override
public void compareVP ( String baseline, String actual, String expectedName )
{
	if ( FtDebug.DEBUG )
		debug.verbose( "compareVP baseline=" + baseline + " actual=" + actual + " expected=" + expectedName );

	// Only the second file name is required. The first and the expected name may be null and are
	// passed through as given.
	if ( actual == null || actual.length() == 0 )
	{
		String msg = Message.fmt("rational_ft_impl.comparevp.no_actual_filename");
		throw new RationalTestException(msg);
	}	
	isInited();		
	new CompareFiles( this.getDatastore(), baseline, expectedName, actual, false ).run();
	IRational_ide ide = getIDEClient();
    if (ide != null)
    	ide.setOperationCompleted();
}

/**
 * Opens the log file.
 *
 * @param logFileName The full path name of the log file
 */
@Override
public void openLog ( String logFileName )
{
	if ( FtDebug.DEBUG )
		debug.verbose( "openLog logFileName=" + logFileName );
	isInited();	
	if (OperatingSystem.isWindows())	
		OperatingSystem.shellExecute(logFileName);
	else
		OperatingSystem.exec("netscape file://" + logFileName, ".");
	IRational_ide ide = getIDEClient();
    if (ide != null)
    	ide.setOperationCompleted();
}

/**
 * Merges two maps.
 *
 * @param mergedMap The name of the map
 * @param firstMap The map to merge from
 * @param secondMap The map to merge to
 * @param originalMap The original map
 * 
 */
@Override
public void mergeMap( String mergedMap, String firstMap, String secondMap, String originalMap )
{
	if ( FtDebug.DEBUG )
		debug.verbose( "mergeMap from=" + firstMap + " to=" + secondMap
						+ " original=" + originalMap );

	if ( firstMap == null )
	{
		throw new RationalTestException(Message.fmt("rational_ft_impl.mergemap.no_from_map")) ;
	}			

	if ( secondMap == null )
	{
		throw new RationalTestException(Message.fmt("rational_ft_impl.mergemap.no_to_map")) ;
	}
	isInited();
	new MapMerge( this.getDatastore(), mergedMap, firstMap, secondMap, originalMap ).run();
}

/**
 * Combines multiple maps into a target map.
 *
 * @param targetMap The name of the map where the maps are combined
 * @param sourceMaps An array of maps to be combined
 * @param updateScriptDefinitions true to update the map references in scripts
 *
 */
@Override
public void combineMaps( String targetMap, String[] sourceMaps, boolean updateScriptDefinitions )
{
	if ( FtDebug.DEBUG )
		debug.verbose( "combineMaps target=" + targetMap + " source=" + image(sourceMaps)
									+ " update=" + updateScriptDefinitions);

	if ( targetMap == null )
	{
		throw new RationalTestException(Message.fmt("rational_ft_impl.combinemap.no_target_map")) ;
	}

	if ( sourceMaps == null || sourceMaps.length == 0 )
	{
		throw new RationalTestException(Message.fmt("rational_ft_impl.mergemap.no_to_map")) ;
	}
	isInited();

	new MapCombine( this.getDatastore(), targetMap, sourceMaps, updateScriptDefinitions ).run();
}

/**
 * Builds a bracketed, comma-joined list for debug output only. For example, {"a","b"} gives
 * "[a,b]", and null or empty gives "[]".
 */
private String image(String[] strs)
{
	String s = "[";
	int len = 0;
	if (strs != null) len = strs.length;
	for(int i =0; i < len; ++i)
	{
		if (i != 0)
			s += ",";
		s += strs[i];
	}
	s += "]";
	return s;
}

/**
 * Kills the currently running script.
 */
@Override
public void kill ( )
{
	if ( FtDebug.DEBUG )
		debug.verbose( "kill" );
 	// Supplies the default reason text from the message table.
 	kill(Message.fmt("rational_ft_impl.kill.reason"));
}

@Override
public void kill( String reason )
{
	// This only marks the running context as aborted with the given reason. It does not wait for
	// the script to stop.
	TestContext.getRunningTestContext().setAbort(reason);
}

@Override
public void highlight( String mapName, String objectName, boolean cancelMethod )
{
	if ( FtDebug.DEBUG )
		debug.verbose( "highlight=(" + mapName + ", " + objectName + ", " + cancelMethod + ")" );
	isInited();
	FtTools.INSTANCE.getDisplay().callStaticHighlight( this.getDatastore(), mapName, objectName, null, cancelMethod );
}

@Override
public void highlightPreferences( Color borderColor, int borderWidth, int flashInterval, int displayTime )
{
	if ( FtDebug.DEBUG )
		debug.verbose( "highlightPrefs=(" + borderColor + ", " + borderWidth + ", " + flashInterval + ", " + displayTime + ")" );
	isInited();
	Highlight.setOptions( borderColor, borderWidth, flashInterval, displayTime );
}

// Applies the font from the font preferences to all UI components.
@Override
public void fontChange( )
{
	// the preference as stored now; getFontPreferences keeps the font it read first
	Object stored = UsersPreferences.getPreferences( "font" );
	FontPreferences font = stored != null ? (FontPreferences)stored : FontPreferences.getFontPreferences();
	if ( FtDebug.DEBUG ) 
		debug.verbose( "fontChange (values from preference file are): name=" + font.getName() + " style=" +
						font.getStyle() + " size=" + font.getSize() );
	// set new font.
	UiUtil.setFontAll( font.getName(), font.getStyle(), font.getSize() );
}
	
@Override
public int getDefaultEnvironmentsCount(){
	return EnablerSupport.getEnablerSupport().getDefaultEnvironmentsCount();
}

@Override
public void enableDefaultJRE(){
	EnablerSupport.getEnablerSupport().enableDefaultJRE();
}

@Override
public String enableNextDefaultEnvironment(){
	return EnablerSupport.getEnablerSupport().enableNextDefaultEnvironment();
}

@Override
public boolean exportFiles(String[] datastores, String[] exportFileNames, String destination) {
	// Any exception is reported as false, so callers cannot tell a failed export from one that
	// returned false.
	try {
		return ExportHelper.exportFiles(datastores, exportFileNames, destination);
	} catch (Exception e) {
		return false;
	}
}

@Override
public boolean importFiles(String importFileName, String datastore, String[] importedDatastores) {
	try {
		// True means only that no exception was thrown. Nothing is returned by the helper to
		// check.
		ImportHelper.importFiles(importFileName, datastore, importedDatastores);
		return true;
	} catch (Exception e) {
		return false;
	}
}

@Override
public boolean validateDataTransferFile(String importFileName) {
	try {
		File importFile = new File(importFileName);
		// A missing file yields false without calling the validator. Any exception, including a
		// null name, also yields false.
		if (!importFile.exists())
			return false;
		return ImportHelper.validateFile(importFile);
	} catch (Exception e) {
		return false;
	}
}

@Override
public String[] getMatchingDataTransferFiles(String datastore, String importFileName) {
	return ImportHelper.getMatchingDataTransferFiles(datastore, importFileName);
}

@Override
public void openTPTPLog(String proj, String script, String log, String logFile) {
	if ( FtDebug.DEBUG )
		debug.verbose( "openTPTPLog=(" + proj + ", " + script + ", " + log + ", " + logFile + ")" );
	// The datastore is switched to the given project before isInited runs. This lets the check
	// pass without an earlier initSession, and any option refresh then loads from this project.
	this.resetDatastore( proj );
	isInited();
	openLogExtension("TPTP", proj, script, log, logFile);
}

@Override
public void closeTPTPLog(String script, String log) {
	if ( FtDebug.DEBUG )
		debug.verbose( "closeTPTPLog=(" + script + ", " + log + ")" );
	closeLogExtension();
}

@Override
public void writeToTPTPLog(LogMessageAdapter msg) {
	if ( FtDebug.DEBUG )
		debug.verbose( "writeToTPTPLog=(" + msg + ")" );
	writeToLogExtension(msg);
}

@Override
public void updateTPTPSupport(String project) {
	if ( FtDebug.DEBUG )
		debug.verbose( "updateTPTPSupport=(" + project + ")" );
	HyadesAssetManager.get().createTestSuites(project);
}

@Override
public void updateTestSuiteFile(String project, String oldScriptName, String newScriptName) {
	if ( FtDebug.DEBUG )
		debug.verbose( "UpdateTestSuiteFile datastore = " + project + " oldScriptName = " + oldScriptName +
				" newScriptName = " + newScriptName );
	
	try{
		// Failures are logged with a stack trace and not rethrown, so the caller is not told the
		// update failed.
		HyadesAssetManager.get().update(project, oldScriptName, newScriptName);
	} catch(Exception e) {
		debug.stackTrace("Error while updating the test suite file", e, FtDebug.ERROR);
	}
}

public void setCurrentScriptEncoding(String encoding)
{
	// Sets the option for everything that reads it afterwards, not just the next script.
	OptionManager.set("rt.script_encoding", encoding);
}

public void checkLicense() {
	LicenseManager.checkLicense();
}

public String getLicenseFailureMessage() {
	return LicenseManager.getLicenseFailureMessage();
}

@Override
public void downloadFiles(String[] fileNames) {
	final String id = IDownloadFiles.class.getName();
	IDownloadFiles downloader = (IDownloadFiles) ServiceBroker.getServiceBroker().findService( id );	
	// If no download service is registered, an exception is thrown instead of silently doing
	// nothing.
	if (downloader != null)
		downloader.download(fileNames);
	else
		throw new RationalTestException(Message.fmt("playback.tptp.remote_exec.no_download_support"));	
}

/**
 * Throws when no session datastore is set. It reloads options when OptionDefaults reports they are
 * not current. It only ever returns true, so callers ignore the result and rely on the exception.
 */
private boolean isInited ( )
{
	if ( datastore == null )
	{
		String msg = Message.fmt("rational_ft_impl.not_inited");
		throw new RationalTestException(msg);
	}
	if (! OptionDefaults.isLatestVersion())
		refreshOptions();
		
	return true;
}

private void refreshOptions()
{
    // Existing client options are cleared first so values missing from the reloaded datastore do
    // not survive from the old set.
    TestContext.getCurrentClientOptions().removeAll();
    OptionManager om = new OptionManager();
    om.init(datastore);		
}

/**
 * Appends exactly three elements per call, always in the order baseline, expected, actual. Readers
 * must step through the vector in threes. For example, after two calls there are six elements, and
 * the second triple sits at indexes 3, 4 and 5.
 */
public static void addToEndOfScriptCommands(String baseline, String expected, String actual)
{
	// The vector is created on first use. It stays null between initTheSession and the first call.
	if (endOfScriptCommands == null)
		endOfScriptCommands = new Vector();
	endOfScriptCommands.addElement(baseline);
	endOfScriptCommands.addElement(expected);
	endOfScriptCommands.addElement(actual);
	
}

public void initTheSession (String datastore) throws InvalidCommandLineException
{
	debug.verbose( "initTheSession dataStore= " + datastore );
	try
	{
		// This assigns the static session datastore, and it happens before
		// TestContextClient.create. A session without a datastore is only warned of; a datastore
		// that does not exist is cleared again and refused.
		resetDatastore(datastore);
		TestContextClient.create(datastore);
	}
	catch (NoDatastoreException t)
	{		
		String msg = Message.fmt("rational_ft_impl.no_datastore");
		debug.warning(msg);		
		if (datastore != null)
		{
			resetDatastore(null);
			throw new InvalidCommandLineException(t.getMessage());
		}
	}
		
	StringTableService.getString("");	
	
	// Each new session starts with no end-of-script entries, so triples added during an earlier
	// session are dropped here.
	endOfScriptCommands = null;
}

public void terminateTheSession()
{
	// Set again here so callers that go straight to terminateTheSession also raise the flag. The
	// playback monitor closes before the test context client is deleted.
	terminating = true;
	ScriptPlaybackExtensionUtil.getCurrentScriptPlayback().closePlaybackMonitor();
	TestContextClient.delete();
}

public static void TSEAPlay(String datastore, String script)
{
	String installDir = FtInstallOptions.getInstallDir();
	FtInstallOptions.setInstallDir(installDir);
	// The new instance has no mailslot name, so terminateSession below returns rather than calling
	// System.exit. The script runs once with no arguments.
	rational_ft_impl rational_ft = new rational_ft_impl();
	rational_ft.initSession(datastore);
	rational_ft.runScript(script,null,1);
	rational_ft.terminateSession();
}

public static void checkSystemValuesEffectingScriptPlayback ( )
{
}

public static void setJavaApplettEnabled(boolean state)
{
	javaAppletEnabled = state;
}

public static boolean isJavaAppletEnabled()
{
	return javaAppletEnabled;
}

@Override
public void openLogExtension(String type, String log, String script, String file, String duration)
{
	// A null or empty type is ignored without error. Any other value goes to the logger.
	if (type != null && ! type.equals(""))
	{
		VSLoggerExtensionUtil.getVSLogger().openLogExtension(type, log, script, file, duration);
	}
}

@Override
public void closeLogExtension()
{	
	VSLoggerExtensionUtil.getVSLogger().closeLogExtension();
}

@Override
public void writeToLogExtension(LogMessageAdapter msg)
{
	VSLoggerExtensionUtil.getVSLogger().writeToLogExtension(msg);
	
}

@Override
public boolean isLogExtensionTypeValid(String type)
{
	return VSLoggerExtensionUtil.getVSLogger().isLogExtensionTypeValid(type);
}

@Override
public String[] getExtendedLogTypes()
{
	return VSLoggerExtensionUtil.getVSLogger().getExtendedLogTypes();
}

@Override
public boolean openLogExtensionViewer()
{
	return VSLoggerExtensionUtil.getVSLogger().openCurrentVSLogViewer();
	
}

}
