package com.bravoria.test.ft.application;

import com.bravoria.test.ft.services.LogMessageAdapter;

import java.awt.Color;

/**
 * Defines the API method for Rational FunctionalTester. These methods are used
 * by a client program to access the Rational FunctionalTester Thin Client.
 * <p>
 * rational_ft_Interface methods remove thin client knowledge from the jFT
 * startup code.
 * <p>
 */
public interface Irational_ft {

    /* ---------------- Session  ---------------- */

    /**
     * Initializes a Rational FT session, using the specified datastore. Only
     * one session can be initialized at at time. If a session is already
     * initialized when this method is called, the Functional Tester will close
     * all currently open projects and enter an initializing state, until
     * the session is ready for a new project.
     * <BR>
     * <PRE>
     * // Create an in-process client object
     * rational_ft myProj = new rational_ft( System.getProperty("install.dir") );
     * 
     * // Initialize the Java package
     * myProj.initSession( "c:/Program Files/Rational/Functional Tester/MySample2.rtf" );
     *  </PRE>
     * 
     * @param datastore
     *            the name of the datastore to operate on.
     * @see #terminateSession()
     * @see #prepareToTerminate()
     */
    public void initSession(String datastore); 
    
    /**
     * Terminates the current project and session.  Use this method if the datastore is in use.
     *
     * @see #initSession(String)
     * @see #prepareToTerminate()
     *
     */
    public void terminateSession();

      /**
     * Saves any pending test results then terminates the current session.  Use this method if you need to 
     * terminate a session, but you do not wish to interfere with a datastore that is in use. 
     *
     * @see #initSession(String)
     * @see #terminateSession()
     */
    public void prepareToTerminate();

    
    /* ---------------- Running Scripts ---------------- */

    /**
     * Runs the specified script, optionally passing any arguments.
     * 
     * @param scriptName
     *            the name of the script or suite to run; use either absolute or
     *            relative naming for the script, or leave blank to select a
     *            script
     * @param args
     *            the arguments to pass to the script function
     * @param iterationCount 
     *            the number of iterations
     *            
     * @exception Throwable
     *                compile error or throw by the called function
     */
    public void runScript(String scriptName, Object args[], int iterationCount) throws Throwable;
    
    
    /* ---------------- Recording ---------------- */
    
    /**
     * Opens the Script Editor and creates a new empty script module.
     * @param moduleName The name of the script module.
     * @param datapoolName The name of the datapool, or null.
     * @param columnNames The column names in the datapool, or null.
     * @param rowCount The number of rows to add to the datapool.
     * @param template The template to use, or null for default.
     * @param showDialog If this script is to be opened in the Script Editor.
     */
    public void createEmptyScript(String moduleName, String datapoolName, String columnNames,
                                         String rowCount, String template, boolean showDialog);
    
    /**
     * Starts recording a Java script.
     * @param scriptName Name of script file.
     * @param datapoolName Name of datapool, or null.
     * @param columnNames Column names, or null.
     * @param rowCount Number of rows in the datapool.
     * @param template The template to use, or null for default.
     * @param showDialog If the script is to be shown.
     */
    public void recordNewScript(String scriptName, String datapoolName, String columnNames, String rowCount, String template, boolean showDialog);
    
   /**
     * Starts recording an new or existing script, in high keybooard recording mode.
     * 
     * @param scriptName
     *            Simple name of the script file.
     * @param guiObject
     *            The name of the gui object to use for this new stage.
     * @param methodName
     *            The method to invoke for this new stage.
     * @param value
     *            The test data value to use with this stage.
     * @param defaultVPType
     *            default verification point type
     * @param defaultActionType
     *            default low-level action type
     * @param defaultValidatePhrase
     *            default phrase for "enterValidatedData() stages.
     * @param defaultRecoverPhrase
     *            default recovery phrase
     * @param category Category for new script.
     * @param appNames Application names for new script.
     * @param isTemplate
     *            this script is to be used for a model         
     */    
    public void recordNewKeywordScript(String scriptName, 
                                              String guiObject,
                                              String methodName,
                                              String value,
                                              String defaultVPType,
                                              String defaultActionType,
                                              String defaultValidatePhrase,
                                              String defaultRecoverPhrase,
                                              String category, 
                                              String[] appNames,
                                              boolean isTemplate);    
    
   /**
     * Starts recording this script.
     * @param scriptName Fully qualified path to the script.
     * @param insertBeforeLine Line of the script to insert before. Zero to append.
     */
    public void recordScript(String scriptName, int insertBeforeLine);

        /* ---------------- image and array methods ---------------- */

    /**
     * Captures an image of the defined region of the screen. image is then
     * stored as specified file.
     * 
     * @param outputFileName
     *            Output file name.
     * @param left
     *            the left coordinate of the rectangular region
     * @param top
     *            the top coordinate of the rectangular region
     * @param right
     *            the right coordinate of the rectangular region
     * @param bottom
     *            the bottom coordinate of the rectangular region
     * @return True, if the capture was successful.
     * @see #compareImagesJ
     * @see #recognizeTextJ
     */
    public boolean captureImageAndWriteJ(String outputFileName, int left, int top,  int right,  int bottom); 
    
    /**
     * Compare two image files using rational_ft Image Compare.
     * 
     * @param expectedFileName
     *            file which contains the expected image.
     * @param actualFileName
     *            file which contains the actual image.
     * @param bringUpGUI 
     *            Determines if the rational_ft Image Compare GUI will be displayed.
     * @return true if passes false otherwise or if the compare is cancelled
     * @see #captureImageAndWriteJ
     * @see #recognizeTextJ
     */
    public boolean compareImagesJ(String expectedFileName, String actualFileName, boolean bringUpGUI );
    
    
    /**
     * Captures an image of the specified region and then uses OCR to recognize 
     * the specified text.
     * 
     * @param inputFileName
     *            Image file to check.
     * @param textToSearchFor
     *            Text to search for.
     * @return true if the text is successfully recognized.
     * @see #captureImageAndWriteJ
     * @see #compareImagesJ
     */
    public boolean recognizeTextJ(String inputFileName, String textToSearchFor);

    /* ---------------- VPs ---------------- */

    /**
     * Opens the Verification Point Wizard, and optionally switches to the
     * recorded script.
     * @param scriptName
     *            Fully qualified path to the script, to record back into.
     * @param insertBeforeLine
     *            Line of the script to insert before. Blank to append.
     * @param isNotModel
     *            True if we are recording into a script, false for model.
     * @return An array containing the following 4 strings, or null if theVPW
     *         was cancelled:
     *                    1: VP name to insert into script
     *                    2: Var or comment #1 to insert into script
     *                    3: Var or comment #2 to insert into script
     *                    4: True to store VP into Object Library
     */
    public String [] createVP(String scriptName, int insertBeforeLine, boolean isNotModel);

    /**
     * Opens the Test Object Inspector, and optionally switches to the
     * recorded script.
     * @param scriptName
     *            Fully qualified path to the script, to record back into.
     * @param insertBeforeLine
     *            Line of the script to insert before. Blank to append.
     * @param isNotModel
     *            True if we are recording into a script, false for model.
     * @return A string with the commands to insert into script, or null if the
     *         Test Object Inspector was cancelled.
     */
    public String createTestObject(String scriptName, int insertBeforeLine, boolean isNotModel);

    /**
     * Opens the Datapool Wizard, and optionally switches to the
     * recorded script.
     * @param scriptName
     *            Fully qualified path to the script, to record back into.
     * @param insertBeforeLine
     *            Line of the script to insert before. Blank to append.
     * @param isNotModel
     *            True if we are recording into a script, false for model.
     * @param datapoolName
     *            If not null, then open this file.
     */
    public void insertDatapoolDrivenCommands(String scriptName, int insertBeforeLine, boolean isNotModel, String datapoolName);
    
    /* ---------------- helper methods ---------------- */

    /**
     * Run the implementation classes wizard for reconstructing a helper class.
     * @param scriptName
     *            Fully qualified path to the test script.
     */
    public void recreateHelper(String scriptName);

    /**
     * Run the implementation classes wizard for creating an empty helper class.
     * 
     * @param scriptName
     *            Fully qualified path to test script, or one of its helper classes.
     * @param superClassName
     *            Fully qualified path to superclass, or null.
     */
    public void createHelperSuperclass(String scriptName, String superClassName);
    
    
    /**
     * Run the implementation classes wizard for creating an empty utility class.
     * 
     * @param scriptName
     *            Fully qualified path to test Script, or one of its helper classes.
     * @param utilityClassName
     *            Fully qualified path to the utility class, or null.
     */
    public void createUtilityClass(String scriptName, String utilityClassName);
    
     
    /* ---------------- compile and display methods ---------------- */

    /**
     * Compiles the script.
     * @param scriptName Fully qualified path to script.
     */
    public void compileScript(String scriptName);

    /**
     * Displays the contents of a file as simple text.
     * 
     * @param fileName
     *            Fully qualified path to the file.
     * @see #editFile
     */
    public void displayFile(String fileName);

    /**
     * Displays the contents of a file as simple text.
     * 
     * @param fileName
     *            Fully qualified path to the file.
     * @param title
     *            Title to put on the window.
     * @param extension
     *            The file extension to use; null or blank will be ".txt".
     * @see #editFile
     */
    public void displayFile(String fileName, String title, String extension);

    /**
     * Bring up the correct editor based on the file type.
     *
     * @param fileName
     *            Fully qualified path to the file.
     * @see #displayFile
     */
    public void editFile(String fileName);

    /**
     * Bring up the correct editor based on the file type.
     * 
     * @param fileName
     *            Fully qualified path to the file.
     * @param title
     *            Title to put on the window.
     * @param extension
     *            The file extension to use; null or blank will determine editor
     *            based on first four lines of the file.
     * @see #displayFile
     */
    public void editFile(String fileName, String title, String extension);

    /**
     * Bring up the correct editor for multiple files.
     *
     * @param fileNames
     *            Array of Fully qualified path strings to the files.
     * @param title
     *            Title to put on the window; sequence number will be added.
     * @param extension
     *            The file extension to use; null or blank will cause each 
     *            file identification to occur automatically.
     * @see #displayFile
     */
    public void editFile(String[] fileNames, String title, String extension);

    /**
     * Closes open editors or browsers.
     *
     * @param fileNames
     *            Array of Fully qualified path strings to the files.
     * @param save
     *            True if any changes should be saved.
     */
    public void closeDisplays(String[] fileNames, boolean save);

    /**
     * Saves any open editors or browsers.
     *
     * @param fileNames
     *            Array of Fully qualified path strings to the files.
     */
    public void saveDisplays( String[] fileNames );

    /* ---------------- Application Editors ---------------- */
    
    /**
     * Opens and maximizes the Object Library editor.
     * @param showDialog Do we show?
     */
    public void editObjectLibrary( boolean showDialog );
    
    /**
     * Is the Object Library editor open?
     * @return True if the Object Library editor is open.
     */
    public boolean isObjectLibraryOpen();
    
    /**
     * Brings the Object Library editor to the top of the desktop.
     */
    public void activateObjectLibrary();    
    
    /**
     * Closes the Object Library editor.
     */
    public void closeObjectLibrary();    
    
    /**
     * Enable or disable a given environment in the current datastore.
     * @param environmentName
     *            the environment to add or enable.
     * @param to_enable
     *            whether to add the environment or enable it.
     */
    public void enableEnvironment(String environmentName, boolean to_enable);

    /**
     * Is the Environment Enabler open?
     * @return True if the Environment Enabler is open.
     */
    public boolean isEnablerOpen();
    
    /**
     * Brings the Environment Enabler to the top of the desktop.
     */
    public void activateEnabler();    
    
    /**
     * Closes the Environment Enabler.
     */
    public void closeEnabler();    
    
    /**
     * Edit the given application.
     * @param appName Fully qualified path to the application.
     * @param show True if the app editor should be started.
     */
    public void editApplications(String appName, boolean show);
    
    /**
     * Is the Configuration Tool open?
     * @return True if the Configuration Tool is open.
     */
    public boolean isAppConfigToolOpen();
    
    /**
     * Brings the Configuration Tool to the top of the desktop.
     */
    public void activateAppConfigTool();    
    
    /**
     * Closes the Configuration Tool.
     */
    public void closeAppConfigTool();    
    
    /**
     * Runs the Test Object Inspector.
     * 
     * @param showDialog
     *            If the Test Object Inspector is to be shown.
     */
    public void runTestObjectInspectorTool(boolean showDialog);
    

    /* ---------------- Misc ---------------- */

    /**
     * Compare Verification Point files.
     *
     * @param vpExpectedFileName
     *            Fully qualified path to file which contains the expected VP.
     * @param vpActualFileName
     *            Fully qualified path to file which contains the actual VP.
     * @param vpType
     *            The type of the two VPs, which determines which VP Editor
     *            to use.
     */
    public void compareVP(String vpExpectedFileName, String vpActualFileName, String vpType);

    /**
     * Open the given log.
     *
     * @param logName
     *            Fully qualified path name to the log.
     */
    public void openLog(String logName);

    /**
     * Merges Rational Maps.
     *
     * @param testScriptName
     *            Absolute path to the script.
     * @param ourMapName
     *            Absolute path to map in script.
     * @param theirMapName
     *            Absolute path to map not in script.
     * @param logFileName
     *            Fully qualified path to log file.
     */
    public void mergeMap(String testScriptName, String ourMapName, String theirMapName, String logFileName);

    /**
     * Combines Rational Maps.
     *
     * @param testScriptName
     *            Fully qualified path to script.
     * @param mapsToCombine
     *            Array of fully qualified path strings to maps to combine into
     *            the script.
     * @param open
     *            True if the object maps should be opened for editing.
     */
    public void combineMaps(String testScriptName, String[] mapsToCombine, boolean open);

    /**
     * Kill this process along with any associated distributed testing
     * components.
     */
    public void kill();

    /**
     * Kill a process or run a kill script.
     * 
     * @param processName
     *            Name of the process to kill, or script to run.
     */
    public void kill(String processName);

    /**
     * Highlight text in the browsers.
     * 
     * @param text
     *            Text to highlight.
     * @param keptColor
     *            String rep of RGB color to use in browsers for kept text.
     * @param caseMatch
     *            True for a case-sensitive match.
     */
    public void highlight(String text, String keptColor, boolean caseMatch);

    /**
     * New highlighting options. If a color is to be displayed briefly (to find
     * text, not set it), then red, green, and blue must each contain non-null
     * values.
     * 
     * @param tempColor
     *            If non-null, then highlight for a short interval using this
     *            color.
     * @param red
     *            Red value to highlight for a short interval, if tempColor is
     *            null.
     * @param green
     *            Green value to highlight for a short interval, if tempColor is
     *            null.
     * @param blue
     *            Blue value to highlight for a short interval, if tempColor is
     *            null.
     */
    public void highlightPreferences(Color tempColor, int red, int green, int blue);

    /**
     * Refetch the font info from the prefs.
     */
    public void fontChange();

    /**
     * Return the number of default environments.
     * 
     * @return The number of default environments.
     */
    public int getDefaultEnvironmentsCount();

    /**
     * Enables the next default environment.
     * 
     * @return A string representing the next environment.
     */
    public String enableNextDefaultEnvironment();

    /**
     * Enables the default JRE.
     */
    public void enableDefaultJRE();

    /**
     * Exports a datastore to XML.
     * 
     * @param directories
     *            Array of fully qualified datastore directory names to export.
     * @param fileNames
     *            Array of fully qualified XML file names to export to.
     * @param logFileName
     *            Fully qualified log file name.
     * @return True if the export was successful.
     */
    public boolean exportFiles(String[] directories, String[] fileNames, String logFileName);

    /**
     * Imports XML data into the datastore.
     * 
     * @param inputFileName
     *            Fully qualified ZIP file to import from.
     * @param directoryName
     *            Fully qualified datastore directory name to import to.
     * @param fileNames
     *            Names of the files to import.
     * @return True if the import was successful.
     */
    public boolean importFiles(String inputFileName, String directoryName, String[] fileNames);

    /**
     * Verifies an Import or Export validation file
     * 
     * @param ValidatateFileName
     *            Fully qualified zip file to verify
     * @return True if the file is valid.
     */
    public boolean validateDataTransferFile(String ValidatateFileName);
    
    /**
     * Returns list of files in a ZIP file that match a given pattern
     * 
     * @param zipFileName
     *            Fully qualified ZIP file to search.
     * @param pattern
     *            file pattern to search for.
     * @return String[] of matching files.
     */
    public String[] getMatchingDataTransferFiles(String zipFileName, String pattern);

    // --------------------- TPTPLog API ---------------------------------------

    /** Open a log in TPTP.
     * @param logName The name of the log to open.
     * @param ip The IP of the machine that hosts the TPTP Log server.
     * @param port The TCP port address of the TPTP Log server.
     * @param logFileRoot The root location of the log file.
     */
    public void openTPTPLog(String logName, String ip, String port, String logFileRoot);

    /**
     * Close a log in TPTP.
     * @param logName The name of the log that is to be closed.
     * @param ip The IP of the client launching Functional Tester.
     */
    public void closeTPTPLog(String logName, String ip);

    /**
     * Convert a <code>LogMessageAdapter</code> to a <code>TestingLogRecord</code> and write the
     * <code>TestingLogRecord</code> to the TPTP Test Log.
     * @param logMessageAdapter The log record to convert.
     */
    public void writeToTPTPLog(LogMessageAdapter logMessageAdapter);
    
    // ----------------- TPTP Functional Support Methods -------------------------
    
    //  Update the TPTP Functional support using the given Functional Tester
    //  installation directory.
    public void updateTPTPSupport(String FtTptpInstallDir);
    
    //  Update a Functional Tester Test Suite file with the given test.
    public void updateTestSuiteFile(String suiteFileName, String newSuiteName, String newScriptName);
   
    
    // ----------------- File Downloading Service APIs ----------------------------
    
    public void downloadFiles(String []filesToDownload);
    
    // ----------------- Extended LogSystem APIs ----------------------------------
    
    /**
     * Open a log that has been extended within RFT using the Extended LogSystem
     * API.
     * @param logName This is the name of the log that is to be opened.
     * @param logType This is the extended type of log that we are opening for
     * recording.
     * @param ip This is the ip address of the client where the TPTP Log Viewer
     * is running.
     * @param port This is the port address for BCI testing with the TPTP Log
     * Viewer.
     * @param logFileRoot This is the root address of the location of where to
     * write the BCI log.
     */
    public void openLogExtension(String logName, String logType, String ip, String port, String logFileRoot);

    /** 
     * Close an extended log that is opened for recording.
     */
    public void closeLogExtension();
    
    /**
     * Write a <code>LogMessageAdapter</code> to an extended log that is
     * currently opened for recording. This can explicitly be written to so
     * implementation of this method is saved for specific extended log types
     * only.
     * @param logMessageAdapter The log record to write.
     */
    public void writeToLogExtension(LogMessageAdapter logMessageAdapter);

    /**
     * Verify the <code>logTypeName</code> actually represents an extended log
     * the is supported by Rational Functional Tester.
     * @param logTypeName The extended log type to verify.
     * @return True if Rational Functional Tester supports this type of extended
     * log.
     */
    public boolean isLogExtensionTypeValid(String logTypeName);

    /**
     * Get the extended log types supported by Rational Functional Tester.
     * @return An array of valid extended log types supported by Rational
     * Functional Tester.
     */
    public String[] getExtendedLogTypes();
    
    /**
     * Open the extended log viewer from Rational Functional Tester.
     * @return True if an extended log viewer was successfully launched.
     */
    public boolean openLogExtensionViewer();
    
    
    
}
