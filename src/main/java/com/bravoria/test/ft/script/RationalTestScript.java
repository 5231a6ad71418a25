package com.bravoria.test.ft.script;

import com.ibm.rational.ft.exception.handler.IScriptExceptionHandler;
import com.ibm.rational.test.ft.extensions.ISimplifiedTestScriptAction;
import com.ibm.rational.test.ft.extensions.ScriptPlaybackExtensionUtil;
import com.ibm.rational.test.ft.tools.interfaces.FtTools;
import com.ibm.rational.test.ft.visualscript.RFTScript;
import com.ibm.rational.test.ft.visualscript.TestElement;
import com.ibm.rational.test.ft.visualscript.util.SimplifiedScriptUtility;
import com.bravoria.test.ft.ArmManage;
import com.bravoria.test.ft.IRationalThrowable;
import com.bravoria.test.ft.ManualModeError;
import com.bravoria.test.ft.NestedException;
import com.bravoria.test.ft.ObjectNotInMapException;
import com.bravoria.test.ft.RationalTestError;
import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.RationalTestManualModeError;
import com.bravoria.test.ft.UserStoppedScriptError;
import com.bravoria.test.ft.application.rational_ft_impl;
import com.bravoria.test.ft.config.Application;
import com.bravoria.test.ft.config.ApplicationList;
import com.bravoria.test.ft.object.interfaces.DomainTestObject;
import com.bravoria.test.ft.object.interfaces.GuiTestObject;
import com.bravoria.test.ft.object.interfaces.IScreen;
import com.bravoria.test.ft.object.interfaces.IWindow;
import com.bravoria.test.ft.object.interfaces.ProcessTestObject;
import com.bravoria.test.ft.object.interfaces.RootTestObject;
import com.bravoria.test.ft.object.interfaces.TestObject;
import com.bravoria.test.ft.object.manager.ObjectManager;
import com.bravoria.test.ft.object.manager.ObjectManagerInternal;
import com.bravoria.test.ft.object.map.ObjectMap;
import com.bravoria.test.ft.object.map.ObjectMapPropertySetManager;
import com.bravoria.test.ft.object.map.SpyMappedTestObject;
import com.bravoria.test.ft.script.impl.DatastoreDefinition;
import com.bravoria.test.ft.script.impl.OperatingSystemMirror;
import com.bravoria.test.ft.script.impl.ScriptDefinition;
import com.bravoria.test.ft.script.impl.SystemClipboard;
import com.bravoria.test.ft.services.BaseLog;
import com.bravoria.test.ft.services.IDownloadFiles;
import com.bravoria.test.ft.services.ILog;
import com.bravoria.test.ft.services.ILogMessage;
import com.bravoria.test.ft.services.IPlaybackMonitor;
import com.bravoria.test.ft.services.ITSSScriptCountProvider;
import com.bravoria.test.ft.sys.FtReflection;
import com.bravoria.test.ft.sys.Mailslot;
import com.bravoria.test.ft.sys.OSProcessInformation;
import com.bravoria.test.ft.sys.OperatingSystem;
import com.bravoria.test.ft.sys.TestContext;
import com.bravoria.test.ft.sys.TestContextClient;
import com.bravoria.test.ft.sys.Transaction;
import com.bravoria.test.ft.util.Configuration;
import com.bravoria.test.ft.util.ConfigurationManager;
import com.bravoria.test.ft.util.Defaults;
import com.bravoria.test.ft.util.FileManager;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;
import com.bravoria.test.ft.util.OptionManager;
import com.bravoria.test.ft.util.StartAppInfo;
import com.bravoria.test.ft.vp.IFtVerificationPoint;
import com.bravoria.test.ft.vp.ITestData;
import com.bravoria.test.ft.vp.VpUtil;
import com.bravoria.test.ft.vp.impl.FtVerificationPoint;
import com.bravoria.test.util.ServiceBroker;
import com.bravoria.test.util.regex.Regex;
import com.bravoria.test.util.regex.RegexSyntaxException;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.hyades.execution.runtime.datapool.DatapoolException;

/**
 * The java test script class from which all RFT test script classes derive.
 * Called scripts are instantiated through their no-argument constructor.
 */
public abstract class RationalTestScript extends SubitemFactory
    implements IObjectManagerEventListener, RationalTestScriptConstants
{
  /**
   * A special static constant representing "any object"; may be passed as
   * the anchor test object of <code>vp</code>.
   */
  public static final TestObject ANY = null;   
  // array of zero args (used as dflt)
  public static final Object[] DEFAULT_ARGS = new Object[0];

  // output
  private static FtDebug debug = new FtDebug("RationalTestScript");

  // repository of map files, indexed by filename
  private static ObjectMapCollection objectMaps = new ObjectMapCollection();

  // JVM and browser explicitly chosen by the scripts
  private static String currentJVM=null;
  /**
   * These are static, so a choice made by one script holds for every later script. Null means the
   * configuration default.
   */
  private static String currentBrowser=null;

  private String scriptName=null;
  // name of the object map of this script, taken from the script definition
  private String mapName = null;
  // map for this script, loaded on first use
  private ObjectMap objectMap = null;  // not valid until initialized

  // definition of this script
  private IScriptDefinition scriptDefinition = null;

  // global operating system mirror
  private static IOperatingSystem operatingSystem = null;

  // class whose instances are VP
  private static final Class vpClass = FtVerificationPoint.class;

  /**
   * Static, so instance numbers keep counting across scripts and runs for the life of the JVM.
   */
  private static ScriptIterationCountCache scriptIterationCountCache
      = new ScriptIterationCountCache();
  
  /**
   * Instance number of this script, passed to the verification points.
   */
  private int scriptIterationCount = 0;
  
  /**
   * Tracks the number of datapool iterations, independed of datapool iterator
   * types.
   */
  private int dpIterationCount = 0;

  // variables to maintain state during the execution of nested called scripts
  private boolean isInited = false;
  private String methodName = "testMain";
  private RationalTestScript caller = null;
  private Object[] args = DEFAULT_ARGS;

  // currently executing script
  private static RationalTestScript topScript = null;
  // ARM manager
  static ArmManage armMag = ArmManage.getInstance();

  /**
   * This is set only when a model file exists. terminate unloads it.
   */
  private Resource visualScriptRes = null;
  // Simplified scripting
  //-simplifiedScriptLine:  Indicates the source line in
  // the simplified script currently playing back
  private int simplifiedScriptLine = 0;
  //-testElements: list of EMF TestElement (there is 
  //  1 element in the list for each line in the script source)
  private EList testElements = null;
  //-simplifiedAction: object for processing TestElement actions
  private ISimplifiedTestScriptAction simplifiedAction = null;

  /**
   * Indicates the version of RFT with which this API class is compatible.
   * 
   * @return the version of this API.
   */
  public static float getVersion()
  {
    return 1.1F;
  }
   
  /**
   * Indicates what test script is associated with this class instance and loads
   * the script definition file associated with the given script name.
   * 
   * @param scriptName the full java name of the corresponding script definition
   * @throws RationalTestError
   *           if the script name has already been set (i.e., can't set it twice)
   *           or if the script definition can't be loaded
   * @see IScriptDefinition
   */
  protected void setScriptName(String scriptName) 
  {
    // Check if already set
    if (this.scriptName != null)
      throw new RationalTestError(Message.fmt("rationaltestscript.setname_again"));

    // Assign value
    this.scriptName = scriptName;

    // Load scriptDefinition - read in the correct script definition file
    String datastore = OptionManager.getString("rt.datastore");    
    // The definition file is found from the rt.datastore option and the script name.
    scriptDefinition = ScriptDefinition.load(ScriptDefinition.getFile(datastore, scriptName));

    // A missing definition fails here. Almost every method later dereferences scriptDefinition.
    if (scriptDefinition == null)
      throw new RationalTestError(Message.fmt("rationaltestscript.scriptdef_is_null", scriptName));

    // get the name of the object map for this script.
    mapName = scriptDefinition.getMapName();
  }

  /** Gets the script definition id, or <code>null</code> if not yet set.
   * 
   * @return script definition id (of the corresp test script)
   */
  public String getScriptName()
  {
    return scriptName;
  }

  /** Gets the script definition details for this test script.
   * 
   * @return the <code>IScriptDefinition</code> itself
   * @see IScriptDefinition
   */
  public IScriptDefinition getScriptDefinition()
  {
    return scriptDefinition;
  }
  
  /**
   * Indicates whether this script is the main script (caller == null) or a called
   * script (caller != null).
   * @return <code>true</code> if this script is the main script; 
   * <code>false</code> if this script is a called script.
   */
  public boolean isMainScript()
  {
    if (caller == null)
      return true;
    return false;
  }
  
  /**
   * Gets the caller of this script. If this script is the main script  
   * then the return value
   * is <code>null</code>; otherwise the return value is the caller of this script.
   * @return null for a main script; caller of this script otherwise
   */
  public RationalTestScript getScriptCaller()
  {
    return caller;
  }
  
  /**
   * Gets the args that were passed in at script invocation.
   * @return args passed to this script at invocation
   */
  public Object[] getScriptArgs()
  {
    return args;
  }

  /**
   * Gets the currently executing script.
   * @return a RationalTestScript instance representing the currently executing
   * script
   */
  public static RationalTestScript getTopScript() 
  {
    return topScript;
  }

  /**
   * Gets the scriptname (full format, e.g., "my.pkg.myscript") of the currently
   * executing script.
   *
   * @return scriptname of the currently executing script, or <code>null</code> if no script 
   * is running
   */
  public static String getTopScriptName() 
  {
    if (topScript == null) return null;
    return topScript.scriptName;
  }

  /**
   * Indicates the line number of the currently executing script.
   * 
   * @return the line number of the currently executing script, or 0 if no script is running
   */
  public static int getTopScriptLineNumber() 
  {
    if (topScript == null) return 0;
    // The line number is taken from the current stack, not stored.
    return topScript.getLineNumber();
  }
  
  /**
   * Gets the project associated with this script.
   *
   * @return the currently active project
   */
  public static ITestProject getCurrentProject() 
  {
    return getProjectByLocation(rational_ft_impl.getDatastore());
  }

    
  /**
   * Not implemented; always throws.
   *
   * @param name the given project name
   * @return never returns normally
   * @throws RationalTestException always
   */
  public static ITestProject getProject(String name) 
  {
    throw new RationalTestException(Message.fmt("script.get_project.not_yet_implemented","getProject"));
  }

  
  /**
   * Gets the project having the specified location.
   *
   * @param projectDirectory the full pathname of the given project directory
   * @return the project having the given location
   * @throws RationalTestException if the location is not a valid project
   */
  public static ITestProject getProjectByLocation(String projectDirectory) 
  {
    // An invalid directory throws; this never returns null.
    ITestProject result = (DatastoreDefinition.isValidDatastore(projectDirectory)
                       ? DatastoreDefinition.get(projectDirectory) : null);
                       
    if (result == null)
      throw new RationalTestException
        (Message.fmt("script.get_project.project_spec_invalid", projectDirectory));
    
    return result;
  }

  /**
   * Loads the specified script class from the current project, instantiates it
   * and runs it. The class must inherit from <code>RationalTestScript</code>.
   * <p>
   * The optional <i>iterationCount</i> argument controls how often the script
   * runs when it has a datapool:
   *   <pre>
   *   iterationCount&nbsp;&nbsp;&nbsp;&nbsp;action<br> 
   *   0&nbsp;&nbsp;&nbsp;&nbsp;run the script once (dflt)
   *   -1&nbsp;&nbsp;&nbsp;&nbsp;run script once per datapool row, stop when datapool is exhausted
   *   N&nbsp;&nbsp;&nbsp;&nbsp;where N>0,  run script N times
   *   </pre>
   * @param scriptFullName fully-qualified java name of the script to be called 
   * (relative to the current project).
   * @return object returned by the called script
   */
  protected Object callScript(String scriptFullName)
  {
    return callScript(scriptFullName, null, 0);
  }
    
  protected Object callScript(String scriptFullName, Object[] args)
  {
    return callScript(scriptFullName, args, 0);
  }
    
  /**
   * The datastore is resolved on first use and cached for this instance. A later change of
   * rational_ft_impl.getDatastore is not seen here.
   */
  private DatastoreDefinition getDatastore() 
  {
    if (null != datastoreDef)
      return datastoreDef;

    String datastorePath = rational_ft_impl.getDatastore();
    datastoreDef = DatastoreDefinition.get(datastorePath);
    return datastoreDef;
  }
 
  private DatastoreDefinition datastoreDef = null;

  
  private static Regex regexpUpToParen = null;
  private static Regex regexpLine = null;
  private static final String lineSeparator;

  /**
   * Either pattern stays null if it fails to compile. trimStackTrace and
   * getMethodInfoFromStackTrace both check for null before use.
   */
  static
  {
    // match a stack trace line "at <package.class.method>(<rest>"
    // result part: (1) <package.class.method>
    // result part: (2) text after the opening parenthesis
    String upToParen = "^\\s*at\\s+([^\\t \\(]+?)\\s*\\((.*)";
    try
    {
      regexpUpToParen = new Regex( upToParen, true );
    }
    catch ( RegexSyntaxException e )
    {
      debug.error( "regex syntax exception 1: " + e );
    }

    regexpLine = null;
    try
    {
      // This pattern needs "(" right after the name with no space. upToParen above allows
      // whitespace there.
      regexpLine = new Regex( "^\\s*at\\s+([^\\t \\(]+?)\\(", true );
    }
    catch ( RegexSyntaxException e )
    {
      debug.error( "regex exception 2: " + e );
    }
    // This is the split set trimStackTrace uses when tokenizing traces.
    lineSeparator = System.getProperty("line.separator");
  }

  /**
   * Load and construction failures become framework exceptions. Any RuntimeException, these
   * included, goes to onCallScriptException; if the hook returns true, null is returned and
   * nothing runs.
   */
  protected Object callScript(String scriptFullName, Object[] args, int iterationCount)
  {
    RationalTestScript script = null;
    try
    {
      // get the Class object for the specified script from the current project
      try
      {
        // The class is loaded through the current project's datastore definition, which
        // getDatastore caches per instance.
        Class scriptClass = getDatastore().loadClass(scriptFullName);

        // The no-argument constructor is used. A class that isn't a RationalTestScript fails at
        // this cast.
        script = (RationalTestScript)FtReflection.invokeConstructorExt(scriptClass , null, null);
      }
      catch (ClassCastException cce) 
      {
        // throw the expected exception
        throw new RationalTestException
          (Message.fmt("rationaltestscript.callscript_class_cast", scriptFullName));
      }
      catch (Error err) 
      {
        // Errors while loading or constructing become RationalTestError. Any other Throwable
        // becomes RationalTestException below.
        throw new RationalTestError
          (Message.fmt("rationaltestscript.callscript_error", scriptFullName, err));
      }
      catch (Throwable e)
      {
      	throw new RationalTestException
          (Message.fmt("rationaltestscript.callscript_throwable", scriptFullName, e));
      }
    }
    catch (RuntimeException rte)
    {
      // some excpt in processing, see if subclass wants to hook
      if (! onCallScriptException(rte))
        throw rte;
    }
    
    if (script != null)
      return callScript(script, args, iterationCount);
    
    return null;
  }

  protected Object callScript(RationalTestScript script)
  {
    return callScript(script, null);
  }

  protected Object callScript(RationalTestScript script, Object[] args)
  {
    return callScript(script, args, 0);
  }
  
  protected Object callScript(RationalTestScript script, Object[] args, int iterationCount)
  {
    try
    {
      // A null script goes through the same hook as any other failure. The callScript log entry
      // that follows uses this caller's language, not the callee's.
      if(script == null)
          throw new RationalTestException(Message.fmt("rationaltestscript.callscript_null_script"));
      // log the call of the script
      getLog().callScript(script.scriptName, scriptDefinition.getLanguage());
      Object returnValue = script.runMain( args, iterationCount );
      if (null != returnValue)
      {
        // A non-null return value is also echoed to standard output.
        String output = Message.fmt("rationaltestscript.return_statement", script.getScriptName(),
          returnValue.toString());
          System.out.println(output);
      }
      return returnValue;
    }
    catch (RuntimeException rte)
    {
      // some excpt in processing, see if subclass wants to hook
      if (! onCallScriptException(rte))
        throw rte;
      // Reached only when the hook swallowed the exception.
      return null;
    }
  }

  private static class MethodInvocationInfo
  {
    MethodInvocationInfo(String method, int line)
    {
      this.method = method;
      this.line = line;
    }

    String getMethod() { return method; }

    int getLine() { return line; }

    private String method;
    private int line;
  }


  /**
   * Finds the first frame whose class.method starts with className and returns its method and
   * line. For "\tat my.pkg.Script.testMain(Script.java:42)", group 1 is "my.pkg.Script.testMain"
   * and group 2 is "Script.java:42)", giving method "testMain" and line 42.
   */
  private static MethodInvocationInfo
  getMethodInfoFromStackTrace( String stackTrace, String className )
  {
    if ( regexpUpToParen != null )
    {
      // Both \r and \n are delimiters, so CRLF and LF traces split the same way and blank lines
      // are skipped.
      StringTokenizer lines = new StringTokenizer( stackTrace, "\r\n" );

      while ( lines.hasMoreTokens() )
      {
        String lineText = lines.nextToken();

        try
        {
          if ( regexpUpToParen.matches( lineText ) )
          {
            String packageClassMethod = regexpUpToParen.getMatch( 1 );

            // This is a prefix match on the whole class.method text, so a class whose name merely
            // begins with className matches as well. Trace order makes the innermost matching
            // frame win.
            if ( packageClassMethod.startsWith( className ) )
            {
              int ix = packageClassMethod.lastIndexOf( '.' );
              String method = "";
              if ( ix != -1 )
                method = packageClassMethod.substring( ix + 1 );

              int line = 0;
              String afterParen = regexpUpToParen.getMatch( 2 );
              // The line is the text between the first ':' and the next ')'. "Script.java:42)"
              // gives 42; "Native Method)" has no colon and leaves 0.
              int ixColon = afterParen.indexOf( ':' );
              if ( ixColon != -1 )
              {
                int ixParen = afterParen.indexOf( ')', ixColon + 1 );
                if ( ixParen != -1 )
                {
                  String lineNumber = afterParen.substring( ixColon + 1,
                                                            ixParen );
                  // Non-numeric text throws here, as does startsWith on a null className above.
                  // The empty catch below moves on to the next stack line.
                  line = Integer.parseInt( lineNumber );
                }
              }

              return new MethodInvocationInfo( method, line );
            }
          }
        }
        catch ( Throwable e )
        {
        } // continue
      }
    }
    if ( FtDebug.DEBUG )
      debug.debug( "can't find script " + className + " in stacktrace: " + stackTrace);
    // Fallback when no frame matched or the regex failed to compile. Callers treat line 0 as "no
    // line known".
    return new MethodInvocationInfo( "<unknown>", 0 );
  }

  /**
   * Keeps only "at ..." frame lines that are not framework, reflection or exception-constructor
   * frames, plus separator lines. Each kept line ends in "\n".
   */
  public static String trimStackTrace( String stackTrace )
  {
    // When a regex failed to compile in the static block, the trace is returned unchanged.
    if ( regexpLine == null )
    {
      return stackTrace;
    }

    // The rt.trim_stacktrace option can switch trimming off.
    boolean trimEnabled = OptionManager.getBoolean("rt.trim_stacktrace");
    if ( !trimEnabled )
    {
      return stackTrace;
    }

    StringBuffer result = new StringBuffer(4096);

    // Every character of lineSeparator splits. Output lines always end in "\n", whatever the
    // platform separator.
    StringTokenizer lines = new StringTokenizer( stackTrace, lineSeparator );
    while ( lines.hasMoreTokens() )
    {
      String lineText = lines.nextToken();
      // keep the separator lines between exceptions
      if ( lineText.startsWith( "\t---------" ) )
      {
        // Separator lines don't begin with "at", so the regex test below never adds them a second
        // time.
        result.append( lineText );
        result.append( "\n" );
      }
      // Exception header and "Caused by" lines don't match and are dropped. "\tat
      // my.pkg.Script.testMain(Script.java:42)" is kept; "\tat
      // sun.reflect.NativeMethodAccessorImpl.invoke0(Native Method)" is dropped.
      if ( regexpLine.matches( lineText ) )
      {
        String pcm = regexpLine.getMatch( 1 );
        // Filtering is by class.method prefix. Both package spellings are listed so frames of
        // either form are removed. The RationalTestScript entries hide only runMain, callScript
        // and onObjectNotFound frames of this class.
        if ( !( pcm.startsWith( "com.bravoria.test.ft.domain.java.JavaBeanProperties" )
                || pcm.startsWith( "com.bravoria.test.ft.RationalTestException.fill" )
                || pcm.startsWith( "Rational.Test.Ft.RationalTestException.Throwit" )
                || pcm.startsWith( "com.bravoria.test.ft.application." )
                || pcm.startsWith( "com.bravoria.test.ft.domain.Channel" )
                || pcm.startsWith( "Rational.Test.Ft.Domain.Channel" )
                || pcm.startsWith( "com.bravoria.test.ft.domain.BaseChannel" )
                || pcm.startsWith( "Rational.Test.Ft.Domain.BaseChannel" )
                || pcm.startsWith( "com.bravoria.test.ft.domain.ThreadChannel" )
                || pcm.startsWith( "Rational.Test.Ft.Domain.ThreadChannel" )
                || pcm.startsWith( "com.bravoria.test.ft.object.manager." )
                || pcm.startsWith( "com.bravoria.test.ft.object.interfaces.TestObject.invokeProxy" )
                || pcm.startsWith( "Rational.Test.Ft.Object.Interfaces.TestObject.InvokeProxy" )
                || pcm.startsWith( "com.bravoria.test.ft.object.interfaces.GuiTestObject.invokeProxy" )
                || pcm.startsWith( "Rational.Test.Ft.Object.Interfaces.GuiTestObject.InvokeProxy" )
                || pcm.startsWith( "com.bravoria.test.ft.rational_ft." )
                || pcm.startsWith( "com.bravoria.test.ft.script.impl." )
                || pcm.startsWith( "com.bravoria.test.ft.script.RationalTestScript.runMain" )
                || pcm.startsWith( "com.bravoria.test.ft.script.RationalTestScript.callScript" )
                || pcm.startsWith( "com.bravoria.test.ft.script.RationalTestScript.onObjectNotFound" )
                || pcm.startsWith( "com.bravoria.test.ft.vp.impl." )
                || pcm.startsWith( "com.bravoria.test.ft.exceptions." )
                || pcm.startsWith( "com.bravoria.test.ft.sys." )
                || pcm.startsWith( "Rational.Test.Ft.Sys." )
                || pcm.startsWith( "java.lang.reflect." )
                || pcm.startsWith( "System.Reflection." )
                || pcm.startsWith( "sun.reflect." )
                || pcm.endsWith( "Error.<init>" )
                || pcm.endsWith( "Exception.<init>" )
                || pcm.endsWith( "Throwable.<init>" ) ) )
          {
            result.append( lineText );
            result.append( "\n" );
          }
      }
    }

    return result.toString();
  }

  public int getLineNumber()
  {
    return getLineNumber( getScriptName() );
  }

  protected int getLineNumber(String className)
  {
    // A fresh Exception captures the current thread's stack. The line reported is therefore where
    // code of that class is executing right now.
    String stackTrace = RationalTestException.stackTraceString( new Exception() );
    MethodInvocationInfo mi = getMethodInfoFromStackTrace(stackTrace, className);
    return mi.getLine();
  }

  public Object runMain(Object[] args)
  {
    // With a datapool this means one run followed by one dpNext. Without one, datapool setup and
    // dpTermination are skipped and the method runs once.
    if(scriptDefinition.getDatapoolName() != null)
      return runMain(args, 1);
    else
      return runMainInner(args);  
  }
  
  public Object runMain(Object[] args, int iterationCount, String methodName)
  {
    // An empty name keeps the current method name. A name that is set persists for later runs of
    // this instance.
    if (!methodName.equals(""))
      setMethodName(methodName);
      
    return runMain(args, iterationCount);
  }

  public Object runMain(Object[] args, String methodName)
  {
    if (!methodName.equals(""))
      setMethodName(methodName);
      
    return runMain(args);
  }

  /**
   * The method runs once and null is always returned. The datapool is set up only when one is
   * given and is not terminated here.
   */
  public Object runMain(Object[] args, String methodName, Object datapool, Object iterator)
  {
    if (!methodName.equals(""))
      setMethodName(methodName);
      
    if (datapool != null)
    {
      dpInitialization(datapool, iterator);
    }
    
    runMainInner(args);
    return null;
  }
  
  /**
   * Runs the <i>testMain</i> method (or whichever method is named by the last
   * call to setMethodName) of this script.
   * <pre>
   *       iterationCount   action
   *       0                run the script once
   *       -1               with a datapool, run script once per datapool row, stop when datapool is exhausted
   *       N                where N>0, run script N times
   * </pre>
   * Without a datapool, negative counts are treated as 0. With a datapool,
   * counts below -1 are rejected.
   * @param args parameters passed to the main function
   * @param iterationCount number of iterations as described above
   * @return value returned by the last run of the main function
   */
  public Object runMain(Object[] args, int iterationCount)
  {
    // first we have to see if this is a data-driven script
    String datapoolName = scriptDefinition.getDatapoolName();
    boolean hasDp = (datapoolName != null);

    if (hasDp)
    {
      try
      {
        File ddf = new File(OptionManager.getString("rt.datastore"), datapoolName);
        dpInitialization(ddf, -1, scriptDefinition.getDatapoolIteratorClassName());
        // The iterators are set up before the count is checked, so an invalid count still loads
        // the datapool first.
        dpInitialize(getDatapool(), -1, iterationCount);
        getDatapool().getDefaultEquivalenceClassIndex();
        // Counts below -1 are rejected only for data-driven scripts. Without a datapool, negative
        // counts become 0 further down.
        if (iterationCount < -1)
        {
        	throw new RationalTestException(Message.fmt("script.callscript.invalid_iteration_count", 
        		  										   new Integer(iterationCount), scriptName));
        }
      }
      catch (RationalTestException rte)
      {
      	// Logged only when no script is running, then rethrown to the caller in either case.
      	logExceptionOutsideMainScript(rte, false);
      	throw rte;
      }
      catch (DatapoolException dpe)
      {
      	logExceptionOutsideMainScript(dpe, false);
      	throw dpe;
      }
    }
    else if (iterationCount < 0)
    {
      // Without a datapool, -1 and lower run the method once.
      iterationCount = 0;
    }

    if ( FtDebug.DEBUG )
      debug.debug("RationalTestScript.runMain: iterationCount: " + iterationCount);
    
    Object lastResult = null;

    if (iterationCount == 0)
    {
      lastResult = runMainInner(args);
    }
    else if (iterationCount == -1)
    {
      // The method runs until dpDone. If dpDone is already true before the first run, the method
      // never runs and null is returned.
      while (!dpDone()) 
      { 
        lastResult = runMainInner(args);
         
        // iterate the datapool iterators
        dpNext();
      }
    }
    else // more then 0,-1
    {
      // N > 0 runs exactly N times, unless the datapool runs out first.
      for (int iteration = 0; iteration < iterationCount; iteration++)
      {
        lastResult = runMainInner(args);
          
        // iterate the datapool iterators
        if (hasDp)
        {
          dpNext();

          if (dpDone())
          {
            // datapool exhausted before the requested iterations were run
            if (iteration != (iterationCount - 1))
            {
              RationalTestException iterFailed = 
                new RationalTestException(Message.fmt("script.overiterated",
                                                      new Integer(iteration + 2), 
                                                      new Integer(iterationCount)));
              logExceptionOutsideMainScript(iterFailed, false);
              throw iterFailed; 
            }
          }
        }
      }
    }
    
    // Reached only when every run and every dpNext returned normally.
    if (hasDp)
    {
      dpTermination(false);
    }

    // This is the result of the last run, or null when none ran.
    return lastResult;
  }
  
  private Object runMainInner(Object[] args) 
  {
    // Null is replaced so the script method always receives a non-null array.
    if (args == null)
      args = DEFAULT_ARGS;
    
    // This pushes the script onto the caller chain, and terminate in the finally below pops it.
    // The two must stay paired for every run.
    initialize(args);

    // isMainScript is meaningful only after initialize has set caller for this run.
    if(isMainScript() == true)
    {
      armMag.setArmEnabled(armMag.getArmEnabled());
    }
      
    // ManualModeError and UserStoppedScriptError skip both the ARM error report and
    // onUnhandledException and go straight to logging and rethrow. Every other Throwable, Errors
    // included, is offered to the hook first.
    try {
        onInitialize();
        //RFT_ARM 
          if(isMainScript() == true && armMag.armActive() == true)
          {
              String[] argNames = {"", ""};
              String[] argValues = {"", ""};
              
              armMag.sendTopArmInfoStart(null,argNames,argValues,this.scriptName);
              if(FtDebug.DEBUG)
                  debug.debug("In runMainInner in sendTopArmInfoStart=="+this.scriptName);
          }
        //~RFT_ARM
        return FtReflection.invokeMethodExt(methodName,this,new Object[]{args},new Class[]{Object[].class});
    } catch (ManualModeError me) {
        // logs the error and rethrows
        unhandledException(me);
    } catch (UserStoppedScriptError e) {
        // logs the error and rethrows
        unhandledException(e);
    } catch (Throwable e) {
        //RFT_ARM start
        if(armMag.armActive() == true)
        {

            RationalTestScript topscript=getTopScriptEx();
            
            String newStackTrace=RationalTestScript.trimStackTrace(RationalTestException.stackTraceString(e));
            RationalTestScript.MethodInvocationInfo mi=
              RationalTestScript.getMethodInfoFromStackTrace(newStackTrace, topscript.getScriptName());
            
            if(FtDebug.DEBUG)
            {
                debug.error(":  error is "+e.getMessage());
                debug.error("Exception reason : "+RationalTestException.className(e)+";script name="+topscript.getScriptName()+";line = "+mi.getLine());
                
            }
            String errName=topscript.getScriptName()+";"+mi.getLine()+";";

            errName=errName+simplyErrClass(RationalTestException.className(e));
            
            if(FtDebug.DEBUG)
            {
                debug.debug("Action Error message is "+errName);
                debug.error("Exception occurs during executing script");
            }
            armMag.sendTopArmInfoStop(2);
        }
        //RFT_ARM end
        if (FtDebug.DEBUG) 
            debug.stackTrace("Script Failure", e, FtDebug.ERROR);
        
        // if an error occurs in the unhandled exception handler we want to
        // report that error instead
        boolean ignoreException = false;
        try {
            // A handler that throws replaces the original exception. The handler's own failure is
            // then the one logged and rethrown.
            ignoreException = onUnhandledException(e);
        } catch (Throwable th) {
            e = th;
        }
        if (ignoreException == false)
            unhandledException(e);
        
    } finally {
        //RFT_ARM
        if(isMainScript() == true && armMag.armActive() == true)
        {
            armMag.sendTopArmInfoStop(0);
            armMag.clear();
        }
        // ~RFT_ARM
        try {

            // onTerminate runs after the ARM stop and before terminate, while this script is still
            // the top script. logWarning needs a top script, so a failure here can still be logged
            // against this script.
            onTerminate();

        } catch (Throwable tt) {
            // Log an entry for the failure of onTerminate().
            logWarning(Message.fmt("rationaltestscript.onterminate.exception", tt)); 
        } finally {
            // This sits in an inner finally so the caller comes back as top script and event
            // listener even when onTerminate or its warning throws. Without it, later log entries
            // and object events would go to this script.
            terminate();
        }
    }

    // Only onUnhandledException returning true gets here. unhandledException goes through
    // logException with rethrow set, and that path never returns normally, so a run whose failure
    // was ignored yields null.
    return null;
  }
  
  /**
   * Strips the package and a trailing "Exception" or "Error" from a class name
   * (used for ARM error reporting).
   * @param mes the class name
   * @return the shortened name, or <code>mes</code> if there is no such suffix
   */
  private String simplyErrClass(String mes)
  {
      // Example: "java.lang.IllegalStateException" gives "IllegalState" and "a.b.MyError" gives
      // "My". A name with neither suffix is returned whole, and null stays null.
      if(mes != null)
      {
          String[] split=mes.split("\\.");
          int len=split.length;
          int index=split[len-1].lastIndexOf("Exception");
          
          System.out.println(split[len-1]);
          if(index != -1 )
              return split[len-1].substring(0, index);
          else
          {
              index=split[len-1].lastIndexOf("Error");
              if(index != -1)
                  return split[len-1].substring(0, index);
              else
                  return mes;
          }
              
      }
      return mes;
  }


  /**
   * Logs an <i>Exception</i> or <i>Error</i>; automatically called when the <i>RationalTestScript</i> class
   * catches an uncaught <i>Exception</i> or <i>Error</i>
   * @param e the <i>Exception</i> or <i>Error</i> to be logged
   */
  public static void logException(Throwable e)
  {
    logException(e, false);
  }
  
  private static void logException(Throwable e, boolean rethrowException) 
  {
    // A running script is required. getTopScriptEx throws RationalTestError when none is running,
    // so this can't log before the first script starts or after the last one ends.
    RationalTestScript topscript = getTopScriptEx();

    String newStackTrace = trimStackTrace(RationalTestException.stackTraceString(e));
    // Method and line come from the trimmed trace of e, taking the first frame of the top script's
    // class.
    MethodInvocationInfo mi = getMethodInfoFromStackTrace(newStackTrace, topscript.getScriptName() );
    
    // The checks below run in order and none returns early. With rethrowException false, every
    // branch that matches writes its entry, and the generic entry at the end is written as well.
    // With it true, the first branch that rethrows ends the method.
    if (e instanceof RationalTestManualModeError)
    {	
      RationalTestManualModeError rtse = (RationalTestManualModeError)e;
      // Not logged here, only rethrown under the top script's name and line. With rethrowException
      // false it falls through to the later checks.
      if (rethrowException)
      {
      	throw new RationalTestManualModeError(e, rtse.getErrorName(), rtse.getMessage(),
      								 topscript.getScriptName(), mi.getLine(),
								     trimStackTrace(rtse.getStackTraceString()));
      }
    }
    
    if (e instanceof RationalTestScriptError)
    {	
      RationalTestScriptError rtse = (RationalTestScriptError)e;
      getLog().exception(Message.fmt("rationaltestscript.unhandled_callscript_error", topscript
          .getScriptName(), mi.getMethod(), rtse.getScriptName()), 
          null, rtse.getErrorName(), 
          rtse.getMessage(), 
          topscript.getScriptName(), mi.getLine(), 
          rtse.getStackTraceString(),
          topscript.scriptDefinition.getLanguage());

      if (rethrowException)
      {
        throw new RationalTestScriptError(rtse.getErrorName(), rtse.getMessage(),
                                       topscript.getScriptName(), mi.getLine(),
                                       trimStackTrace(rtse.getStackTraceString()));
      }
    }

    if (e instanceof RationalTestScriptException)
    {
      RationalTestScriptException rtse = (RationalTestScriptException)e;
      getLog().exception(Message.fmt("rationaltestscript.unhandled_callscript_exception", topscript
          .getScriptName(), mi.getMethod(), rtse.getScriptName()), 
          null, rtse.getNestedExceptionName(), 
          rtse.getMessage(), 
          topscript.getScriptName(), mi.getLine(), 
          trimStackTrace(rtse.getNestedExceptionStackTrace()),
          topscript.scriptDefinition.getLanguage());

      if (rethrowException)
      {
        // topscript.getScriptName() is already part of rtse but
        // it may be changed when executing the script with callScript
        // due to simplified scripting translation. Always reset the
        // scriptName as the current toplevel (translated) scriptName
        throw new RationalTestScriptException(topscript.getScriptName(), mi.getLine(),
                                              rtse.getNestedException());
      }
    }
    
    if ( e instanceof NestedException )
    {
      logNestedException(e, topscript, mi);
      NestedException rtre = ((NestedException)e);
      if (rethrowException)
      {
        // topscript.getScriptName() is already part of rtre but
        // it may be changed when executing the script with callScript
        // due to simplified scripting translation. Always reset the
        // scriptName as the current toplevel (translated) scriptName
        throw new RationalTestScriptException(topscript.getScriptName(), mi.getLine(), 
                                           	  rtre.getNestedException());
      }
    }

      if ( e instanceof ManualModeError )
      {
        ManualModeError mme = (ManualModeError)e;
        Throwable t = mme.getRealException();
        // Only the real exception carried inside is logged. When that one is nested, it is logged
        // as nested and rethrown at once if rethrowing.
        if ( t instanceof NestedException )
        {
        	logNestedException(t, topscript, mi);
        	if (rethrowException)
        	{
        		throw new RationalTestManualModeError(e, e.getClass().getName(), mme.getMessage(),
        					          topscript.getScriptName(), mi.getLine(), 
        					          trimStackTrace(mme.getStackTraceString()));
          }
        }
        // Non-nested real exceptions are logged here. Nested ones get here only when
        // rethrowException is false.
        logRationalTestException(t, topscript, newStackTrace, mi);
        if (rethrowException)
        {
        	throw new RationalTestManualModeError(e, e.getClass().getName(), mme.getMessage(), 		
        										  topscript.getScriptName(), mi.getLine(), 
        										  trimStackTrace(mme.getStackTraceString()));
        }
      }

      if ( e instanceof UserStoppedScriptError )
      {
        // A user stop becomes RationalTestScriptShutdown and is thrown even when rethrowException
        // is false, so logException(e) throws for it too.
        RationalTestScriptError rtse = new RationalTestScriptShutdown(((UserStoppedScriptError)e).getClassName(), 
        							e.getMessage(), 
								    topscript.getScriptName(), mi.getLine(), 
								    newStackTrace);
        getLog().exception(Message.fmt("rationaltestscript.user_requested_shutdown", topscript
            .getScriptName(), mi.getMethod(), rtse.getScriptName()), null, rtse.getErrorName(), rtse
            .getMessage(), topscript.getScriptName(), mi.getLine(), trimStackTrace(rtse
            .getStackTraceString()), topscript.scriptDefinition.getLanguage());

        // a user stop is always rethrown
        throw rtse;
      }

      if ( e instanceof Error )
      {
        String errorName = RationalTestException.className(e);
        getLog().exception(Message.fmt("rationaltestscript.unhandled_error", topscript
            .getScriptName(), mi.getMethod()), null, errorName, e.getMessage(), topscript
            .getScriptName(), mi.getLine(), newStackTrace,
            topscript.scriptDefinition.getLanguage());

        if (rethrowException)
        {
          throw new RationalTestScriptError(errorName, e.getMessage(), 
  			                             	   topscript.getScriptName(), mi.getLine(), newStackTrace);
        }
      }

      // Every throwable not rethrown above gets here, including ones a branch already logged when
      // rethrowException is false.
      logRationalTestException(e, topscript, newStackTrace, mi);
      if (rethrowException)
      {
        // The generic case is wrapped with the top script's name and line, and e is kept as the
        // cause.
        throw new RationalTestScriptException(topscript.getScriptName(), mi.getLine(), e);
      }
  }

  private static void logRationalTestException(Throwable e, RationalTestScript topscript, 
                                               String newStackTrace, MethodInvocationInfo mi) 
  {
    String context = null;
    // The context description comes only from IRationalThrowable; otherwise it stays null.
    if (e instanceof IRationalThrowable) 
      context = ((IRationalThrowable)e).getContextDescription();
    
    String exceptionName = RationalTestException.className(e);
    BufferedImage snapShot = null;
    
    if (e instanceof RationalTestException)
    {
      // A snapshot is taken only for RationalTestException instances and only when
      // rt.log_exception_snapshot is on.
      snapShot = getScreenSnapshotForLog();
    }
    
    // Log an exception to which debug info can be attached
    getLog().exception(Message.fmt("rationaltestscript.unhandled_exception",
                                                  topscript.getScriptName(), mi.getMethod()),
                                                  context, 
                                                  exceptionName,
                                                  e.getMessage(), topscript.getScriptName(),
                                                  mi.getLine(), newStackTrace, 
                                                  topscript.scriptDefinition.getLanguage(),
                                                  snapShot);
  }
  
  private static void logNestedException(Throwable e, RationalTestScript topscript, 
  		                                              MethodInvocationInfo mi)
  {
  	NestedException rtre = ((NestedException)e);
    String stackTrace = trimStackTrace(rtre.getNestedExceptionStackTrace());
              
    getLog().exception(Message.fmt("rationaltestscript.unhandled_nested_exception",
                                                    topscript.getScriptName(), mi.getMethod(), rtre.getMessage()), 
                 rtre.getContextDescription(), rtre.getNestedExceptionName(), rtre.getNestedExceptionMessage(), 
                 topscript.getScriptName(), mi.getLine(), 
 	             stackTrace, topscript.scriptDefinition.getLanguage());	
  }
    
  private static BufferedImage getScreenSnapshotForLog()
  {
    BufferedImage snapshot = null;

    if (OptionManager.getBoolean("rt.log_exception_snapshot"))
    {
      RootTestObject rootTO = getRootTestObject();
      // take a screen snapshot for the log entry
      snapshot = rootTO.getScreenSnapshot();
    }
    
    return(snapshot);
  }
    
  private void logExceptionOutsideMainScript(RuntimeException e, boolean rethrowException)
  {
    // only logged here when no script is running
    if (topScript == null)
    {
      ILog log = getLog();
      // Same level codes as logError. When a script is running nothing is logged here and the
      // exception is left to that script's handling.
      ILogMessage message = log.createMessage(BaseLog.RESULT_FAIL,
    		  								  BaseLog.EVENT_GENERAL,
                                              e.getMessage());
      message.setProperty("script_name", scriptName);
      log.write(message);
    }
    
    // Every caller shown passes false and throws itself.
    if (rethrowException)
    {
      throw e;
    }
  }
  
  @Override
  public void onAmbiguousRecognition(ITestObjectMethodState testObjectMethodState, TestObject[] choices, int [] scores) 
  {
    // new simplified extensions: return if extension handles action
    if (processSimplifiedException("simplifiedscripting.playbacktab.onambiguousrecognition",
                                    testObjectMethodState, null))
    {
        return;
    }

    boolean findAgain = false;
    try
    {
      // The handler is offered only in interactive mode and for mapped objects.
      if (OptionManager.getBoolean("rt.interactive") &&
           testObjectMethodState.getTestObject().isMappedObject())
      {
        IScriptExceptionHandler aeh = ScriptPlaybackExtensionUtil.getCurrentScriptPlayback()
          		.getAmbiguousExceptionHandler(this, testObjectMethodState, choices);
        // Any nonzero handler result means the object is looked up again.
        findAgain = (aeh.handle() != IScriptExceptionHandler.CONTINUE_CURRENT_STMT);
      }
    } catch (Exception e) {
        // A failure while building or running the handler leaves findAgain false.
        debug.error("Exception Generating Ambiguity Hint: "+e.toString());
    }
    if (findAgain)
    {
      testObjectMethodState.findObjectAgain();
    }
  }


  /**
   * Called when an exception occurs while a script is being called by
   * <i>callScript</i> (e.g., the target script cannot be loaded), rather than
   * inside the called script.
   * @param e exception that occurred
   * @return <i>true</i> if the exception should be caught; <i>false</i> if the exception should be allowed to be propagated to the next exception handler
   */
  public boolean onCallScriptException(RuntimeException e)
  {
    // new simplified extensions: return if extension handles the action
    if (processSimplifiedException("simplifiedscripting.playbacktab.oncallscriptexception", null, e))
        return true;
    return false;
  }
  
  /*  Makes this script the current one and logs its start.
   */
  private void initialize(Object[] args)
  {
    // Save caller and cmd-line args to this script
    caller = topScript;
    // caller was just taken from the previous top script. A script started while another runs
    // therefore becomes a called script. args is replaced on every run.
    this.args = args;

    // Initialize top script in chain
    topScript = this;

    // tell the playback monitor, if any, which script is running
    IPlaybackMonitor pbmon = (IPlaybackMonitor) ServiceBroker.getServiceBroker().findService(IPlaybackMonitor.class.getName());
    if(pbmon != null)
        pbmon.setScriptName(scriptName);
    
    // The event listener follows the top script. terminate hands it back to the caller, or to null
    // for the main script.
    ObjectManagerInternal.setEventListener(this);
    initializeInner();
    // scriptStart is logged on every run, while initializeInner does its work only on the first
    // run of this instance.
    getLog().scriptStart(scriptName, scriptDefinition.getLanguage());
  }

  /*  Internal method
   *  One-time initialization of this script instance.
   */
  private void initializeInner()
  {
    // isInited makes this once per instance. Instance number, model load and the dpIterationCount
    // reset happen only on the first run; later numbers come from dpNext.
    if(!isInited)
    {
      // Assign iterationCount (ndx) 
      String datastore = OptionManager.getString("rt.datastore"); 
      // Numbering is per script simple name for the whole JVM. With the default counter, the third
      // instance of a script gets 2.
      scriptIterationCount 
         = scriptIterationCountCache.addScript(scriptName, datastore);
    
      // Simplified Scripting: Load Model from xmi file for simplified scripts
      if (scriptDefinition.getModelFile().exists()) {
        loadVisualScriptModel(scriptDefinition.getModelFile());
        // Initialize Simplfied plugin extension
        initializeSimplifiedAction();
      }
      
      dpIterationCount = 0;
      // Set completed
      isInited = true;
    }
  }
  
  // Simplified Scripting Methods
  private void loadVisualScriptModel(File modelFile) {
    // Load op for a simplified script model xmi file
    ResourceSetImpl rsi = new ResourceSetImpl();
    URI fileURI = URI.createFileURI(modelFile.getAbsolutePath());
    visualScriptRes = rsi.createResource(fileURI);
    try {
       visualScriptRes.load(Collections.EMPTY_MAP);
       if ((visualScriptRes != null) && (visualScriptRes.isLoaded())) {
          EList contents = visualScriptRes.getContents();
          try {
            // The first root object must be an RFTScript. Otherwise testElements stays null.
            RFTScript script = (RFTScript) contents.get(0);
            testElements = script.getTestElements();
          } catch (Exception e) {
            testElements = null;
          }
       }
    } catch (Exception e) {
       // On a load failure the resource is dropped, and terminate then has nothing to unload.
       visualScriptRes = null;
    }   
  }
  
  private void initializeSimplifiedAction() {
    // initialize interface object for processing Simplified Script actions
    simplifiedAction = ScriptPlaybackExtensionUtil.getCurrentScriptPlayback().getSimplifiedAction(getLog());
  }
  
  /**
   * Lets the simplified script action, if any, process an event.
   * 
   * @param key event key
   * @param toms state of the test object method, may be null
   * @param exc exception, may be null
   * @return true if the simplified script action processed the event
   */
  private boolean processSimplifiedException(String key, ITestObjectMethodState toms, Throwable exc) {
    // Without a simplified action, which exists only for scripts with a model file, no event
    // counts as handled.
    if (simplifiedAction != null) {
      return simplifiedAction.processException(key, toms, exc);
    }
    return false;
  }
  
  /**
   * Gets the simplified script action of this script.
   * @return the simplified script action, or null if there is none
   */
  public ISimplifiedTestScriptAction getSimplifiedAction() {
      return simplifiedAction;
  }
  
  public EList getVisualScriptTestElements() {
    return testElements;
  }
  /**
   * Called before the script method is run; override this method
   * to perform initializations.
   */
  public void onInitialize() {}

  @Override
  public void onObjectNotFound(ITestObjectMethodState testObjectMethodState) 
  {
    // new simplified extensions: return if extension handles the action
    if (processSimplifiedException("simplifiedscripting.playbacktab.objectnotfound", testObjectMethodState, null))
    {
        return;
    }

    // Both the interactive and the exception-dialog options must be on. The handler's result is
    // not used.
    if(OptionManager.getBoolean("rt.interactive")
      && OptionManager.getBoolean("rt.show_exception_dlg")) {
        
        IScriptExceptionHandler eh =
            ScriptPlaybackExtensionUtil
                .getCurrentScriptPlayback()
                .getObjectNotFoundExceptionHandler(this, testObjectMethodState);
        eh.handle();
    }
  }

  @Override
  public void onRecognitionWarning(ITestObjectMethodState testObjectMethodState,
                                   TestObject foundObject, int score)
  {
    // new simplified extensions: return if extension handles action
    if (processSimplifiedException("simplifiedscripting.playbacktab.onrecognitionwarning",
                                    testObjectMethodState, null))
    {
        return;
    }

    ILog log = getLog();
    ILogMessage message =
          log.createMessage(
            BaseLog.RESULT_WARNING,
            BaseLog.EVENT_GENERAL,
            Message.fmt("rationaltestscript.recognitionwarning"));
    message.setProperty("ObjectLookedFor", testObjectMethodState.getTestObject().toString());

    Hashtable objProps = foundObject.getRecognitionProperties();
    // Null recognition properties are logged as an empty string.
    String propsStr = (objProps !=null ? objProps.toString() : "");

    message.setProperty(
      "objectFound",
      Message.fmt(
        "rationaltestscript.recognitionwarning.score",
        new Integer(score),
        OptionManager.get("rt.recognition_threshold_warning"),
        propsStr));
    // This needs a running script, because getTopScriptEx throws otherwise.
    setTopScriptInformation(message);
    log.write(message);
      
  }

  /**
   * Notifies the script that a process was started.
   */
  private void runEvent(ProcessTestObject process) 
  { 
    onRun(process);
  }
    
  /**
   * Event handler called when a process has been started by one of the
   * run, startApp or startBrowser methods.
   * @param process the process that was started
   */
  public void onRun(ProcessTestObject process) {}
  

  @Override
  public void onSubitemNotFound(ITestObjectMethodState testObjectMethodState, 
                                TestObject foundObject, String subitemDescription)
  {
    // new simplified extensions: return if extension handles action
    if (processSimplifiedException("simplifiedscripting.playbacktab.onsubitemnotfound",
                                    testObjectMethodState, null))
    {
        return;
    }
  }

  /* Internal method
   * logs the end of the script and restores the caller as the current script
   */
  private void terminate()
  {
    getLog().scriptEnd(scriptName, scriptDefinition.getLanguage());
    
    // The model resource is unloaded after each run, but initializeInner loads it only on the
    // first run.
    if (visualScriptRes != null && visualScriptRes.isLoaded()) {
        visualScriptRes.unload();
    }
    
    if (caller != null)
    {
      // set up the playback monitor for the previous (calling) script
      IPlaybackMonitor pbmon = (IPlaybackMonitor) ServiceBroker.getServiceBroker().findService(IPlaybackMonitor.class.getName());
      if(pbmon != null)
          pbmon.setScriptName(caller.getScriptName());
    }
    // For the main script caller is null, which clears the listener and the top script.
    ObjectManagerInternal.setEventListener(caller);
    topScript = caller;
    // deref only when this run loaded the map. That balances the single objectMaps.add in getMap.
    if (objectMap != null)
      objectMaps.deref(mapName);
    // Cleared so a later cleanup or terminate does not deref a second time.
    objectMap = null;
  }
  
  /* Called after the script method has run; override this method
   * to perform terminations.
   */
  public void onTerminate() {}
  
  @Override
  public void onTestObjectMethodException(ITestObjectMethodState testObjectMethodState, TestObject testObject) 
  {
  }

  // send unhandled exceptions to the log
  private void unhandledException(Throwable e)
  {
    logException(e, true);
  }
  
  /**
   * Event handler called when the script method throws an exception.
   * @param e exception that occurred
   * @return <i>true</i> if the exception should be ignored; <i>false</i> if the exception should be logged and rethrown
   */
  public boolean onUnhandledException(Throwable e)
  {
    // new simplified extensions: return if extension handles action
    if (processSimplifiedException("simplifiedscripting.playbacktab.unexpectedexception", null, e))
        return true;

    IScriptExceptionHandler eh =
      ScriptPlaybackExtensionUtil
          .getCurrentScriptPlayback()
          .getUnhandledExceptionHandler(this, e);

    // A positive handler result ignores the exception. Zero or negative leads to logging and
    // rethrow.
    if (eh.handle() > 0 )
      return true;
    return false;
  }
  
  @Override
  public void onVpFailure(IFtVerificationPoint vp) {}

  // throws RationalTestError if log isn't available (format message inside here)
  private static ILog getLog()
  {
    ILog log = rational_ft_impl.getLog();
    
    if (log == null)
    	throw new RationalTestError(Message.fmt("rationaltestscript.nolog"));
    
    return log;
  }

  
  // throws RationalTestError if top script isn't available (format message inside here)
  private static RationalTestScript getTopScriptEx()
  {
    if (topScript == null)
      throw new RationalTestError(Message.fmt("rationaltestscript.noscript"));
      
    return topScript;
  }
 
  /**
   * Gets an RFT configuration option.
   *
   * @param name the name of the requested configuration option
   * @return the current value for the configuration <i>name</i>
   */
  public static Object getOption(String name)
  {
    return OptionManager.get(name);
  }

  /**
   * Resets an RFT configuration option, i.e., restores the current value to the config default.
   *
   * @param name the name of the configuration option to be reset
   */
  public static void resetOption(String name)
  {
    if (canSetOption(name))
      OptionManager.reset(name);
  }

  /**
   * Sets an RFT configuration option.
   *
   * @param name name of the object to be set
   * @param value the new value of the configuration option
   */
  public static void setOption(String name, Object value)
  {
    if (canSetOption(name))
      OptionManager.set(name, value);
  }

  /**
   * Sets an integer-valued RFT configuration option.
   *
   * @param name name of configuration option
   * @param value new integer value
   */
  public static void setOption(String name, int value)
  {
    if (canSetOption(name))
      OptionManager.set(name, new Integer(value));
  }

  /**
   * Sets a long-valued RFT configuration option.
   *
   * @param name name of configuration option
   * @param value new long value
   */
  public static void setOption(String name, long value)
  {
    if (canSetOption(name))
      OptionManager.set(name, new Long(value));
  }

  /**
   * Sets a float-valued RFT configuration option.
   *
   * @param name name of configuration option
   * @param value new float value
   */
  public static void setOption(String name, float value)
  {
    if (canSetOption(name))
      OptionManager.set(name, new Float(value));
  }

  /**
   * Sets a double-valued RFT configuration option.
   *
   * @param name name of configuration option
   * @param value new double value
   */
  public static void setOption(String name, double value)
  {
    if (canSetOption(name))
      OptionManager.set(name, new Double(value));
  }

  /**
   * Sets a boolean-valued RFT configuration option.
   *
   * @param name name of configuration option
   * @param value new boolean value
   */
  public static void setOption(String name, boolean value)
  {
    if (canSetOption(name))
      OptionManager.set(name, new Boolean(value));
  }

  private static boolean canSetOption(String name) 
  {
    boolean canSetOption = true;
    String msg = null;
    
    ObjectMapPropertySetManager omp = new ObjectMapPropertySetManager();
    // Object map property names can't be set from scripts. This throws instead of returning false,
    // so the callers' if guards only the throw path.
    if (omp.isObjectMapPropertyName(name)) {
      canSetOption = false;
      msg = Message.fmt("rationaltestscript.cansetoption.omp_not_allowed", name);
    }

    if (!canSetOption) {
      throw new RationalTestException(msg);
    }
    
    // Always true on return.
    return canSetOption;
  }
  
  
  // default processing (set props) for logging messages
  // when multi scripts are running this behaves as if all are under 
  // the toplevel
  private static void setTopScriptInformation(ILogMessage message)
  {
    RationalTestScript topscript = getTopScriptEx();
    String scriptName = topscript.getScriptName();
    message.setProperty("script_name", scriptName);

    int line = topscript.getLineNumber();
    // Line 0 means no frame of the top script was found. Neither line_number nor script_id is set
    // then.
    if (line > 0)
      message.setProperty("line_number", new Integer(line));
    
    // set scriptname and ext
    if (line > 0 && scriptName != null)
      message.setProperty("script_id", scriptName+".java");
  }

  /** Writes a message to the log with an "error" tag.
   * @param note the message to be logged
   * @see #logError(String, BufferedImage)
   */
  public static void logError(String note)
  {
    logError(note, null);
  }
  
  // log error with an optional snapshot
  public static void logError(String note, BufferedImage snapshot)
  {
    ILog log = getLog();
    ILogMessage message =
      log.createMessage(BaseLog.RESULT_FAIL, BaseLog.EVENT_GENERAL, note);
    setTopScriptInformation(message);
    if (snapshot != null)
      message.setProperty("user_screen_snapshot", snapshot);
    log.write(message);
  }

  /** Writes a message to the log with a "warning" tag.
   * @param note the message to be logged
   * @see #logWarning(String, BufferedImage)
   */
  public static void logWarning(String note)
  {
    logWarning(note, null);
  }

  // log warning with an optional snapshot
  public static void logWarning(String note, BufferedImage snapshot)
  {
    ILog log = getLog();
    ILogMessage message =
      log.createMessage(BaseLog.RESULT_WARNING, BaseLog.EVENT_GENERAL, note);
    setTopScriptInformation(message);
    if (snapshot != null)
      message.setProperty("user_screen_snapshot", snapshot);
    log.write(message);
  }

  /** Writes a message to the log with an "information" tag.
   * @param note the message to be logged
   * @see #logInfo(String, BufferedImage)
   */
  public static void logInfo(String note)
  {
    logInfo(note, null);
  }
  // log info with an optional snapshot
  public static void logInfo(String note, BufferedImage snapshot)
  {
    ILog log = getLog();
    ILogMessage message =
      log.createMessage(BaseLog.RESULT_INFO, BaseLog.EVENT_GENERAL, note);
    setTopScriptInformation(message);
    if (snapshot != null)
      message.setProperty("user_screen_snapshot", snapshot);
    log.write(message);
  }

  /** Writes a test result to the log.
   * @param headline The message to be logged
   * @param passed The result of the test
   * @param additionalInfo additional information (if any) 
   */
  public static void logTestResult(String headline, boolean passed, String additionalInfo)
  { 
    ILog log = getLog();

    ILogMessage message = log.createTestResultMessage(headline, passed, additionalInfo);
    
    setTopScriptInformation(message);
    log.write(message);
  }

  /** Writes a test result to the log.
   * @param headline The message to be logged
   * @param passed The result of the test
   */
  public static void logTestResult(String headline, boolean passed)
  {
	logTestResult(headline, passed, null);
  }
  
  /** Starts the timer referred to by the <i>timerName</i> 
   * string.
   * @param timerName descriptive timer name, as this name will be logged
   * @see #stopTimer(String)
   */
  public static void timerStart(String timerName)
  {
  	if(armMag.armActive() == true){
  		String[] argNames = {"", ""};
      	String[] argValues = {"", ""};
  		armMag.sendUserTimerArmInfoStart(armMag.getFirstArmInfo(),argNames,argValues,timerName);
        if(FtDebug.DEBUG)
            debug.debug("In timerStart in sendUserTimerArmInfoStart=="+timerName);
  	}
    ILog log = getLog();
    // A running script is required. The ARM start above is already sent when this throws.
    log.timerStart(timerName, getTopScriptEx().scriptDefinition.getLanguage());
  }

  /** Stops the timer referred to by the <i>timerName</i> 
   * string.
   * @param timerName descriptive name of the timer to be stopped
   * @see #timerStart(String)
   */
  public static void timerStop(String timerName)
  {
  	if(armMag.armActive() == true){
  		armMag.sendUserTimerArmInfoStop(timerName);
        if(FtDebug.DEBUG)
            debug.debug("In timerStart in sendUserTimerArmInfoStart=="+timerName);
  	}
    ILog log = getLog();
    log.timerEnd(timerName, getTopScriptEx().scriptDefinition.getLanguage());
  }
  
  /**
   * Returns the current value of a given timer.
   *
   * @param timerName descriptive name of the timer for which to get the 
   * current value
   * @return the current timer value associated with timerName
   * @see #timerStart(String)
   * @see #timerStop(String)
   */
  public static double getTimerValue(String timerName) 
  {
    // Unlike the other timer calls, this needs no running script.
    ILog log = getLog();
    return log.getTimerValue(timerName);
  }
  
  /** Stops the timer referred to by the <i>timerName</i> 
   * string.
   * @param timerName descriptive name of the timer to be stopped
   * @return elapsed time since the timer was started
   * @see #timerStart(String)
   * @see #timerStop(String)
   */
  public static double stopTimer(String timerName)
  {
	if(armMag.armActive() == true){
  		armMag.sendUserTimerArmInfoStop(timerName);
	    if(FtDebug.DEBUG)
	        debug.debug("In timerStop in sendUserTimerArmInfoStart=="+timerName);
	}
    ILog log = getLog();
    return log.getTimerAndEnd(timerName, getTopScriptEx().scriptDefinition.getLanguage());
  }

  /**
   * Terminates the currently running script by throwing a
   * <code>UserStoppedScriptError</code>.
   */
  public static void stop()
  {
    throw new UserStoppedScriptError( Message.fmt("rationaltestscript.stop" ));
  }
  
  /**
   * Proceeds to the next datapool record.
   */
  @Override
  public void dpNext() 
  {
    // The datapool moves first. The instance number and dpIterationCount advance only while a row
    // remains, so after the last row both keep their values.
    super.dpNext();
    
    // Get iterationCount (ndx) 
   	String datastore = OptionManager.getString("rt.datastore"); 
   	if (!dpDone()) 
   	{
      scriptIterationCount 
         = scriptIterationCountCache.addScript(scriptName, datastore);
      // For a 3-row datapool run with -1, the script sees 0, 1 and 2 in turn.
      dpIterationCount++;
   	}
  }
  
  /**
   * Gets the system clipboard.
   * 
   * @return the current system clipboard
   */
  public static IClipboard getSystemClipboard()
  {
    return SystemClipboard.get();
  }

  /****************************   
   * Factory methods for
   * creating verification
   * points during playback
   *****************************/
   
  /**
   * Creates an automatic verification point.
   * 
   * @param vpName Name to use for this verification point.
   * @return <code>IFtVerificationPoint</code> object which is now controlling 
   * playback of this verification point
   */
  protected IFtVerificationPoint vp(String vpName)
  {
      return vp(vpName, ANY);
  }
    
  protected IFtVerificationPoint vp(String vpName, TestObject anchor)
  {
	String datastore = OptionManager.getString("rt.datastore"); 	  
    // ANY is null, so vp(vpName) passes no anchor. The current datapool row and instance number go
    // with every verification point.
    return new FtVerificationPoint(0, datastore,
                                   getScriptDefinition().getScriptName(),
                                   vpName, getMap(),
                                   getScriptDefinition(), getLog(), anchor,
                                   dpCurrent(), scriptIterationCount);
  }

  /**
   * Creates a manual verification point with the given actual data.
   * 
   * @param vpName Name of this verification point.
   * @param actual actual data for this verification point
   * @return <code>IFtVerificationPoint</code> object which is now controlling 
   * playback of this verification point
   */
  protected IFtVerificationPoint vpManual(String vpName, Object actual)
  {
	String datastore = OptionManager.getString("rt.datastore"); 
    FtVerificationPoint vp = new FtVerificationPoint(1, datastore, 
                                                     getScriptDefinition().getScriptName(),
                                                     vpName, getMap(), getScriptDefinition(), 
                                                     getLog(), null, dpCurrent(), scriptIterationCount);
    ITestData testData = convertToTestData(actual);
    if (testData != null) 
    	actual = testData;

    vp.setData(2, actual);
    
    return vp;
  }
    
  /**
   * Null gives null and ITestData passes through. A String is parsed by VpUtil. Any other type
   * gives null, so callers keep the original object.
   */
  private ITestData convertToTestData(Object actual) 
  {
    if (actual == null) 
    	return null;
	
    if (actual instanceof ITestData) 
    	return (ITestData)actual;
	
    if (actual instanceof String) 
    	return VpUtil.getTestData(actual.toString());
	
    return null;
  }
  
  /**
   * Creates a manual verification point. The expected and 
   * actual data is explicitly provided.
   * 
   * @param vpName Name to use for this verification point. 
   * @param expected <i>expected</i> data for this verification point
   * @param actual <i>actual</i> data for this verification point
   * @return object created to handle playback of this verification point
   */
  protected IFtVerificationPoint vpManual(String vpName, 
                                          Object expected,
                                          Object actual)
  {
	String datastore = OptionManager.getString("rt.datastore"); 	  
    FtVerificationPoint vp = new FtVerificationPoint(1, datastore,
                                                     getScriptDefinition().getScriptName(),
                                                     vpName, getMap(), getScriptDefinition(),
                                                     getLog(), null, dpCurrent(), scriptIterationCount);

	// An expected String with null actual is compared against an empty string, so both sides go
	// through the String conversion.
	if (expected instanceof String && actual == null)
    	actual = "";
	
    ITestData testDataExpected = convertToTestData(expected);
    ITestData testDataActual = convertToTestData(actual);
    if (testDataExpected != null) 
    	expected = testDataExpected;

    if (testDataActual != null) 
      actual = testDataActual;

    vp.setData(1, expected);
    vp.setData(2, actual);

    return vp;
  }

  /**
   * Creates a dynamic verification point.
   * 
   * @param vpName Name to use for this verification point. 
   * @return <code>IFtVerificationPoint</code> object which is now controlling 
   * playback of this dynamic verification point
   */
  protected IFtVerificationPoint vpDynamic(String vpName)
  {
  	return vpDynamic(vpName, null);
  }

  /**
   * Creates a dynamic verification point using a specific test object as the point of interest. 
   * 
   * @param vpName Name to use for this verification point. 
   * @param objectUnderTest object that is "of interest" for this verification point
   * @return <code>IFtVerificationPoint</code> object which is now controlling 
   * playback of this dynamic verification point
   */
  protected IFtVerificationPoint vpDynamic(String vpName, TestObject objectUnderTest)
  {
	String datastore = OptionManager.getString("rt.datastore"); 	    
    FtVerificationPoint vp = new FtVerificationPoint(2, datastore, 
                                                     getScriptDefinition().getScriptName(),
                                                     vpName, getMap(), getScriptDefinition(),
                                                     getLog(), null, dpCurrent(), scriptIterationCount);
    vp.setData(4, objectUnderTest);
    
    return vp;
  }
  
  /**
   * Gets the object map containing the given id: the map of this script
   * if it contains the id, otherwise any other loaded map containing it.
   * @param id ObjectRecognition ID
   * @return object map containing <code>id</code>, or null
   */
  public ObjectMap getMap(String id) 
  {
    // This script's map is loaded first; a script without a map name has none.
    if (objectMap == null) getMap();
      
    if (objectMap == null)
      return null;
      
    ObjectMap map = null;
    // This script's own map wins over other loaded maps containing the same id.
    if (objectMap.containsId(id))
      map = objectMap;
    else    
      map = objectMaps.getObjectMap(id);
        
    return map;
  }
    
  /** Gets the object map of this script, loading it if needed.
   * @return object map of this script, or null when it has none
   */
  public ObjectMap getMap() 
  {
    // Cached for the current run. terminate clears it, so each run adds exactly one reference.
    if (objectMap != null) 
    	return objectMap;

    // A script definition without a map name has no map.
    if (mapName == null || mapName.equals(""))
      return null;

    try
    {
      objectMap = objectMaps.add(mapName);
    }
    catch ( RuntimeException e )
    {
      // A load failure is logged with the script's line and rethrown. objectMap stays null, so the
      // next call tries again.
      String newStackTrace = trimStackTrace(RationalTestException.stackTraceString(e));
      MethodInvocationInfo mi = getMethodInfoFromStackTrace(newStackTrace, getScriptName());
      getLog().exception(Message.fmt("rationaltestscript.map_load_error"), 
          null, e.getClass().getName(), 
          e.getMessage(), 
          getScriptName(), mi.getLine(), 
          newStackTrace,
          scriptDefinition.getLanguage());
      throw e;
    }

    return objectMap;
  }
  
  /**
   * Returns a <code>SpyMappedTestObject</code> that references the requested test object.
   * @param testObjectName The name of the test object in the object map.
   * @return The mapped test object.
   */
  public SpyMappedTestObject getMappedTestObject( String testObjectName ) {
    // testObjectName should map to test object identifier
    if ( FtDebug.DEBUG )
      debug.verbose( "script: getMappedTestObject: " + testObjectName );
    
    // The name is turned into a map id through the script definition. An unknown name throws
    // before the map is touched.
    String mapId = scriptDefinition.getMapId( testObjectName );
    if ( mapId == null )
      throw new ObjectNotInMapException( Message.fmt( "script.invalid_test_object_name", testObjectName ));
    
    SpyMappedTestObject result = null;
    try {
      result = getMap().getSharedInstance( mapId );
    }
    catch ( ObjectNotInMapException e ) {
      // Here the id is known to the definition but missing from the map. The exception is rethrown
      // with the script-side name.
      throw new ObjectNotInMapException( Message.fmt( "script.test_object_map_id_not_in_map", testObjectName ));
    }
    
    // Set the test object's name in script out
    if ( result != null ) {
      ILog log = getLog();
      // For an html log, the name shown in the log is made bold.
      if (log != null && log.getLogType().equals("html"))
        result.setNameInScript( "<b>" + testObjectName + "</b>" );
      else
        result.setNameInScript( testObjectName );
    }
    return result;
  }
  
  /**
   * Gets the names of the defined JVMs.
   *
   * @return an array of JVM names
   */
  public static String[] getJVMs()
  {
    return FtTools.INSTANCE.getEnabler().callStaticGetJVMs();
  }

  /**
   * Determines whether a given JVM has been defined in the current configuration.
   *
   * @param jvmName the given JVM name
   * @return <code>true</code> if the JVM is defined; <code>false</code> otherwise
   */
  public static boolean isJVMDefined(String jvmName)
  {
    Configuration config = ConfigurationManager.getCurrentConfig();
    if (config == null)
      return false;
    
    return config.isJvmDefined(jvmName);  }

  /**
   * Gets the JVM currently in effect: the one set with setCurrentJVM, or
   * else the default JVM of the current configuration.
   *
   * @return The current JVM, or null
   */
  public static String getCurrentJVM()
  {
    // A value set by setCurrentJVM wins. Null comes back when there is no configuration or no
    // defaults.
    if (currentJVM != null)
      return currentJVM;

     Configuration config = ConfigurationManager.getCurrentConfig();
    if (config != null)
    {
      Defaults defaults = config.getDefaults();
      if (defaults != null)
        return defaults.getDefaultJVM();
    }
    
    return null;
  }
  
  /**
   * Sets the current JVM. Passing <i>null</i> reverts to the default JVM of
   * the current configuration.
   * @param jvmName the name of the JVM
   * @throws CurrentJVMException if the given jvmName hasn't been defined
   */
  public static void setCurrentJVM(String jvmName)
  {
    if (jvmName == null)
    {
      currentJVM = null;
      return;
    }
  
    // isJVMDefined is false without a configuration, so any non-null name throws then.
    if (isJVMDefined(jvmName))
    {
      currentJVM = jvmName;
      return;
    }
    else
    {
      if (jvmName.length() > 0)
      {
        throw new CurrentJVMException(Message.fmt("rationaltestscript.jvm_not_found", jvmName));
      }
      else
      {
        throw new CurrentJVMException(Message.fmt("rationaltestscript.jvm_not_found", jvmName));
      }
    }
  }
  
  /**
   * Gets the names of the defined browsers.
   *
   * @return the array of browser names
   */
  public static String[] getBrowsers()
  {
   	return FtTools.INSTANCE.getEnabler().callStaticGetBrowsers();
  }

  /**
   * Determines whether a given browser has been defined in the current configuration.
   *
   * @param browserName the given Browser name
   * @return <code>true</code> if the browser name is defined; <code>false</code> otherwise
   */
  public static boolean isBrowserDefined(String browserName)
  {
    Configuration config = ConfigurationManager.getCurrentConfig();
    if (config == null)
      return false;
    
    return config.isBrowserDefined(browserName);    
  }

  /**
   * Gets the browser currently in effect: the one set with setCurrentBrowser,
   * or else the default browser of the current configuration.
   *
   * @return The current browser, or null
   */
  public static String getCurrentBrowser()
  {
    // A value set by setCurrentBrowser wins over the configuration default.
    if (currentBrowser != null)
      return currentBrowser;

    Configuration config = ConfigurationManager.getCurrentConfig();
    if (config != null)
    {
      Defaults defaults = config.getDefaults();
      if (defaults != null)
        return defaults.getDefaultBrowser();
    }
    
    return null;
  }

  /**
   * Sets the current browser. Passing <i>null</i> reverts to the default
   * browser of the current configuration.
   *
   * @param browserName the browser name
   * @throws CurrentBrowserException if the given browserName hasn't been defined
   */
  public static void setCurrentBrowser(String browserName)
  {
    if (browserName == null)
    {
      currentBrowser = null;
      return;
    }
    if (isBrowserDefined(browserName))
    {
      currentBrowser = browserName;
      return;
    }
    else
    {
      if (browserName.length() > 0)
      {
        throw new CurrentBrowserException(Message.fmt("rationaltestscript.browser_not_found", browserName));
      }
      else
      {
        throw new CurrentBrowserException(Message.fmt("rationaltestscript.browser_not_found", browserName));
      }
    }
  }

  /**
   * Gets the names of the applications defined in the current configuration.
   * @return an array of application names; empty if none are defined
   */
  public static String[] getApplications()
  {
    Configuration config = ConfigurationManager.getCurrentConfig();
    String [] applicationArray = null;

    if (config != null) {
      ApplicationList applicationList = config.getApplicationList();
      if (applicationList != null){
        Vector applications = applicationList.getApplications();
        int size = applications.size();
        if (size > 0){
          applicationArray = new String[size];
          for (int i = 0; i < size; i++){
            Application application = (Application) applications.elementAt(i);
            applicationArray[i] = application.getName();
          }
	    }
	  }
    }

    // Never null; no configuration or no applications gives an empty array.
    if (applicationArray == null)
      return new String[0];

    return applicationArray;
  }

  /**
   * Determines whether an application has been defined for the given application name.
   * @param applicationName the given application name
   * @return <code>true</code> if the application has been defined; <code>false</code> otherwise
   */
  public static boolean isApplicationDefined(String applicationName)
  {
    Configuration config = ConfigurationManager.getCurrentConfig();
    if (config == null)
      return false;
    
    return config.isApplicationDefined(applicationName);    
  }

  /**
   * Gets an interface for querying the local operating system.
   * 
   * @return the operating system mirror
   */
  public static IOperatingSystem getOperatingSystem()
  {
    if (operatingSystem == null)  
      operatingSystem = new OperatingSystemMirror();
    
    return operatingSystem;
  }
  
  /**
   * sleep - delay script execution for the requested seconds.
   * @param seconds Number of seconds to pause.
   */
  public static void sleep(double seconds) {

    IPlaybackMonitor pbmon = (IPlaybackMonitor)ServiceBroker.getServiceBroker().findService(IPlaybackMonitor.class.getName());
    if(pbmon != null) {
        pbmon.setDescription(0,"sleep");
    }
    try {
        // Seconds become truncated milliseconds. 1.5 gives 1500 and 0.0009 gives 0.
        Transaction.sleep((int)(seconds*1000));
    } finally {
        // The description is reset even when the sleep throws.
        if(pbmon != null)
            pbmon.resetDescription();
    }
  }
  
  /**
   * Gets the value of the specified environment variable.
   *
   * @param name name of environment variable
   * @return value of environment variable
   */
  public static String getenv(String name) {
  	return OperatingSystem.getenv(name);	
  }
  
  
  /**
   * Creates or modifies an environment variable.
   * 
   * @param name the name of the variable to be set
   * @param value the value to assign to the variable
   */
  public static void setenv(String name, String value) {
  	OperatingSystem.setenv(name,value);	
  }
  
  /**
   * Removes an environment variable.
   * 
   * @param name name of environment variable to be removed
   */
  public static void unsetenv(String name) {
  	OperatingSystem.unsetenv(name);	
  }

  /**
   * Runs a command.
   *
   * @param command the command to execute
   * @param workingDirectory working directory
   * @return ProcessTestObject that encapsulates the started process
   */
  public static ProcessTestObject run(String command, String workingDirectory)
  {
    OSProcessInformation processInfo = ScriptUtilities.run(command, workingDirectory);  	
    ProcessTestObject process = new ProcessTestObject(processInfo);
    // onRun goes to the top script. With none running, the process has already started before
    // getTopScriptEx throws.
    getTopScriptEx().runEvent(process);
    return process;
  }

  /**
   * Runs a Java class in a separate JVM and logs the application start.
   *
   * @param main fully qualified name of the main class to be run
   * @param classpath classpath to use
   * @param workingDirectory Working directory
   * @param jvm JVM to use
   * @param jvmOptions options for the JVM
   * @return ProcessTestObject that encapsulates the started process
   */
  public static ProcessTestObject runJava(String main, String classpath,
      String workingDirectory, String jvm, String jvmOptions)
  {

    // The top script is fetched first, so with none running nothing is started.
    RationalTestScript topscript = getTopScriptEx();

    OSProcessInformation processInfo = ScriptUtilities.runJava(main, classpath,
        workingDirectory, jvm, jvmOptions);

    ILog log = getLog();
    if (log != null)
      log.applicationStart(main, topscript.scriptDefinition.getLanguage());

    ProcessTestObject process = new ProcessTestObject(processInfo);
    topscript.runEvent(process);

    return process;
  }

  /**
   * Starts the application defined in the configuration under the given
   * symbolic name and logs the application start.
   *
   * @param symbolicName a symbolic application name from the current configuration
   * @return ProcessTestObject that encapsulates the started application
   */
  public static ProcessTestObject startApp(String symbolicName)
  {
  	if(armMag.armActive() == true){
  		String[] argNames = {"", ""};
      	String[] argValues = {"", ""};
  		armMag.sendActionArmInfoStart(armMag.getArmInfo(), argNames, argValues, "startApp:"+symbolicName);
  		armMag.setApplicationName(symbolicName);
  	}
   	
    // The ARM start above is sent before this check for a running script.
    RationalTestScript topscript = getTopScriptEx();
    StartAppInfo info = ScriptUtilities.startApp(symbolicName);

    ILog log = getLog();
    if (log != null)
      log.applicationStart(symbolicName, info.getStatus(), info.getDescription(),
                            topscript.scriptDefinition.getLanguage());
                           
    ProcessTestObject process = new ProcessTestObject(info.getOSProcessInformation());

    topscript.runEvent(process);
    return process;
  }

  /**
   * Starts the application defined in the configuration under the given
   * symbolic name with additional arguments and logs the application start.
   *
   * @param symbolicName a symbolic application name from the current configuration
   * @param args arguments passed to the application
   * @return ProcessTestObject that encapsulates the started application
   */
  public static ProcessTestObject startApp(String symbolicName, String[] args)
  {
  	if(armMag.armActive() == true){
  		String[] argNames = {"", ""};
      	String[] argValues = {"", ""};
  		armMag.sendActionArmInfoStart(armMag.getArmInfo(), argNames, argValues, "startApp:"+symbolicName);
  		armMag.setApplicationName(symbolicName);
  	}
  	
	RationalTestScript topscript = getTopScriptEx();
	StartAppInfo info = ScriptUtilities.startApp(symbolicName, args);
	
    ILog log = getLog();
    if (log != null)
      log.applicationStart(symbolicName, info.getStatus(), info.getDescription(),
                            topscript.scriptDefinition.getLanguage());

	ProcessTestObject process = new ProcessTestObject(info.getOSProcessInformation());

    topscript.runEvent(process);
    return process;
  }
  
  /**
   * Starts a browser at the given URL and logs the application start.
   *
   * @param url URL at which to start the browser
   * @return ProcessTestObject that encapsulates the started browser
   */
  public static ProcessTestObject startBrowser(String url)
  {
  	if(armMag.armActive() == true){
  		String[] argNames = {"", ""};
      	String[] argValues = {"", ""};
  		armMag.sendActionArmInfoStart(armMag.getArmInfo(), argNames, argValues, "startBrowser:"+url);
  		armMag.setApplicationName(url);
  	}
  	
    RationalTestScript topscript = getTopScriptEx();
    OSProcessInformation processInfo = ScriptUtilities.startBrowser(url);
    ILog log = getLog();
    if (log != null)
        log.applicationStart(url, topscript.scriptDefinition.getLanguage());

    ProcessTestObject process = new ProcessTestObject(processInfo);
    topscript.runEvent(process);
    return process;
  }

  /**
   * Starts the named browser at the given URL and logs the application start.
   *
   * @param browserName browser name as defined in the configuration
   * @param url URL at which to start the browser
   * @return ProcessTestObject that encapsulates the started browser
   */
  public static ProcessTestObject startBrowser(String browserName, String url)
  {
  	if(armMag.armActive() == true){
  		String[] argNames = {"", ""};
      	String[] argValues = {"", ""};
  		armMag.sendActionArmInfoStart(armMag.getArmInfo(), argNames, argValues, "startBrowser:"+url);
  		armMag.setApplicationName(url);
  	}
   	
    RationalTestScript topscript = getTopScriptEx();
    OSProcessInformation processInfo = ScriptUtilities.startBrowser(browserName, url);

    ILog log = getLog();
    if (log != null)
      log.applicationStart(url, topscript.scriptDefinition.getLanguage());

    ProcessTestObject process = new ProcessTestObject(processInfo);
    topscript.runEvent(process);
    return process;
  }

    
  /**
   * Opens a file with the application associated with it by the shell.
   *
   * @param fileName the file to be opened
   * @return true if successful
   */
  public static boolean shellExecute(String fileName) {
  		return ScriptUtilities.shellExecute(fileName);
  }
  
  /**
   * Gets the root test object.
   * 
   * @return system root test object
   * @see #find
   */
  public static RootTestObject getRootTestObject() 
  {
    return RootTestObject.getRootTestObject();
  }
 
  /**
   * Returns the user interface element under the specified
   * screen location. 
   *
   * @param screenPt screen point
   * @return the <i>GuiTestObject</i> at the specified screen point
   */
  public static GuiTestObject objectAtPoint(Point screenPt)
  {
    RootTestObject root = getRootTestObject();
    return (root.objectAtPoint(screenPt));
  }

  /**
   * Returns the current domain test objects.
   *
   * @return an array of domain test objects
   */
  public static DomainTestObject[] getDomains() 
  {
    RootTestObject root = getRootTestObject();
    return root.getDomains();
  }

  /**
   * Returns the current screen.
   *
   * @return <i>Screen</i> object
   */
  public static IScreen getScreen() 
  {
    RootTestObject root = getRootTestObject();
    return root.getScreen();
  }

  /**
   * Returns the current top windows.
   *
   * @return an array of windows
   */
  public static IWindow[] getTopWindows()
  {
    RootTestObject root = getRootTestObject();
    return root.getTopWindows();
  }

  /**
   * Returns an array of mappable TestObjects matching the given properties.
   *
   * @param properties properties that must match
   * @return array of TestObjects matching <i>properties</i>
   */
  public static TestObject[] find(Subitem properties) 
  {
    return find(properties,true);
  }

  /** 
   * Returns an array of TestObjects matching the given properties.
   *
   * @param properties properties that must match
   * @param mappableOnly <i>true</i> to return only mappable objects
   * @return array of TestObjects matching <i>properties</i>
   */
  public static TestObject[] find(Subitem properties, boolean mappableOnly) 
  {
    RootTestObject root = getRootTestObject();
    return root.find(properties,mappableOnly);
  }

  /**
   * Unregisters all test objects.
   */
  public static void unregisterAll() 
  {
    ObjectManager.unregisterAll();
  }

  /**
   * Unregisters the specified test objects.
   *
   * @param testObjects array of Test Object references to unregister
   */
  public static void unregister(Object[] testObjects) 
  {
    ObjectManager.unregister(testObjects);
  }

 /**
   * Returns a list of the currently registered test objects
   *
   * @return an array of <i>TestObject</i> test objects
   */
  public static TestObject[] getRegisteredTestObjects() 
  {
    return ObjectManager.getRegisteredTestObjects();
  }

  // releases this script's reference to its object map
  public void cleanup() 
  {
    // This is the same single deref as in terminate. After terminate, objectMap is already null
    // and this does nothing.
    if (objectMap != null)
      objectMaps.deref(mapName);

    objectMap = null;
  }

  // frees all loaded object maps
  public static void derefAll()
  {
    if (objectMaps != null)
      objectMaps.derefAll();
  }
 
  /*************
   * Reference-counted repository of the loaded object maps,
   * keyed by map name.
   */
  private static class ObjectMapCollection
  {
    private Hashtable objectMaps = new Hashtable();

    private static class MapAndReferenceCount
    {
      ObjectMap map;
      int refCount;

      MapAndReferenceCount(ObjectMap map, int refCount)
      {
        this.map = map;
        this.refCount = refCount;
      }
    }

    /**
     * Each add of a loaded name only raises its count. Two scripts using one map share a single
     * instance with count 2.
     */
    ObjectMap add(String mapName)
    { 
      TestContextClient.markObjectMapHeapsDelete();
      // try to retrieve an already-loaded map of the given name
      MapAndReferenceCount mar = (MapAndReferenceCount)objectMaps.get(mapName);

      // increment if slot exists (the usual case)
      if (mar != null)
      {
        mar.refCount++;
        return mar.map;
      }

      // else, load the new map, place in table, and return to caller
	  String datastore = OptionManager.getString("rt.datastore");
      // The map file is resolved against rt.datastore. A load that throws leaves no entry behind.
      ObjectMap map = ObjectMap.load(new File(datastore, mapName));
      objectMaps.put(mapName, new MapAndReferenceCount(map, 1));
      return map;
    }

    // release ref to a map (throws if unknown map, decrements if refs still present,
    // otherwise frees the map and removes it from the repository)
    void deref(String mapName)
    {
      MapAndReferenceCount mar = (MapAndReferenceCount)objectMaps.get(mapName);

      // An unknown name throws RationalTestError. That includes names removed by derefAll, so a
      // script still holding its map derefs into this.
      if (mar == null)
        throw new RationalTestError("RationalTestScript map collection error");

      // A count of 2 drops to 1 and the map stays. A count of 1 frees the map and removes the
      // entry.
      if (mar.refCount > 1)
      {
        mar.refCount--;
        return;
      }

      mar.map.freeObjectMap();
      mar.map = null;
      objectMaps.remove(mapName);
    } // deref

    // free all objMaps and clear the Hashtable of this collection.
    void derefAll()
    {
      // no need to release resources twice.
      if ( objectMaps == null )
        return;
      // else
      Enumeration mars = objectMaps.keys();
      while ( mars.hasMoreElements() )
      {
        String mapName = (String)mars.nextElement();
        MapAndReferenceCount mar = (MapAndReferenceCount)objectMaps.get( mapName );
        try 
        {
          // derefAll frees every map whatever its count. A failure on one map is ignored so the
          // rest are still freed.
          mar.map.freeObjectMap();
          mar.map = null;           
        } catch ( Exception e) 
        {
          // ignore failures while freeing a map
        }
      }
      objectMaps.clear(); // reset hashtable for holding objectMaps
    }
    
    /**
     * Get a loaded ObjectMap that contains the given id.
     * @param id  the unique object id
     * @return  the object map that contains an entry for the id; null if not found
     */
    public ObjectMap getObjectMap(String id)
    {
      if (objectMaps == null) return null;
      
      // Hashtable enumeration order is unspecified, so when several maps contain the id, which one
      // is returned is not fixed.
      Enumeration mars = objectMaps.keys();
      while (mars.hasMoreElements()) 
      {
        String mapName = (String)mars.nextElement();
        MapAndReferenceCount mar = (MapAndReferenceCount)objectMaps.get(mapName);
        if (mar.map.containsId(id))
          return mar.map;
      }
      return null;
    }
  } // ObjectMapCollection


  /**
   * Downloads project files through the download service, if one is available.
   * @param projectRelativeFiles project-relative names of the files to download;
   * null and empty names are skipped
   * @return the result of the download service; <i>false</i> if no action was taken
   */
  public static boolean downloadProjectFiles(String[] projectRelativeFiles) 
  {
    boolean retVal = false;
    Object downloader = ServiceBroker.getServiceBroker().findService(IDownloadFiles.class.getName());
    if (downloader != null && downloader instanceof IDownloadFiles) {
        if(projectRelativeFiles != null && projectRelativeFiles.length > 0) {
            int numberFilesToDownload = projectRelativeFiles.length;
            ArrayList fileList = new ArrayList(numberFilesToDownload);
            //add valid files to the ArrayList, null or 0-length strings are not allowed
            for (int i = 0; i < numberFilesToDownload; i++) {
                if (projectRelativeFiles[i] != null && !projectRelativeFiles[i].equals(""))
                    fileList.add(projectRelativeFiles[i]);
            }
            
            //convert to array
            String[] filesToDownload = (String[]) fileList.toArray(new String[0]);
            // When every name was null or empty, the service is not called and false is returned.
            if (filesToDownload != null && filesToDownload.length > 0)
                retVal = ((IDownloadFiles)downloader).download(filesToDownload);
        }
    }
    
    return retVal;
  }

  /**
   * Tracks the number of instances of each script. By default each instance
   * is numbered sequentially from zero (the first instance).
   */
  private static class ScriptIterationCountCache 
  {
    Hashtable scripts = new Hashtable(128);
    
    public int addScript(String script, String project) 
    {
      String scriptBaseName = null;

      // The counter key is the simple name: "my.pkg.Login" becomes "Login", so scripts of that
      // name in different packages share a counter.
      int idx = script.lastIndexOf('.');

      if (idx == -1)
        scriptBaseName = script;
      else
        scriptBaseName = script.substring(idx + 1);
      
      InstanceCounter counter = (InstanceCounter)scripts.get(scriptBaseName);
      if (null != counter)
      {
        return counter.increment();
      }
     
      // no counter yet for this script, create one
      ITSSScriptCountProvider tssScriptCounter = (ITSSScriptCountProvider) ServiceBroker.getServiceBroker().findService(ITSSScriptCountProvider.class.getName());
      // The provider is looked up only when a name's counter is first created. Later calls reuse
      // that counter.
      if(tssScriptCounter != null)
        counter = new TSSInstanceCounter(tssScriptCounter);
      else
        counter = new InstanceCounter();
      scripts.put(scriptBaseName, counter);

      return counter.increment();
    } // addScript
    
    public void reset() 
    {
      scripts.clear();
    }
    
    private class InstanceCounter
    {
      int count = 0;
        
      public int increment() 
      {
        // Post-increment, so the first instance is 0.
        return count++;
      }
    }
    private class TSSInstanceCounter extends InstanceCounter
    {
      ITSSScriptCountProvider tssScriptCounter;
      public TSSInstanceCounter(ITSSScriptCountProvider tssScriptCounter)
      {
        this.tssScriptCounter = tssScriptCounter;
      }
      @Override
      public int increment() 
      {
        // Each call returns the provider's value and ignores the local count.
        return tssScriptCounter.getGlobalScriptIterationCount();
      }
    }
  }

  private void setMethodName(String methodName)
  {
    this.methodName = methodName;
  }
  
  /** 
   * Set filter level for the logger
   * Valid levels:
   *   -1 to 3 -> set the log filter level
   *   4       -> turn logging of GUI actions on
   *   5       -> turn logging of GUI actions off
   * @param filterLevel the new filter level
   * @return int the old filter level
   */
  public int setCurrentLogFilter(int filterLevel)
  {
    // The old level is read first. It is returned even for 4 and 5, which leave the filter level
    // unchanged.
    int lastFilterLevel = getLog().getCurrentLogFilter();
    
    if (filterLevel <=3 && filterLevel >= -1)
    {
      getLog().setCurrentLogFilter(filterLevel);
    }

    else if (filterLevel == 4)
    {
      getLog().setLogGUIAction(true);
    }
    
    else if (filterLevel == 5)
    {
      getLog().setLogGUIAction(false);
    }
    
    else
    {
      // Any value outside -1..5 throws without changing the log.
      throw new RationalTestError(Message.fmt("rationaltestscript.setlog_filter"));
    }
    return lastFilterLevel;
  }

  /**
   * instance number of this script, as passed to the verification points
   * @return int current iteration
   */
	public int getCurrentScriptIterationCount() 
	{
		return scriptIterationCount;
	}

    // Simplified Scripting Line number processing
    /**
     * @see #getSimplifiedScriptLine
     * @param line  Current Simplified Script line being executed
     */
    public void setSimplifiedScriptLine(int line) {
      simplifiedScriptLine = line;
      // The line is always stored, but the action is populated only for lines above 0 with both
      // model and action present.
      if ((simplifiedAction != null) && (testElements != null) && (simplifiedScriptLine > 0)) {
          TestElement element =
            SimplifiedScriptUtility.getTestElementFromGroup(testElements, line);
          simplifiedAction.populateAction(element);
      }
    }
    /**
     * @see #setSimplifiedScriptLine
     * Setting for currently executing line (from 1) in simplified script.
     * When not simplified scripts, always returns 0.
     * @return  the Line number (from 1) in currently executing simplified script
     */
    public int getSimplifiedScriptLine() {
      return simplifiedScriptLine;
    }
    
    /**
     * Sets the datapool used by this script.
     * @param datapoolName name of the datapool, without extension
     * @param shared  true => shared datapool, false => private datapool location
     * @param iterationCount number of iterations, -1 for all rows
     */
    public void setDatapool(String datapoolName, boolean shared, int iterationCount) {
      // A shared datapool is named relative to the datastore with a suffix. A private one sits
      // under the datastore location for that file kind.
      if (shared) {
        datapoolName = datapoolName + "."+FileManager.getFileSuffix(FileManager.SHARED_DATAPOOL); //shared file
      } else {
        datapoolName = FileManager.getFileDataStoreLocation(FileManager.PRIVATE_DATAPOOL)+File.separator
          +datapoolName + "."+FileManager.getFileSuffix(FileManager.PRIVATE_DATAPOOL);
      }

      // A fresh support object is used. It becomes current only after loading and the count check
      // succeed.
      DatapoolScriptSupport dss = new DatapoolScriptSupport();
      try {
        File df = new File(OptionManager.getString("rt.datastore"), datapoolName);
        dss.dpInitialization(df, -1, scriptDefinition.getDatapoolIteratorClassName());
        dss.dpInitialize(dss.getDatapool(), -1, iterationCount);
        dss.getDatapool().getDefaultEquivalenceClassIndex();
        // As in runMain, the count is checked only after the datapool has been loaded.
        if (iterationCount < -1)
        {
            throw new RationalTestException(Message.fmt("script.callscript.invalid_iteration_count", 
                                              new Integer(iterationCount), scriptName));
        }
      }
      catch (RationalTestException rte)
      {
        logExceptionOutsideMainScript(rte, false);
        throw rte;
      }
      catch (DatapoolException dpe)
      {
        logExceptionOutsideMainScript(dpe, false);
        throw dpe;
      }
      setCurrentdp(dss);
    }
    
    /**
     * setInvocationTimeout: sets the invocation timeout of the mailslot of the test context.
     * @param timeout   timeout value
     */
    public void setInvocationTimeout(long timeout) {
      Mailslot ms = Mailslot.get(TestContext.getMailslotName());
      ms.setInvocationTimeoutValue(timeout);
    }
    /**
     * resetInvocationTimeout: sets the invocation timeout to -1
     */
    public void resetInvocationTimeout() {
      // -1 is passed as the reset value.
      setInvocationTimeout(-1L);
    }
}
