package com.bravoria.test.ft.application;

import com.bravoria.test.ft.util.FtDebug;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.IRegistryProvider;

/**
 * The product's plug-in properties: the extension points and extensions of its plugin.xml
 * (default playback, script record, pseudo recorder, and the other providers). Outside an
 * Eclipse workbench nothing installs an extension registry, so the first update creates one,
 * contributes the plugin.xml found on the class path and starts the core plug-in.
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
		newRegistry.addContribution(new ByteArrayInputStream(productPluginXml()),
				ContributorFactorySimple.createContributor(NAMESPACE), false, NAMESPACE, null, token);
		RegistryFactory.setDefaultRegistryProvider(new IRegistryProvider() {
			public IExtensionRegistry getRegistry() {
				return newRegistry;
			}
		});
		registry = newRegistry;
		// the core plug-in starts with the product's plug-ins
		new CoreActivator();
		if (FtDebug.DEBUG) {
			debug.verbose("IvoryPluginProperties: extension registry started");
		}
	}

	/**
	 * The product's plugin.xml: of the plugin.xml files on the class path (the Eclipse libraries
	 * carry their own), the one that declares the script playback extension point.
	 */
	private static byte[] productPluginXml() throws IOException {
		Enumeration urls = IvoryPluginProperties.class.getClassLoader().getResources("plugin.xml");
		while (urls.hasMoreElements()) {
			InputStream in = ((URL) urls.nextElement()).openStream();
			try {
				byte[] xml = in.readAllBytes();
				if (new String(xml, "UTF-8").contains("<extension-point id=\"ScriptPlayback\"")) {
					return xml;
				}
			} finally {
				in.close();
			}
		}
		throw new FileNotFoundException("plugin.xml");
	}
}
