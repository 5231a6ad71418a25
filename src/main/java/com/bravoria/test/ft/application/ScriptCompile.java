package com.bravoria.test.ft.application;

import com.ibm.rational.test.ft.clientbase.PluginClasspathManager;
import com.bravoria.test.ft.services.FtInstallOptions;
import com.bravoria.test.ft.sys.OSProcessInformation;
import com.bravoria.test.ft.sys.OperatingSystem;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.JavaSystemUtilities;
import com.bravoria.test.ft.util.Message;
import com.bravoria.test.ft.util.OptionManager;
import com.bravoria.test.ft.util.OptionNotFoundException;

import java.io.File;

/**
 * This command-line object is used to compile scripts.
 * 
 */
public class ScriptCompile extends ScriptBase implements ICmdLineObject {
	private final static char QUOTE = '"';
	private FtDebug debug = new FtDebug("rational_ft");
	private String language = "";
	private boolean bCompileAll = false;

	// ----------------------------------------------------------------------
	public ScriptCompile(String script) {
		this.setScript(script);
	}
	
	/**
	 * Exactly one of two modes is set up. A non-empty script compiles that one script, and its
	 * language is read from its definition in run(), so the language argument is ignored. An empty
	 * or null script compiles every script of the given language.
	 */
	public ScriptCompile(String script, String language)
	{
	    // Must be *either* a single script name to compile
	    // *or* the language of all scripts in the current project to compile
	    if (((script == null) || (script.equals(""))) &&
	        ((language == null) || (language.equals(""))))
	    {
	        String msg = Message.fmt("scriptcompile.invalid_args");
	        throw new ScriptCompileException(msg);
	    }
	    // Compile-all keeps script as "" rather than null so later string building and toString
	    // never see null.
	    if ((script == null) || (script.equals("")))
	    {
	        script = "";
	        bCompileAll = true;
	        this.language = language;
	    }
		this.setScript(script);
	}

	// ----------------------------------------------------------------------
	/**
	 *  This method compiles the script represented by this object.
	 */
	public void run() throws ScriptCompileException {
		try {
            // If a single script was identified to compile, get
            // the script file and find out what language it is.  
            if ( !bCompileAll )
            {
        		// Only a single script has a definition file. Its language replaces the empty one,
        		// and a null load leaves "" so the Java compiler is chosen.
        		File sDefFile = com.bravoria.test.ft.script.impl.ScriptDefinition.getFile(rational_ft_impl.getDatastore(), script);
        		if (!sDefFile.exists()) {
        			String msg = Message.fmt("scriptcompile.file_not_found", sDefFile.getPath(), script);
        			throw new ScriptCompileException(msg);
        		}
        		com.bravoria.test.ft.script.impl.ScriptDefinition sDef = com.bravoria.test.ft.script.impl.ScriptDefinition.load(sDefFile);
        		if (sDef != null)
        			language = sDef.getLanguage();
            }
		    
			compileScript();
		}catch (ScriptCompileException  e) {
			// Rethrown as is so that a specific message, such as file-not-found or a non-zero
			// exit, is not rewrapped as a generic exec failure.
			throw e;
		}
		catch (Exception ex) {
			// Any other exception becomes an exec failure that carries the exception.
			String msg = Message.fmt("scriptcompile.javac_exec_failure", ex);
			throw new ScriptCompileException(msg);
		}
	}

	// ----------------------------------------------------------------------
	/**
	 * This method actually produces the command-line to compile the script, and then
	 * calls the compiler to get the work done.
	 */
	private void compileScript() {
		// create and execute the command to compile the specified script
		String cmdLine =
			this.getCompiler() + " " + this.getOptions() + " " + this.getScriptFileNames();
		// The command is "<compiler> <options> <files>". Javac options start with a space of their
		// own, so the line can hold doubled spaces.
		if (FtDebug.DEBUG) debug.verbose("compile script command line = "+cmdLine);
		executeCompileCommand(cmdLine);
	}

	// ----------------------------------------------------------------------
	/**
	 * This method executes the system call to the compiler, and waits for it to complete. If it 
	 * completes with a non-zero status, it throws an exception.
	 * 
	 * @param cmdLine The entire command-line to pass to the compiler.
	 */
	private void executeCompileCommand(String cmdLine)	throws ScriptCompileException {
		// Runs with the datastore as the third argument and blocks in wait() below until the
		// compiler ends.
		OSProcessInformation procInfo = OperatingSystem.exec(cmdLine, rational_ft_impl.getDatastore(), true);
		// A non-empty error message means the process did not start. That is reported below
		// without waiting.
		if (procInfo == null || procInfo.errorMessage == null || procInfo.errorMessage.length() <= 0) {
			boolean success = OperatingSystem.wait(procInfo);
			// A non-zero exit is reported only when wait() returns true. When wait() returns
			// false, the method returns without an exception.
			if (success && procInfo.exitCode != 0) {
				String msg = Message.fmt("scriptcompile.javac_exit_code", cmdLine, new Integer(procInfo.exitCode));
				throw new ScriptCompileException(msg);
			}
		}
		else {
			String msg = Message.fmt("scriptcompile.javac_exec_failure", cmdLine, procInfo.errorMessage);
			throw new ScriptCompileException(msg);
		}
	}

	// ----------------------------------------------------------------------
	/**
	 * This method returns the command to invoke the compiler.
	 * 
	 * @return The path to the compiler
	 */
	private String getCompiler() {
	    String compiler;
	    // "vb" and "cs" share one command line. Any other value, including "" and "java", uses
	    // javac.
	    if (language.equals("vb"))
	        compiler = getVBCompiler();
	    else if (language.equals("cs"))
	        compiler = getCSCompiler();
	    else
	        compiler = getJavaCompiler();
	    
	    return compiler;
	}
    private String getVBCompiler()
    {
        String RtFtInstallDir = FtInstallOptions.getInstallDir();
        return RationalFtMain.getVbNetCommandLine(RtFtInstallDir);
    }
    private String getCSCompiler()
    {
        return getVBCompiler();  // Should be same compiler
    }
    /**
     * The search order is the rational.test.ft.javac install option, then
     * <IBM_RATIONAL_RFT_ECLIPSE_DIR>/jdk/bin, then JAVA_HOME/bin, then JAVA2_HOME/bin. The last
     * resort is a bare "javac", left to the process search path.
     */
    private String getJavaCompiler()
    {
        String javacFileName = "javac.exe"; //$NON-NLS-1$
        File javacFile = null;
        String javacPath = null;
        
        javacPath = FtInstallOptions.getOption("rational.test.ft.javac"); //$NON-NLS-1$
        if (javacPath != null) {
            javacFile = new File(javacPath);
            if (javacFile != null && javacFile.exists())
                return javacPath;
        }      
        // Systems with "/" as separator have no ".exe" suffix, so the file name is switched before
        // the environment-based paths are built.
        if ((java.io.File.separator).equals("/")) //$NON-NLS-1$
            javacFileName = "javac"; //$NON-NLS-1$
        
        // Look for a JDK under the Eclipse install location
        String rftInstallDirectory = JavaSystemUtilities.getenv("IBM_RATIONAL_RFT_ECLIPSE_DIR"); //$NON-NLS-1$
        javacPath = rftInstallDirectory + java.io.File.separator + "jdk" + java.io.File.separator + "bin" + java.io.File.separator + javacFileName; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        if (javacPath != null) {
            javacFile = new File(javacPath);
            if (javacFile != null && javacFile.exists())
                return javacPath;
        } 
        // Paths found through the environment are returned absolute. The option path above is
        // returned as written.
        javacPath = JavaSystemUtilities.getenv("JAVA_HOME") + java.io.File.separator + "bin" + java.io.File.separator + javacFileName; //$NON-NLS-1$ //$NON-NLS-2$
        javacFile = new File(javacPath);
        if (javacFile.exists())
            return javacFile.getAbsolutePath();
        else {
            javacPath = JavaSystemUtilities.getenv("JAVA2_HOME") + java.io.File.separator + "bin" + java.io.File.separator + javacFileName; //$NON-NLS-1$ //$NON-NLS-2$
            javacFile = new File(javacPath);
            if (javacFile.exists())
                return javacFile.getAbsolutePath();
            else
                return "javac"; //$NON-NLS-1$
        }
    }


	// ----------------------------------------------------------------------
	/**
	 *  This method returns the options for the compiler.
	 * 
	 * @return A string containing the options to the compiler.
	 */
	private String getOptions() {
	    String options;
        if (language.equals("vb"))
            options = getVBCOptions();
        else if (language.equals("cs"))
            options = getCSCOptions();
        else
            options = getJavacOptions();
        
        return options;
	}
	
	private String getVBCOptions()
	{
        // The datastore path is quoted so that a path with spaces stays one argument.
        String datastore = "-datastore " + '\"' + new File(rational_ft_impl.getDatastore()).getAbsolutePath() + '\"';
        String options = "";
        // Compile-all gives, for example, -datastore "C:\p" -language vb -compileall. A single
        // script gives -datastore "C:\p" -compile, and the script name is appended later by
        // getScriptFileNames.
        if (bCompileAll)
        {
            options = datastore 
                    + " -" +"language"+" "+language
                    + " -"+"compileall";
        }
        else
        {
            options = datastore + " -"+"compile";
        }
        return options;
	}
	private String getCSCOptions()
	{
	    return getVBCOptions();
	}
    private String getJavacOptions()
    {
        // User options get a leading space so that a directive at the very start still matches the
        // " -cp " style patterns in findStartOfClassPathDir.
        String options = FtInstallOptions.getOption("rational.test.ft.javac.options"); //$NON-NLS-1$
        if (options == null)
            options = ""; //$NON-NLS-1$
        else
            options = " " + options; //$NON-NLS-1$
        
        // If there's a class path directive in the JavaC options, use it instead
        int classPathDirStart = findStartOfClassPathDir(options);
        
        // An existing classpath directive is extended with the compile classpath rather than given
        // a second -classpath.
        if (classPathDirStart > -1) {
            Character ch = new Character(options.charAt(options.length()-1));
            // This advances past spaces to the first character of the directive's value.
            for (; classPathDirStart < options.length(); ++classPathDirStart) {
                ch = new Character(options.charAt(classPathDirStart));
                if (!Character.isSpaceChar(ch.charValue()))
                    break;
            }
            // Insert if needed our added classpath to the end of the parameter
            StringBuffer temp=null;
            int classPathDirEnd;
            // An unquoted value ends before the next " -", with trailing spaces trimmed, and is
            // wrapped in quotes. For example, " -cp lib/a.jar -g" becomes " -cp "lib/a.jar;<cp>"
            // -g" on Windows.
            if (!ch.equals(new Character(QUOTE))) {
                temp = new StringBuffer(options.substring(0,classPathDirStart));
                temp.append(QUOTE);
                classPathDirEnd = options.indexOf(" -",classPathDirStart);
                if (classPathDirEnd == -1)
                    classPathDirEnd = options.length();
                for (; classPathDirEnd>classPathDirStart && Character.isSpaceChar(options.charAt(classPathDirEnd-1)); --classPathDirEnd)
                    ;
                temp.append(options.substring(classPathDirStart,classPathDirEnd));
            } else {
                // A quoted value is copied without its closing quote, and the end index moves past
                // that quote. The entries added below therefore land inside the quotes, which
                // QUOTE then closes.
                classPathDirEnd = options.indexOf('\"',classPathDirStart+1);
                temp = new StringBuffer(options.substring(0,classPathDirEnd++));
            }
            
            // If the class path entry had a valid classpath directive, we now have SB with all
            // user options up to the end of the classpath list.
            // Add our needed classpath entries.
            // If by chance, we have more options beyond classpath directive, replace and append them.
            temp.append(java.io.File.pathSeparator + PluginClasspathManager.getCompileClasspath(rational_ft_impl.getDatastore()) + QUOTE);
            // Options after the directive's value are copied back after the closing quote.
            if (classPathDirEnd < options.length()-1)
                temp.append(options.substring(classPathDirEnd)); 

            options = temp.toString();
        } else {
            // With no directive, the compile classpath is added quoted as a new -classpath option.
            options += " -classpath " + QUOTE + PluginClasspathManager.getCompileClasspath(rational_ft_impl.getDatastore()) + QUOTE; //$NON-NLS-1$ 
        }
        
        String userEncoding = "";
        // A missing option leaves "", and then no -encoding is added.
        try {
            userEncoding = OptionManager.getString("rt.script_encoding");
        } catch (OptionNotFoundException e) {}
        if (userEncoding!=null && !userEncoding.equals("")) {
            String encodingOption = " -encoding "; //$NON-NLS-1$
            // An " -encoding " already in the user options wins over the script encoding option.
            if (options.indexOf(encodingOption)==-1)
                options += encodingOption + userEncoding + " "; //$NON-NLS-1$
        }
        return options;
    }

	// ----------------------------------------------------------------------
    /*
     * Find the starting character position of a classpath directive in a string.
     * 
     * @param options String to search for a classpath directive.
     * @return The character position where the actual classpath value starts.
     */
    private int findStartOfClassPathDir(String options)
    {
        // The forms are checked in this order, not by position. The returned index is the space
        // after the directive name for the first three forms, and the caller then skips spaces.
        int index = options.indexOf(" -cp ");
        if ( index > -1 )
            return (index+4);

        index = options.indexOf (" -classpath ");
        if ( index > -1 )
            return (index+11);

        index = options.indexOf (" /cp ");
        if ( index > -1 )
            return (index+4);

        index = options.indexOf (" /cp:");
        if ( index > -1 )
            return (index+5);

        return -1;
    }
	// ----------------------------------------------------------------------
	private String getScriptFileNames() {
	    // VB and C# get the bare script name. Java gets file paths built with the language as the
	    // extension.
	    if (language.equals("vb") || language.equals("cs"))
	        return this.script;
	    else
	        return getScriptFileNames(language);
	}
	private String getScriptFileNames(String extension) {
		// The script file and its helper file are compiled together in one call, separated by a
		// space.
		return com.bravoria.test.ft.script.impl.ScriptDefinition.getScriptFile(null, script, extension) + " " +
			com.bravoria.test.ft.script.impl.ScriptDefinition.getScriptHelperFile(null, script, extension);
	}

	// ----------------------------------------------------------------------
	/**
	 * @return A representation of the object.
	 */
	public java.lang.String toString() {
		return "ScriptCompile - script[" + script + "]";
	}

}
