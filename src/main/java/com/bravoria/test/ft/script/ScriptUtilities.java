package com.bravoria.test.ft.script;

import com.ibm.rational.ft.exception.handler.IScriptExceptionHandler;
import com.ibm.rational.test.ft.extensions.ScriptPlaybackExtensionUtil;
import com.bravoria.test.ft.config.Application;
import com.bravoria.test.ft.config.ApplicationList;
import com.bravoria.test.ft.enabler.Browser;
import com.bravoria.test.ft.enabler.BrowserList;
import com.bravoria.test.ft.enabler.JVM;
import com.bravoria.test.ft.enabler.JVMList;
import com.bravoria.test.ft.services.FtInstallOptions;
import com.bravoria.test.ft.services.IPlaybackMonitor;
import com.bravoria.test.ft.sys.OSProcessInformation;
import com.bravoria.test.ft.sys.OperatingSystem;
import com.bravoria.test.ft.util.Configuration;
import com.bravoria.test.ft.util.ConfigurationManager;
import com.bravoria.test.ft.util.Defaults;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;
import com.bravoria.test.ft.util.NetscapeUtils;
import com.bravoria.test.ft.util.OptionManager;
import com.bravoria.test.ft.util.StartAppInfo;
import com.bravoria.test.util.ServiceBroker;

import java.io.File;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
*  <dl>
*  <dt> Description:</dt>
*  <dd> The ScriptUtilities object contains methods that facilitate the  	automation
*       of a product's test scripts. Most of these methods are generated
*       by the GUI driven features of the Rational Functional Tester product.
*       <p>
*       By design, the ScriptUtilities object is the repository for any
*       service used by script authors that does not require logical interaction
*       with a particular GUI object.</p> 
*   </dd>
*   <p>
*   <dt> Example:</dt>
*   <dd><pre>  
*          ScriptUtilities util = new ScriptUtilities();
*          util.startBrowser("Explorer", "http://www.amazon.com");
*       </pre></dd>
*   </p>
*/
public class ScriptUtilities
{

  // debug
  protected static FtDebug debug = new FtDebug( "ScriptUtilities" );

  /**
   ** <dd> Executes the identified command line statement.
   ** </dd>
   */
   public static OSProcessInformation run( String command,
                                          String workingDirectory )
   throws RunException
   {
      // The public form never detaches the process and never opens a new console. Only runJava and
      // the startApp overloads choose otherwise, through the private overload.
      return run( command, workingDirectory, false, false );
   }

  /**
   ** <dd> Executes the identified command line statement.
   ** </dd>
   */
  private static OSProcessInformation run( String command,
                                             String workingDirectory,
                                               boolean detachProcess,
                                                boolean createNewConsole )
  throws RunException
  {
      // On platforms other than Windows and Mac, libftevent.so from the install directory is put
      // into LD_PRELOAD before anything is executed. Existing entries are kept and the library is
      // appended after a colon, so "/a/x.so" becomes "/a/x.so:<installDir>/libftevent.so".
      if ( !( OperatingSystem.isWindows() || OperatingSystem.isMac() ) )
      {
          // Check the environment and possible set for LD_PRELOAD
          String installDir = FtInstallOptions.getInstallDir();

          String preloadStr = OperatingSystem.getenv("LD_PRELOAD");
          if ( preloadStr != null )
          {
             // This is a substring test. If the library path already appears anywhere in the
             // value, nothing is added, so repeated runs do not grow the list.
             if ( preloadStr.indexOf( installDir + "/libftevent.so" ) == -1 )
             {
                 String newString = preloadStr + ":" + installDir + "/libftevent.so";
                 OperatingSystem.setenv("LD_PRELOAD", newString);
             }
          }
          else
          {
             OperatingSystem.setenv("LD_PRELOAD", installDir + "/libftevent.so");
          }

          if ( FtDebug.DEBUG )
             debug.verbose( "---Env[" + OperatingSystem.getenv("LD_PRELOAD") + "]");
      }


       if ( FtDebug.DEBUG )
          debug.verbose( "--- run[" + command + "]" );

       OSProcessInformation processInfo = null;

       // The playback monitor is optional. When present, it shows the command while exec runs, and
       // the finally block clears that description even if exec throws.
       IPlaybackMonitor pbmon = (IPlaybackMonitor) ServiceBroker.getServiceBroker().findService(IPlaybackMonitor.class.getName());
       try
       {
           if (pbmon != null) {
               pbmon.setDescription(2, command);
           }
           processInfo = OperatingSystem.exec( command, workingDirectory, false, detachProcess, createNewConsole );
       }
       finally
       {
           if (pbmon != null)
               pbmon.resetDescription();
       }

       // Only a non-empty errorMessage counts as a failed launch. A null result, or one with an
       // empty message, is returned to the caller unchanged, and the exit code is not looked at
       // here.
       if ( processInfo != null && processInfo.errorMessage != null && !processInfo.errorMessage.equals("") ) {
           throw new RunException( Message.fmt( "scriptutilities.osexecerror", command, workingDirectory, processInfo.errorMessage ) );
       }
       if ( FtDebug.DEBUG )
          debug.verbose( "--- run completed[" + processInfo + "]" );

       return processInfo;
   }


   /**
    *****
    ** <dd> <p>Launches a Java application.</p><br>
    **      <dt>   <b>Parameters:</b>
    **             <dl><li>
    **                     <dd> <i>main</i> is the name of the class that has the main( ) method</dd>
    **                 </li><li>
    **                     <dd> <i>classpath</i> is the fully qualified path of the class or jar file </dd>
    **                 </li><li>
    **                     <dd> <i>workingDirectory</i> is the working directory the script needs to be run from</dd>
    **                 </li><li>
    **                     <dd> <i>jvm</i> is the JVM used to run the class</dd>
    **                 </li><li>
    **                     <dd> <i>jvmOptions</i> are the options to run the jvm</dd>
    **             </li></dl></dt>
    ***
    ** <p><i>Example:</i></p>
    ** <pre>  RationalTestScript test = new RationalTestScript();
    **  test.runJava( "qpf15.QPApp", "C:\\apps\\qpf15", "C:\\apps\\qpf15", "java", "" );
    ** </pre>
    ***
    ** <p><i>Example:</i></p>
    ** <pre>  RationalTestScript test = new RationalTestScript();
    **  test.runJava( "qpf15.QPApp", "C:\\apps\\qpf15\\qpf15.jar", "C:\\apps\\qpf15", "java", "" );
    ** </pre>
    *****
    */
   public static OSProcessInformation runJava(    String main,
                                                String classpath,
                                                String workingDirectory,
                                                String jvm,
                                                String jvmOptions )
   throws RunException
   {
       // The classpath is quoted so that a path with spaces stays one argument. An empty classpath
       // falls back to this JVM's own java.class.path. Example: jvm "java", options "", classpath
       // "C:\apps\qpf15", main "qpf15.QPApp" gives: java  -classpath "C:\apps\qpf15" qpf15.QPApp
       // (two spaces, because the options are empty).
       String args = jvm + " " + jvmOptions + " " + getClasspathOption( jvm )+" \""+ getClasspath( classpath )+"\" "+main;
       // Java applications are started detached, without a new console.
       return run( args, workingDirectory, true, false );
   }


   /**
     ** <dd> Launches an application.
     ** </dd>
     */
   public static StartAppInfo startApp( String symbolicName ) throws RunException
   {
      // The lookup repeats only when the exception dialog answers with something other than 0 or
      // 2. Without rt.interactive and rt.show_exception_dlg both set, a missing application throws
      // at once.
      Application appl = null;

      // Get appname from configurationfile.
      while ( appl == null ) {
        // The configuration is fetched again on every pass, so a retry sees any configuration that
        // has changed in the meantime.
        Configuration config = ConfigurationManager.getCurrentConfig();
        if ( config == null ) {
          throw new RunException( Message.fmt( "startapp.nullconfig", symbolicName ) );
        }
        // Get Appltication name
        ApplicationList applList = config.getApplicationList();
        if ( applList == null ) {
          throw new RunException( Message.fmt( "startapp.nullconfig", symbolicName ) );
        }
        appl = applList.getApplication( symbolicName );
        if ( appl == null )
        {
            if( OptionManager.getBoolean( "rt.interactive" ) )
            {
              if ( OptionManager.getBoolean( "rt.show_exception_dlg" ) ) {
                // Call Exception Dialog with InstallApp Button
                IScriptExceptionHandler aceh =
                  ScriptPlaybackExtensionUtil.getCurrentScriptPlayback().getAppNotConfiguredExceptionHandler( symbolicName, Message.fmt( "startapp.noapp", symbolicName ) );
                // Handler result: 0 throws RunException, 2 returns null so the script goes on
                // without the application, and any other value repeats the lookup.
                int rcode = aceh.handle();
                if( rcode == IScriptExceptionHandler.CONTINUE_CURRENT_STMT )
                {
                  throw new RunException( Message.fmt( "startapp.noapp", symbolicName ) );
                }
                else if( rcode == IScriptExceptionHandler.SKIP_CURRENT_STMT ) {
                  //continue the rest of executing the program
                  return null;
                }
                // any other answer retries the start
                continue;
              } else {
                throw new RunException( Message.fmt( "startapp.noapp", symbolicName ) );
              }
            }
            else
            {
              throw new RunException( Message.fmt( "startapp.noapp", symbolicName ) );
            }
        }
      }

      // Run application
      return startApp( appl );
   }

   /**
     ** <dd> Launches and application.
     ** </dd>
     */
   public static StartAppInfo startApp( String symbolicName, String[] args ) throws RunException
   {
      // Same retry rules as the single-argument form. Here the JVM list, browser list and defaults
      // are also captured from the configuration of the pass that finds the application.
      Application appl = null;
      JVMList jvmList = null;
      BrowserList browserList = null;
      Defaults defaults = null;

      // Get app/jvm/browser/defaults config info
      while( appl == null )
      {
        Configuration config = ConfigurationManager.getCurrentConfig();
        if ( config == null ) {
          throw new RunException( Message.fmt( "startapp.nullconfig", symbolicName ) );
        }
        // Get Appltication name
        ApplicationList applList = config.getApplicationList();

        // Get JVM list
        jvmList = config.getJvmList();

        // Get Browser list
        browserList = config.getBrowserList();

        // Get defaults config info
        defaults = config.getDefaults();

        // All four configuration parts must be present, even though only the application list is
        // used for the lookup, because the launch below needs the others.
        if ( applList == null || jvmList == null || browserList == null || defaults == null )
        {
          throw new RunException( Message.fmt( "startapp.nullconfig", symbolicName ) );
        }

        appl = applList.getApplication( symbolicName );

        if ( appl == null )
        {
          if( OptionManager.getBoolean( "rt.interactive" ) )
          {
            if ( OptionManager.getBoolean( "rt.show_exception_dlg" ) )
            {
              // Call Exception Dialog with InstallApp Button
              IScriptExceptionHandler aceh =
                ScriptPlaybackExtensionUtil.getCurrentScriptPlayback().getAppNotConfiguredExceptionHandler( symbolicName, Message.fmt( "startapp.noapp", symbolicName ) );
              // 0 throws, 2 returns null, and anything else repeats the lookup.
              int rcode = aceh.handle();
              if( rcode == IScriptExceptionHandler.CONTINUE_CURRENT_STMT )
              {
                throw new RunException( Message.fmt( "startapp.noapp", symbolicName ) );
              }
              else if( rcode == IScriptExceptionHandler.SKIP_CURRENT_STMT ) {
                //continue the rest of executing the program
                return null;
              }
              // any other answer retries the start
              continue;
            }
            else
            {
              throw new RunException( Message.fmt( "startapp.noapp", symbolicName ) );
            }
          }
          else
          {
            throw new RunException( Message.fmt( "startapp.noapp", symbolicName ) );
          }
        }
      }

      return startApp( appl, args, jvmList, browserList, defaults );
   }


    /**
     ** <dd> Launches an application.
     ** </dd>
     */
   public static StartAppInfo startApp( Application appl ) throws RunException {
      // Get app/jvm/browser/defaults config info
      Configuration config = ConfigurationManager.getCurrentConfig();
      if ( config == null ) {
         throw new RunException( Message.fmt( "startapp.nullconfig", appl.getName() ) );
      }
      // Get JVM list
      JVMList jvmList = config.getJvmList();
      // Get Browser list
      BrowserList browserList = config.getBrowserList();
      // Get defaults config info
      Defaults defaults = config.getDefaults();

      if ( jvmList == null || browserList == null || defaults == null )
      {
          throw new RunException( Message.fmt( "startapp.nullconfig", appl.getName() ) );
      }
      // The configured argument string goes in as a single element. flattenArgs then returns it
      // followed by one space, e.g. "-x 1" becomes "-x 1 ".
      String[] args = (appl.getArgs() == null ? new String[0] : new String[] {appl.getArgs()});
      return startApp( appl, args, jvmList, browserList, defaults );
   }

    /**
     ** <dd> Launches an application.
     ** </dd>
     */
   protected static StartAppInfo startApp( Application  appl,
                                             String[]   args,
                                             JVMList   jvmList,
                                             BrowserList browserList,
                                               Defaults   defaults )
   throws RunException
   {
         // Initialize exit status values
         int status = 2;
         String statusDescription = null;

         boolean detachProcess = false;
         boolean createNewProcess = false;

         String location = appl.getExpandedPath();
         if ( location == null ) {
           throw new RunException( Message.fmt( "startapp.nolocation", appl.getName() ) );
         }

         String command = appl.getCommand();

         String appArgs = flattenArgs( args );
         String workingDir = appl.getExpandedWorkingDir();
         // A missing or empty working directory means ".".
         if( workingDir == null || workingDir.length() == 0 )
           workingDir = ".";

         StringBuffer cmdLine = new StringBuffer();

         if ( appl.getKind().equals( "java" ) )
         {
            if (command == null)
            {
               throw new RunException( Message.fmt( "startapp.nocommand", appl.getName() ) );
            }

            // JVM choice order: the one named by the application, then the current script's JVM,
            // then the configuration default. If none gives a name, RunException is thrown.
            String jvmname = appl.getJvm();
            // get user classpath
            String appClasspath = appl.getExpandedClasspath().replace( '\\', '/' );

            // If the JVM has not been explicitly named for this Application,
            // use the one from Defaults.
            if (jvmname == null || jvmname.length() == 0) {
                jvmname = RationalTestScript.getCurrentJVM();
                if (jvmname == null || jvmname.length() == 0)
                    jvmname = defaults.getDefaultJVM();
            }
            if( jvmname == null || jvmname.length() == 0 )
               throw new RunException( Message.fmt( "startapp.nojvm", appl.getName() ) );

            // Get JVM for this application
            JVM jvm = jvmList.getJVM(jvmname);
            if (jvm == null) {
               throw new RunException( Message.fmt( "startapp.cantfindjvm", appl.getName(), jvmname ) );
            }

            // Get status info for JVM
            if (jvm.isEnabled() == false) {
               status = 1;
               statusDescription = Message.fmt( "startapp.jvm_not_enabled", jvmname );
            }
            String jvmLocation = jvm.getBinDir();
            String jvmRunCommand = jvm.getRunCommand();
            String jvmRunOptions = jvm.getRunOptions();
            // With a bin directory, the quotes wrap directory and command together. Bin dir
            // "C:\jdk\bin" with no run command gives "C:\jdk\bin\java" in quotes; without a bin
            // directory, the bare command is used unquoted.
            if (jvmLocation != null) {
               cmdLine.append("\"" + jvmLocation + File.separator);
               if (jvmRunCommand != null) {
                  cmdLine.append(jvmRunCommand+"\"");
               } else {
                  cmdLine.append("java\"");
               }
            } else {
               if (jvmRunCommand != null) {
                  cmdLine.append(jvmRunCommand);
               } else {
                  cmdLine.append("java");
               }
            }
            if (jvmRunOptions != null) {
               cmdLine.append(" "+jvmRunOptions);
            }

            String mainClass;
            //
            // 1. If we're exec'ing a class, prepend the user classpath (if any)
            if (command.toLowerCase().endsWith(".class")) {
              if (appClasspath != null && appClasspath.length() > 0) {
                 cmdLine.append(" -classpath \""+appClasspath+"\"");
              }
              int index = command.toLowerCase().indexOf(".class");
              mainClass = command.substring(0, index);
            } else {
                 //
               // 2. If we're exec'ing a jar file, prepend the user classpath
               // (if any) to the classpath in the jar manifest
               //
               // Prepend the user classpath (if any) to the manifest
               // classpath, because we allow the user to override the
               // manifest classpath.
               //
               if (command.toLowerCase().endsWith(".jar")) {
                  // The jar itself comes first, then the user classpath, joined by the platform
                  // path separator. On Windows, location "C:\apps", command "app.jar" and
                  // classpath "lib/x.jar" give "C:\apps\app.jar;lib/x.jar". Backslashes in the
                  // user classpath were already turned into slashes.
                  cmdLine.append(" -classpath ");
                 if (appClasspath != null && appClasspath.length() > 0) {
                     cmdLine.append("\""+location+File.separator+command+File.pathSeparator+appClasspath+"\"");
                 } else {
                    cmdLine.append("\"" + location + File.separator + command + "\"");
                 }
                 JarFile jarfile;
                 Manifest manifest;
                 try {
                     // The jar is opened only to read Main-Class from its manifest, and closed once
                     // it is read. Any failure to open or read it is reported as RunException
                     // carrying the underlying message.
                     jarfile = new JarFile(location + File.separator + command);
                     try {
                         manifest = jarfile.getManifest();
                     } finally {
                         try { jarfile.close(); } catch (IOException e) {}
                     }
                 } catch (Exception e) {
                       throw new RunException( Message.fmt( "startapp.jarfile_error", command, e.getMessage() ) );
                 }

                if (manifest == null) {
                       throw new RunException( Message.fmt( "startapp.no_manifest", command ) );
                }
                Attributes attrib = manifest.getMainAttributes();
                if (attrib == null) {
                   throw new RunException( Message.fmt( "startapp.no_mainclass", command ));
                 }

                 // Get mainclass from manifest
                mainClass = attrib.getValue(Attributes.Name.MAIN_CLASS);

               } else {
               //
               // 3. If we're exec'ing a class with package info, prepend the
               // user classpath (if any)
               //
               if( appClasspath != null && appClasspath.length() > 0 ) {
                  cmdLine.append( " -classpath \"" + appClasspath + "\"" );
               }
                // A plain class name is passed to the JVM as it stands.
                mainClass = command;
            }
         }
            cmdLine.append(" " + mainClass);
            if( appArgs != null ) {
               cmdLine.append(" " + appArgs);
            }
            // Java applications run detached; the other kinds are not.
            detachProcess = true;
         }
         else
         if (appl.getKind().equals("html"))
         {
            String browsername = appl.getBrowser();
            // If the Browser has not been explicitly named for this Application,
            // use the one from Defaults.
            if (browsername == null || browsername.length() == 0) {
                browsername = RationalTestScript.getCurrentBrowser();
                if (browsername == null || browsername.length() == 0)
                    browsername = defaults.getDefaultBrowser();
            }
            if( browsername == null || browsername.length() == 0 )
               throw new RunException( Message.fmt( "startapp.nobrowser", appl.getName() ) );
            // Get Browser for this application
            Browser browser = browserList.getBrowser(browsername);
            if (browser == null) {
               throw new RunException( Message.fmt( "startapp.cantfindbrowser", appl.getName(), browsername ) );
            }
            String browserLocation = browser.getExpandedPath();
            String browserCommand = browser.getCommand();
            if ( browserCommand == null ) {
                throw new RunException( Message.fmt( "startapp.nobrowsercommand", browsername ) );
            }

            if ( browser.getKind().equals( "Netscape" ) ) {
               NetscapeUtils.killZombies();
            }
            // Browser command forms: a bare name is joined to the browser path and quoted. A
            // command that already contains a separator is quoted as the full path. A bare name
            // with no browser path is used as given.
            if ( browserLocation != null && browserCommand.indexOf( File.separator ) == -1 ) {
               cmdLine.append( "\"" + browserLocation + File.separator + browserCommand + "\"" );
            } else if ( browserCommand.indexOf( File.separator ) != -1 ){
               cmdLine.append( "\"" + browserCommand + "\"" );
            } else {
               cmdLine.append( browserCommand );
            }

            // With no command, the location itself is opened; otherwise location and command are
            // joined and quoted.
            if ( command == null || command.length() == 0 ) {
               cmdLine.append( " \"" + location + "\"" );
            } else {
               cmdLine.append( " \"" + location + File.separator + command + "\"" );
            }
         }
         else
         if (appl.getKind().equals("executable"))
         {
            // The quoted path ends in a space, and arguments add another, so two spaces separate
            // them.
            cmdLine.append( "\"" + location + File.separator + command + "\" " );

            if ( appArgs != null )
            {
               cmdLine.append( " " + appArgs );
            }
            // Only .bat and .cmd executables get a new console; createNewProcess is passed on as
            // createNewConsole.
            if ( command != null && ( command.toLowerCase().endsWith( ".bat" ) ||
                 command.toLowerCase().endsWith(  ".cmd" ) ) )
                 createNewProcess = true;
         }
         else
         if (appl.getKind().equals("sap"))
         {
            // ".sap" shortcuts are run through sapgui.exe, and ".sal" files through sapstart.exe.
            // When no arguments are given, the file is passed as /SHORTCUT= or /sal=. That path is
            // built from the configured working directory before workingDir is replaced by the SAP
            // program directory, so the two steps must keep this order.
            if( command.toLowerCase().endsWith(".sap") )
            {
               if (appArgs == null || appArgs.trim().equals(""))
               {
                  appArgs = "/SHORTCUT=\"" + workingDir + File.separatorChar + command + "\"";
               }
               workingDir = Application.getPathFromKeyForSap();
               cmdLine.append( workingDir + File.separatorChar + "sapgui.exe"+" " + appArgs );
            }
            else if( command.toLowerCase().endsWith(".sal") )
            {
               if (appArgs == null || appArgs.trim().equals(""))
               {
                  appArgs = "/sal=\"" + workingDir + File.separatorChar + command + "\"";
               }
               // The directory of sapstart.exe is read from its App Paths registry entry under
               // HKEY_LOCAL_MACHINE.
               workingDir = OperatingSystem.getRegistryValue("HKEY_LOCAL_MACHINE\\SOFTWARE\\MICROSOFT\\WINDOWS\\CURRENTVERSION\\APP PATHS\\SAPSTART.EXE\\PATH");
               cmdLine.append( workingDir + File.separatorChar + "sapstart.exe" + " "+appArgs );
            }
            else
            {
               cmdLine.append( "\"" + location + File.separator + command + "\" " );
               if ( appArgs != null )
                  cmdLine.append( " " + appArgs );
               // Other SAP-kind files ending in .exe get a new console.
               if ( ( command != null && command.toLowerCase().endsWith( ".exe" ) ) )
                  createNewProcess = true;
            }
         }
         else
         if (appl.getKind().equals("flex"))
         {
            // Flex uses the same browser choice as html. The browser gets the application's
            // unexpanded working directory, or an empty quoted argument when there is no command,
            // and the process always runs in ".".
            String browsername = appl.getBrowser();
            // If the Browser has not been explicitly named for this Application,
            // use the one from Defaults.
            if (browsername == null || browsername.length() == 0) {
                browsername = RationalTestScript.getCurrentBrowser();
                if (browsername == null || browsername.length() == 0)
                    browsername = defaults.getDefaultBrowser();
            }
            if( browsername == null || browsername.length() == 0 )
               throw new RunException( Message.fmt( "startapp.nobrowser", appl.getName() ) );
            // Get Browser for this application
            Browser browser = browserList.getBrowser(browsername);
            if (browser == null) {
               throw new RunException( Message.fmt( "startapp.cantfindbrowser", appl.getName(), browsername ) );
            }
            String browserLocation = browser.getExpandedPath();
            String browserCommand = browser.getCommand();
            if ( browserCommand == null ) {
                throw new RunException( Message.fmt( "startapp.nobrowsercommand", browsername ) );
            }
            if ( browserLocation != null && browserCommand.indexOf( File.separator ) == -1 ) {
               cmdLine.append( "\"" + browserLocation + File.separator + browserCommand +"\"" );
            } else if ( browserCommand.indexOf( File.separator ) != -1 ){
               cmdLine.append( "\"" + browserCommand + "\"" );
            } else {
               cmdLine.append( browserCommand );
            }
            if ( command == null || command.length() == 0 ) {
               cmdLine.append( " \"\"" );
            } else {
               cmdLine.append( " \"" + appl.getWorkingDir() + "\"" );
            }
            workingDir = ".";
         } else {
            throw new RunException( Message.fmt( "startapp.must_be_application" ) );
         }

           if (FtDebug.DEBUG)
             debug.verbose( "Executing command: "+cmdLine );

         // detachProcess and createNewProcess become run's detachProcess and createNewConsole.
         OSProcessInformation process = run( cmdLine.toString(), workingDir, detachProcess, createNewProcess );
        // A non-zero exit code only sets status 0 when nothing earlier changed the status, so a
        // disabled-JVM status of 1 and its description are kept.
        if (process.exitCode != 0 && status == 2 && statusDescription == null) {
            status = 0;
            statusDescription = process.errorMessage;
        }
         return new StartAppInfo(process, status, statusDescription);

   }

   /**
    * Flatten the parameter array into a String
    */
   private static String flattenArgs(String [] argArray) {
      // An empty array gives null, so callers append no arguments. Otherwise each element is
      // followed by one space: {"a","b"} gives "a b ".
      if (argArray.length == 0) {
         return null;
      }
      StringBuffer argString = new StringBuffer();

      for (int i=0; i<argArray.length; i++)
         argString.append(argArray[i]+" ");
      return argString.toString();

  }

   //
   // Certain jvm's require different classpath options to launch java app
   private static String getClasspathOption(String jvm) {
      // A JVM string containing "jview" anywhere uses "/cp:p"; everything else, including null,
      // uses "-classpath".
      if( jvm != null ) {
         if( jvm.lastIndexOf("jview") >= 0) {
            return "/cp:p";
         }
      }
      return "-classpath";
   }

   //
   // get the classpath
   private static String getClasspath(String classpath) {
      if( classpath == null || classpath.equals( "" ) )
        classpath = System.getProperty( "java.class.path" );
      return classpath;
   }


    /**
     ** <dd> Launches a browser window with a given starting URL.  The browser
     **      used for the start-up of this URL is denoted by the browserName
     **      property, provided the specified browser exists in the configuration file
     **      and is found on the current system.  If no starting URL is given, the
     **      browser will provide it's own default.  If one is not found, the
     **      RunException will be thrown.
     ** </dd>
     */
   public static OSProcessInformation startBrowser( String browserName, String url )
   throws RunException
   {
      // With no configuration, nothing is launched. Only a debug error is logged, and this empty
      // OSProcessInformation is returned instead of an exception.
      OSProcessInformation processInfo = new OSProcessInformation();

      Configuration config = ConfigurationManager.getCurrentConfig();

      if (config != null)
      {
         String cmdLine = null;

         // Get Browser list
         BrowserList browserList = config.getBrowserList();
         if( browserList != null )
         {
            Browser browser = browserList.getBrowser( browserName );
            if( browser != null )
            {
               // Get Browser for this application
               String browserLocation = browser.getExpandedPath();
               String browserCommand = browser.getCommand();

               if ( browserCommand != null ) {
                  if ( browserLocation != null && browserCommand.indexOf( File.separator ) == -1 ) {
                     cmdLine = "\"" + browserLocation + File.separator + browserCommand + "\"";
                  } else if ( browserCommand.indexOf( File.separator ) != -1 ){
                     cmdLine = "\"" + browserCommand + "\"";
                  } else {
                     cmdLine = browserCommand;
                  }
               }

               if ( browser.getKind().equals( "Netscape" ) ) {
                  NetscapeUtils.killZombies();
               }
            }
            else
               debug.error( "Browser [" + browserName + "] not found in configuration file!" );
         }
         else
            debug.error( "No browser list found in configuration file." );

         // A missing browser list, an unknown browser, or a browser without a command all leave
         // cmdLine null and end here.
         if ( cmdLine == null )
            throw new RunException( Message.fmt( "startbrowser.cantfindbrowser", browserName ) );

         // Add startup url to command
         if (url != null) {
            // The URL is trimmed and quoted. On Mac, "open" is prefixed only when a URL is given.
            url = url.trim();
            if (OperatingSystem.isMac())
               cmdLine = "open " + cmdLine;
            cmdLine += " \"" + url + "\"";
         }

         if ( FtDebug.DEBUG )
            debug.verbose( "startBrowser: " + cmdLine );

         // A null working directory is passed on to run.
         processInfo = run( cmdLine, null );
      }
      else
         debug.error( "No configuration file found!" );

      return processInfo;
   }


   /**
    ** <dd> Launches default system browser with a given starting URL.  The default browser
    **      is that used by RationalTestScript.getCurrentBrowser() and Defaults.getDefaultBrowser()
    **      methods, provided the default browser exists in the configuration file
    **      and is found on the current system.
    ** </dd>
    *
    ** @param url  The string identifying the target URL
    **/
    public static OSProcessInformation startBrowser( String url ) throws RunException
    {
          //--- Try and get Default browser name ---
          String browsername = RationalTestScript.getCurrentBrowser();
          // Browser choice order: the current script's browser, then the configuration default.
          if( browsername == null || browsername.length() == 0 )
          {
              //-- Not set then get from configuration file ---
              Configuration config = ConfigurationManager.getCurrentConfig();
              if( config != null )
              {
                  Defaults defaults = config.getDefaults();
                  if( defaults != null )
                     browsername = defaults.getDefaultBrowser();
              }
          }
          if( browsername == null || browsername.length() == 0 )
              throw new RunException( Message.fmt( "startapp.nobrowser", url ) );

          return startBrowser( browsername, url );
    }


    /** <dd> Executes a Shell Execute of the filename provided. </dd>    */
    public static boolean shellExecute( String fileName )
    {
        // Same monitor handling as run: the description is shown during the call and always
        // cleared afterwards.
        IPlaybackMonitor pbmon = (IPlaybackMonitor) ServiceBroker.getServiceBroker().findService(IPlaybackMonitor.class.getName());
        try
        {
            if (pbmon != null) {
                pbmon.setDescription(2, fileName );
            }
            return OperatingSystem.shellExecute( fileName );
        }
        finally
        {
            if (pbmon != null)
                pbmon.resetDescription();
        }
    }

    /**
     * Dots in the script name become file separators and ".java" is appended. On Windows,
     * "pkg.Test" under "C:\ds" gives "C:\ds\pkg\Test.java".
     */
    public static String getScriptFileName( String scriptName, String datastore )
   {
      StringBuffer buff = new StringBuffer( scriptName );
      int length = scriptName.length();
      char separator = System.getProperty( "file.separator" ).charAt( 0 );

      for( int index = 0; index < length; index++ )
         if( buff.charAt( index ) == '.' )
            buff.setCharAt( index, separator );

      return new File( datastore, buff.toString() + ".java" ).getPath();
   }

    // for apis
    public static String getOperatingSystemVersion() {
        return OperatingSystem.getVersion();
    }

    /**
     * Thin wrapper for the API; it hands everything to caller.callScript.
     */
    public static void callScript( RationalTestScript caller, RationalTestScript callee, Object[] args, int iterationCount )
    {
        caller.callScript( callee, args, iterationCount );
    }
} // end class ScriptUtilities
