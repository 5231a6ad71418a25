package com.bravoria.test.ft.application;

import com.bravoria.test.ft.util.FtDebug;

import java.io.InputStream;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.IRegistryProvider;

/**
 * The product's plug-in properties: the extension points and extensions of its plugin.xml
 * (default playback, script record, pseudo recorder, and the other providers). Outside an
 * Eclipse workbench nothing installs an extension registry, so the first update creates one
 * and contributes the plugin.xml found on the class path.
 */
public class IvoryPluginProperties {
	/** The namespace the product's extension points are declared in. */
	public static final String NAMESPACE = "com.ibm.rational.test.ft.clientbase";

	private static FtDebug debug = new FtDebug("rational_ft");

	private static IExtensionRegistry registry = null;

	/**
	 * Makes the product's plug-in properties available through
	 * <code>Platform.getExtensionRegistry()</code>. Does nothing when a registry is already there.
	 */
	public static synchronized void updateProperties() throws Exception {
		if (registry != null || RegistryFactory.getRegistry() != null) {
			return;
		}
		Object token = new Object();
		final IExtensionRegistry newRegistry = RegistryFactory.createRegistry(null, token, null);
		InputStream in = IvoryPluginProperties.class.getResourceAsStream("/plugin.xml");
		try {
			newRegistry.addContribution(in, ContributorFactorySimple.createContributor(NAMESPACE), false,
					NAMESPACE, null, token);
		} finally {
			in.close();
		}
		RegistryFactory.setDefaultRegistryProvider(new IRegistryProvider() {
			public IExtensionRegistry getRegistry() {
				return newRegistry;
			}
		});
		registry = newRegistry;
		if (FtDebug.DEBUG) {
			debug.verbose("IvoryPluginProperties: extension registry started");
		}
	}
}
