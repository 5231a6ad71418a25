package com.bravoria.test.ft.enabler;

import com.bravoria.test.ft.sys.OperatingSystem;
import com.bravoria.test.ft.util.Configuration;
import com.bravoria.test.ft.util.ConfigurationManager;
import com.bravoria.test.ft.util.Message;

import java.io.File;
import java.util.ArrayList;

/**
* Helper class for enabling environments and applications without a user interface.
*
* <H3>Responsibilities:</H3>
*   <li> Supports for enabling the environments and applications.
*
*/
public class EnablerSupport
{
    /* To store the filename
     * 
     */
    public static String fileToEnable;

    /* Singleton Instance of this class
     * 
     */
    public static EnablerSupport enablerSupport = null;
    
    /* List of environments/applications to enable by default.
     * 
     */
    private ArrayList list = null;
    
    /* position of current element that is being enabled
     * 
     */
    private int current = 0;

    /**
     *  static method for getting EnablerSupport object
     *
     *@return  Instance of the EnablerSupport Class
     */
    public static EnablerSupport getEnablerSupport()
    {
        // This is a lazy singleton without synchronization. enableNextDefaultEnvironment resets it
        // to null after the last environment, so the next call builds a fresh list.
        if (enablerSupport == null)
        {
            enablerSupport = new EnablerSupport();
        }
        return enablerSupport;
    }

    public EnablerSupport()
    {
      list = getDefaultEnvironmentsList();
      current  = 0;
    }

    /**
     *  enableNextEnvironment/Application method for enabling RFT
     * 
     */
    public String enableNextDefaultEnvironment()
    {
      // Requires current < list.size(). With an empty list, or once all are done on the same instance,
      // ArrayList.get throws IndexOutOfBoundsException.
      String environment = (String)list.get(current);
      
      Configuration config = ConfigurationManager.getCurrentConfig();
      // Without a configuration current is not advanced, so a later call retries the same environment.
      if (config != null)
      {
        enableNoUI(environment, config);
        
        current++;
        // The configuration is stored only once, after the last environment. A failure in
        // enableNoUI leaves earlier enables unstored.
        if (current== list.size()) {
          // all done: store the configuration
          ConfigurationManager.storeCurrentConfig();
          enablerSupport = null;
        }
      }
      else
      {
        throw new EnablerException(Message.fmt("enabler.no_configuration"));
      }


      return environment;

    } // enableNextDefaultEnvironment

    /** enableRftDefaultJRE method for enabling the default JRE of RFT.
     */  
    public void enableRftDefaultJRE()
    {   
        String rftDefaultJRE = OperatingSystem.getDefaultJRE();
        
        // A null or empty path is skipped. Enabling errors are only printed and do not propagate.
        if(rftDefaultJRE != null && !rftDefaultJRE.equals(""))
        {
            try
            {
                enableNoUI(rftDefaultJRE, ConfigurationManager.getCurrentConfig());
                System.out.println("Enabled the RFT JRE "+rftDefaultJRE);

            }
            catch(Exception e)
            {
                System.out.println("Error in Enabling the \"RATIONAL FT JRE\" "+e.toString());
            }   
        }
    }
    
    /** enableDefaultJRE method for enabling the Default JRE in the Configuration.
     */    
    public void enableDefaultJRE()
    {
       Configuration currentConfig = ConfigurationManager.getCurrentConfig();
           
        if(currentConfig != null)
        {
           String defaultJRE = currentConfig.getDefaults().getDefaultJVM();
           boolean enableJavaHome = true; 
           try
           {
               if(defaultJRE != null && !defaultJRE.equals(""))
               {
           JVMList jvmList = currentConfig.getJvmList();
                    JVM defaultJvm = jvmList.getJVM(defaultJRE);
                    // The configured default is enabled only if its directory still exists.
                    // Otherwise its entry is removed from the list, the default is cleared and
                    // java.home is enabled, becoming the default, instead.
                    if(defaultJvm!=null && defaultJvm.getDir().exists())
                    {
                      defaultJvm.enable();
                      enableJavaHome = false;
                      System.out.println("Enabled the default JVM from the configuration list"+defaultJvm.getBinDir());
                     }
                     else
                     {
                      enableJavaHome = true;
                      currentConfig.getDefaults().setDefaultJVM("");
                         int length = jvmList.length();
                         int index;
                      for(index=0;index<length;index++)
                         {
                          if(jvmList.getJVM(index).getPath().equalsIgnoreCase(defaultJvm.getPath())) break;
                   }
                   if(index < length ) 
                    jvmList.remove(index);
                     }

                }
            }
            catch(Exception e)
            {
              // Any failure while handling the configured default also falls back to java.home.
              enableJavaHome = true;
              System.out.println("Wrong entry of default JRE in configuration File");
            }
          if(enableJavaHome)
             {
              String environment = System.getProperty("java.home");
              // An EnablerException here is not caught, so storeCurrentConfig below is skipped.
              enableNoUI(environment, ConfigurationManager.getCurrentConfig());
              System.out.println("Enabled the default JVM"+environment);
         }
      }
        // This runs even when there is no current configuration.
        ConfigurationManager.storeCurrentConfig();
 }
    
    /** getDefaultEnvironmentsCount method to tracing the number of environments
     *  to be enabled from defaut list
     */
    public int getDefaultEnvironmentsCount()
    {
      return list.size();

    } // getDefaultEnvironmentsCount method

    /**
     *  enableNoUI method for enabling any environment
     */
    public static void enableNoUI(String whatToEnable, Configuration configuration)
    {
      // Checks run in this order: existence, then JVM validation, then browser validation. A path
      // that passes neither check throws EnablerException.
      File file = new File(whatToEnable);
      if (!file.exists())
      {
          throw new EnablerException(Message.fmt("enabler.filechoosermsg1", whatToEnable));
      }

      File jvmfile = JVM.validateFile(file);

      if(jvmfile != null)
      {
        JVMList jvmList = configuration.getJvmList();
        jvmList.setDirs(new File[] {jvmfile});

        JVM jvm = jvmList.getJVMByPath(jvmfile.getPath());
        jvm.enable();
        
        String defaultJVM = configuration.getDefaults().getDefaultJVM();

        // if there is no default then make this the default JVM.
        if (defaultJVM == null || defaultJVM.equals("")) {
          // The first JVM enabled while no default is set becomes the default. An existing default
          // is kept.
          configuration.setAsDefault(jvm);
        }
      }
      else
      {
        // If it's not a JVM try to validate it as a browser.
        if (!Browser.looksLikeSupportedBrowser(file)) {
          throw new EnablerException(Message.fmt("enabler.filechoosermsg5", whatToEnable));
        }

        Browser browser = new Browser();
        browser.setDir(file);
        // the entry listed for that folder: the new one, or the one already there
        browser = configuration.getBrowserList().getBrowser(configuration.getBrowserList().appendBrowser(browser));
        
        // Mozilla/Netscape and Firefox browsers are added to the list but neither enabled nor made
        // default.
        if(Browser.looksLikeMozillaNSBrowser(file))
        {
            //do nothing
        }else if(Browser.looksLikeFirefoxBrowser(file))
        {
            //do nothing
        }else
        {
            browser.enable();
            
            String defaultBrowser = configuration.getDefaults().getDefaultBrowser();
            
            // If there is no default browser then make this the default.
            if (defaultBrowser == null || defaultBrowser.equals("")) {
              configuration.setAsDefault(browser);
            }
        }
      }
    } // enableNoUI method

    public static ArrayList getDefaultEnvironmentsList()
    {
        ArrayList list = new ArrayList(20);

        // On Windows the Java plug-in path comes first, so it is enabled before any browser. If
        // looking it up fails, it is left out.
        if (OperatingSystem.isWindows())
        {
          String environment = null;
            try
            {
                environment = OperatingSystem.getBrowserJavaPluginFilePath();
                if(environment!=null)
                  list.add(environment);
            }
            catch(Exception e){
              // no Java plug-in path available; skip it
            }
        }

        list.addAll(Browser.getDefaultBrowsersList());

        return list;
    } // getDefaultEnvironmentsList method

    public static void writeLog(String message)
    {
        if(fileToEnable!=null)
        {
            // Output happens only when fileToEnable is set.
            System.out.println(message);
        }
    }

}
