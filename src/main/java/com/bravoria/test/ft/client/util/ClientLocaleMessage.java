package com.bravoria.test.ft.client.util;

import com.ibm.rational.test.ft.clientbase.PluginClasspathManager;
import com.ibm.rational.test.ft.extensions.ILocaleMessageProviderExtension;
import com.bravoria.test.ft.services.FtInstallOptions;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.ILocaleMessage;
import com.bravoria.test.ft.util.Message;
import com.bravoria.test.ft.util.MessageClassLoader;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Resolves localized strings from the main message bundle first, then from provider extensions.
 * All state is static, so every instance shares the same loaded bundles.
 */
public class ClientLocaleMessage implements ILocaleMessage {
	
	// resource bundle
	protected static ResourceBundle messages = null;
	protected static ResourceBundle netMessages = null;
	protected static ArrayList<ResourceBundle> extResourceBundle;
	/**
	 * Set after the first extension scan, even one that failed, so the extension registry is
	 * scanned at most once per class load.
	 */
	protected static boolean extRBInitialized = false;
	// the message ID
	private static Properties messagesID = null;
	// get the debug object
	protected static FtDebug debug = new FtDebug("message");
	
	// class loader used to find the message resource bundle; set up in
	// constructResourceBundle() from the plugin classpath manager.
	private static ClassLoader messageClassLoader = null;
	
	private static String key = "rft.internal.error";
	private static String tagMessageBase = "FtIdMessages.properties";

	private static boolean initialized = false;
	
	/**
	 * Loads the main bundle on first use. When the ID table has an entry for the key, the result
	 * is prefixed, e.g. ID "X1" and text "Not found" give "X1: Not found". A key missing from the
	 * main bundle is looked up in the extension bundles instead.
	 */
	public String getLocalizedString (String key)
	{
		// check to make sure resources have been initialized
		if (messages == null){
			constructResourceBundle();
		}
		// get the message ID, if any
		String tagID = messagesID.getProperty(key);

		try{
			// get the string from the bundle
			if (tagID != null)
				return tagID + ": " + messages.getString(key);
			else
				return (messages.getString(key));
		} catch (MissingResourceException e) {
			// check in extension
			return getExtLocalizedString(key);			
		}
	}
	
	// Hierarchy for Messages 
	// 1st - localeMessageProviderExtension for com.ibm.rational.test.ft.clientbase.net Id 
	//                    (plugin.xml in com.ibm.rational.test.ft.clientbase.net)
	// 2nd - localeMessageProviderExtension for other Id values.
	public String getExtLocalizedString (String key) {
		// Returns at once after the first call, so repeated misses do not rescan the registry.
		constructExtResourceBundle();
		
		try {
			// A net bundle that lacks the key falls through to the other providers, which are
			// tried in registration order; the first bundle holding the key wins.
			if( netMessages != null ) {
				return (netMessages.getString(key));				
			}
		} catch (MissingResourceException e) {
			// No value for message key in net bundle
		}
		
		if( extResourceBundle != null ) {
			int rbCount = extResourceBundle.size();
			for( int i = 0 ; i < rbCount; ++i ) {
				try {
					ResourceBundle rb = extResourceBundle.get(i);
					// A provider may hand back a null bundle; it is skipped.
					if( rb == null )
						continue;
					return (rb.getString(key));									
				}catch (MissingResourceException e) {
					//keep looking if previous bundle didn't have the key in it
				}
			}
		}
		// Returned instead of throwing, so callers always get a non-null string even for unknown
		// keys.
		return "*** Invalid resource[" + key + "] ***";			
	}

	// return the message id associated with a key
	public String getMessageID (String msgKey, String defaultID)
	{
		// Falls back to defaultID both when the ID table was never loaded and when it has no entry
		// for the key.
		String msgID = null;

		if (messagesID != null)
			msgID = messagesID.getProperty (msgKey);

		if (msgID == null)
			msgID = defaultID;

		return (msgID);
	}

	
	/**
	 * A provider whose Id equals the net Id, ignoring case, becomes netMessages; if several match,
	 * the last one wins. All others are appended in registry order. A provider that fails is traced
	 * and skipped, and the scan goes on with the next one.
	 */
	private static void constructExtResourceBundle () {
		if( extRBInitialized )
			return;
		try {
		IExtensionPoint extp = null;
		extp = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.rational.test.ft.clientbase.LocaleMessageProvider");

		IExtension[] ext;
		if( extp != null ) {
			if ((ext = extp.getExtensions()) != null) {
				for (int i=0; i<ext.length; i++) {
					IConfigurationElement[] ice = ext[i].getConfigurationElements();
					if( ice != null ) {
						for( int j = 0 ; j < ice.length ; ++j ) {
							String lId = ice[j].getAttribute("Id");
							IExtension localeExt = ice[j].getDeclaringExtension();
							try {
							if (  localeExt != null && localeExt.isValid())  {
								// Instantiates the class named by the LocaleMessageProviderClass
								// attribute; only ILocaleMessageProviderExtension instances are
								// used.
								Object localeMsgObject = ice[j].createExecutableExtension("LocaleMessageProviderClass");
								if (localeMsgObject != null && localeMsgObject instanceof ILocaleMessageProviderExtension) {
									ILocaleMessageProviderExtension msgProvider = (ILocaleMessageProviderExtension)localeMsgObject;		                        	
									if( lId != null && lId.equalsIgnoreCase("com.ibm.rational.test.ft.clientbase.net"))
										netMessages	= msgProvider.getResourceBundle();
									else {
										if( extResourceBundle == null ) 
											extResourceBundle = new ArrayList<ResourceBundle>();
										extResourceBundle.add(msgProvider.getResourceBundle());
									}
								}
							}
							} catch (Exception e) {
								debug.stackTrace("Locale message provider not loaded: " + lId, e, FtDebug.ERROR); //$NON-NLS-1$
							}
						}
					}	
				}
			}
		}
		} catch (Exception e) {
			;
		} finally {
			extRBInitialized = true;
		}
	}
	
	
	/**
	 * Replaces the ID table with a fresh one on every call. The bundle base name comes from an
	 * install option and defaults to FtMessages. Any loading failure becomes a RuntimeException;
	 * messages then stays null on the first load, so the next lookup tries again.
	 */
	protected static void constructResourceBundle() {
		// construct the id store
		messagesID = new Properties();
		// set the message base
		String messageBase = FtInstallOptions.getOption("rational.test.ft.messagesbase");
		if (messageBase == null)
			messageBase = "FtMessages";  // default

		// Load the messages. Fall back on the default
		// message resource if the current locale is not supported.
		InputStream messageIDInputStream = null;
		try{
			// This MessageClassLoader attempts to use this plugin's classpath manager
			// to provide a path-aware message fetch
			try {
			// The loader is built once and reused. The NL location is preferred so translated
			// bundles are found; the client base location is used otherwise. If building fails,
			// the loader stays null and the class's own loader is used.
			if (messageClassLoader == null) {

				String classPath = PluginClasspathManager.getClientBaseNlLocation();
				if (classPath == null) {
					classPath = PluginClasspathManager.getClientBaseLocation();
				}
				
				messageClassLoader = new MessageClassLoader(classPath.toString());
				
				if (FtDebug.DEBUG) debug.debug("Message class loader path: " + classPath.toString());
			}
			} catch (Throwable e) {
				// the class loader stays null
				debug.debug("Got an Exception " + e.toString());
			}
			
			
			if (messageClassLoader != null) {
				messages = ResourceBundle.getBundle (messageBase, Locale.getDefault(), messageClassLoader);
				// The ID table is read through the same loader as the bundle, so both come from
				// the same location.
				messageIDInputStream = messageClassLoader.getResourceAsStream(tagMessageBase);
			} else {
			messages = ResourceBundle.getBundle (messageBase, Locale.getDefault ());
			// now get the ID messages
			messageIDInputStream = Message.class.getClassLoader().getResourceAsStream (tagMessageBase);
			}
			// if the file was found, then load it
			if (messageIDInputStream != null){
				// A missing ID file is not an error; strings are simply returned without an ID
				// prefix.
				messagesID.load (messageIDInputStream);
			}
		}catch (Exception exc){
			if (FtDebug.DEBUG) {
				debug.error("Error loading message resource["+exc+"]");
				debug.stackTrace("Message Resource Loading Failure", exc, FtDebug.ERROR);
			}
			throw new RuntimeException("Message resources unavailable");
		} finally {
			initialized = true;
			if (messageIDInputStream != null) {
				try { messageIDInputStream.close(); } catch (IOException e) { }
			}
		}
	}	
	/**
	 * Formats with MessageFormat, e.g. "Open {0}" with {"a.txt"} gives "Open a.txt". The ID prefix
	 * is added after formatting. With null args the raw pattern is returned, braces and quotes
	 * included.
	 */
	public String getLocalizedString (String key, Object[] args)
	{
		// check to make sure resources have been initialized
		if (messages == null)
			constructResourceBundle();

		try{
			// get the string from the bundle
			String result = messages.getString (key);

			if (args != null)
				result = MessageFormat.format (result, args);

			// get the message ID, if any
			String tagID = messagesID.getProperty (key);
			// print the tag ID if present
			if (tagID == null){
				return (result);
			}
			else
				return (tagID + ": " + result);
		}catch (MissingResourceException e){
			// check in external providers
			return getExtLocalizedString(key, args);
		}
    }
 
	public String getExtLocalizedString (String key, Object[] args) {
		String result = null;
		
		constructExtResourceBundle ();

		try {
			if( netMessages != null ) {
				// Extension strings are formatted the same way but never get an ID prefix.
				result = netMessages.getString(key);
				if (args != null)
					result = MessageFormat.format (result, args);
				return(result);				
			}
		} catch (MissingResourceException e) {
			// No value for message key in net bundle
		}
		
		if( extResourceBundle != null ) {
			int rbCount = extResourceBundle.size();
			for( int i = 0 ; i < rbCount; ++i ) {
				try {
					ResourceBundle rb = extResourceBundle.get(i);
					if( rb == null )
						continue;
					result = rb.getString(key);
					if (args != null)
						result = MessageFormat.format (result, args);
					return(result);									
				}catch (MissingResourceException e) {
					//keep looking
				}
			}
		}
		return "*** Invalid resource[" + key + "] ***";
	}
}
