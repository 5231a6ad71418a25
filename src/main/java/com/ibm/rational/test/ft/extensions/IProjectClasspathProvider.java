package com.ibm.rational.test.ft.extensions;

/**
 * Implemented by classes named in the ClasspathPathResolver attribute. getRuntimeWorkbenchPlugin
 * is called only when getPath returns null.
 */
public interface IProjectClasspathProvider {
	
	/**
	 * Returns a String location for the ClassPath provider.<br>
	 * 
	 * This path can be a path to a Jar , directory or other 
	 * set of resources that should be included in the classpath 
	 * @return a location in the OS file System
	 */
	public String getPath();
	
	/**
	 * Called to retrieve the output location of the plug-in when
	 * getPath() returns null, as in a runtime workbench.
	 * 
	 * @return A string location or null if the class was not loaded by a plugin 
	 */
	public String getRuntimeWorkbenchPlugin();

}
