package com.ibm.rational.test.ft.clientbase;

/**
 * This is a read-only view of one provider from the ProjectClasspathProvider extension point. It
 * pairs the resolved path with the name attributes of that provider's configuration element.
 */
public interface IProjectCPWrapper {
	
	/**
	 * Returns a String location for the ClassPath provider.<br>
	 * 
	 * This path can be a path to a Jar , directory or other 
	 * set of resources that should be included in the classpath 
	 * @return a location in the OS file System
	 */
	public String getPath();
	
	/**
	 * @return the ClasspathName
	 */
	public String getPathTypeName();
	
	/**
	 * @return the ClasspathSrcName
	 */
	public String getPathSrcName();
	
	/**
	 * @return the ClasspathSrcRootName
	 */
	public String getPathSrcRootName();
	
	/**
	 * This method indicates whether 
	 * the path was resolved from the
	 * plug-in of a runtime workbench.
	 * 
	 * @return true if the runtime workbench location was used
	 */
	public boolean isPluginLoadedAtRuntime();
}
