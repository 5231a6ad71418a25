package com.ibm.rational.test.ft.clientbase;

import com.ibm.rational.test.ft.extensions.IProjectClasspathProvider;

import java.util.ArrayList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Collects the providers contributed to the ProjectClasspathProvider extension point.
 * PluginClasspathManager adds their paths to the compile classpath.
 */
public class ProjectClassPathManager {

	/**
	 * Classpath provider class attribute and extension point ID
	 */
	private static final String ProjectClasspathProviderClass = "ClasspathPathResolver";
	private static final String ProjectCPProviderExtensionID = "com.ibm.rational.test.ft.clientbase.ProjectClasspathProvider";
	private static final String ClasspathName = "ClasspathName";
	private static final String ClasspathSrc = "ClasspathSrc";
	private static final String ClasspathSrcRoot = "ClasspathSrcRoot";

	/**
	 * Holds IProjectCPWrapper entries. Callers receive this list itself, not a copy.
	 */
	private static ArrayList projectClassPathProviders = new ArrayList(15);
	
	private static class internalProjectClasspathProvider implements IProjectCPWrapper {

		String ftPath;
		String typeName;
		String srcName;
		String srcRootName;
		boolean isDebugging;
		
		public internalProjectClasspathProvider(String ftPath, String typeName, 
				String srcName, String srcRootName, boolean isDebugging){
			this.ftPath = ftPath;
			this.typeName = typeName;
			this.srcName = srcName;
			this.srcRootName = srcRootName; 
			this.isDebugging = isDebugging;
		}
		/**
		 * @return the path
		 */
		public String getPath() {
			return ftPath;
		}


		/**
		 * @return the PathSrcName
		 */
		public String getPathSrcName() {
			return srcName;
		}
		/**
		 * @return the PathSrcRootName
		 */
		public String getPathSrcRootName() {
			return srcRootName;
		}

		/**
		 * @return the pathTypeName
		 */
		public String getPathTypeName() {
			return typeName;
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.rational.test.ft.clientbase.IProjectCPWrapper#isPluginLoadedAtRuntime()
		 */
		public boolean isPluginLoadedAtRuntime() {
			return isDebugging;
		}

	}
	private static boolean isInitialized = false;
	
	
	
	/**
	 * Synchronized so that only one thread scans the registry. Every call returns the same list
	 * instance.
	 */
	public static synchronized ArrayList getProjectClassPathProviders(){

		if (isInitialized) { 
			
			return projectClassPathProviders;
		}

		initializeProjectClassPathProviders();
		
		return projectClassPathProviders;
	}
	
	private static void initializeProjectClassPathProviders(){

		if (!isInitialized){
			
			// A provider that throws is skipped; the scan goes on with the next one.
			try {

				IExtensionPoint extp = null;
				
				//Try the client base classpath provider extension point
				extp = Platform.getExtensionRegistry().getExtensionPoint(ProjectCPProviderExtensionID);
							
				//no extension 
				if ( extp == null){
					// Returning here skips setting isInitialized, so the registry is queried again
					// on the next call.
					return;
				}
							
				// with one extension point ID, there can be several extensions
				IExtension[] ext = extp.getExtensions();
							
				if (ext == null)		{
					return;
				}

				for (int i=0; i<ext.length; i++) {

					IConfigurationElement[] ice = ext[i].getConfigurationElements();
									
					if (ice == null)
							continue;
									
						// with one extension, there can be several configurable element
						for (int j=0; j<ice.length; j++) {
											
							// Instantiates the class named by the ClasspathPathResolver attribute.
							// Objects that do not implement IProjectClasspathProvider are skipped.
							try {
							Object cpProvider = ice[j].createExecutableExtension(ProjectClasspathProviderClass);
										
							if (cpProvider != null) {
								
								if (cpProvider instanceof IProjectClasspathProvider) {
									//need to determine if on runtime or workbench
									boolean isDebug = false;
										String path = ((IProjectClasspathProvider) cpProvider).getPath();
									// A null path falls back to the runtime workbench output
									// location, and the entry is marked as loaded at runtime.
									if (path == null) {
										path = ((IProjectClasspathProvider) cpProvider).getRuntimeWorkbenchPlugin();
										isDebug = true;
									}

									String pathName = ice[j].getAttribute(ClasspathName);
									String srcName = ice[j].getAttribute(ClasspathSrc);
									String srcRootName = ice[j].getAttribute(ClasspathSrcRoot);
									projectClassPathProviders.add(new internalProjectClasspathProvider(
											path, pathName, srcName, srcRootName, isDebug));
									
									}
								}
							} catch (Throwable e) {
								// providers that fail to load are ignored
							}
						}
				}
			}catch (Throwable e) {

			}
		}

		// Reached after a full scan or after a caught Throwable, so neither case is scanned again.
		isInitialized = true;
		
	}
}
