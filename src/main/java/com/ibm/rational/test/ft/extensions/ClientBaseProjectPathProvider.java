/*
 * Supplies the classpath location of the plug-in that holds CoreActivator. ProjectClassPathManager
 * calls getPath first and calls getRuntimeWorkbenchPlugin only when getPath returns null.
 */
package com.ibm.rational.test.ft.extensions;

import com.bravoria.test.ft.application.CoreActivator;
import com.bravoria.test.ft.util.PluginUtilities;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;

public class ClientBaseProjectPathProvider implements
		IProjectClasspathProvider {

	public String getPath() {
		Plugin corePl = CoreActivator.getPlugin();
		// With no core plug-in there is no bundle to locate, so the fallback path is used.
		if (corePl != null){
			Bundle bundle = corePl.getBundle();
			
			return PluginUtilities.getPluginLocation(bundle, true);
			
		}else {
			return null;
		}
		
	}

	public String getRuntimeWorkbenchPlugin() {
		
		Plugin corePl = CoreActivator.getPlugin();
		if (corePl == null) {
			return null;
		}
		return PluginUtilities.internalgetPluginOutputLocation(corePl.getBundle());
	}

}
