package com.bravoria.test.ft.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Formats the product's messages: the text of a key from the locale-message provider
 * (ClientLocaleMessage, bundle FtMessages) with its arguments put in for {0}, {1} ...
 * <p>
 * Loading the provider can itself log through Message (PluginUtilities -> CorePluginLog), so
 * a lookup made while one is in progress on the same thread, or one the provider cannot serve,
 * reads the bundle FtMessages directly.
 */
public class Message
{
	private static final String PROVIDER = "com.bravoria.test.ft.client.util.ClientLocaleMessage";
	private static final String BUNDLE = "FtMessages";

	private static ILocaleMessage provider = null;
	private static boolean providerFailed = false;
	private static ResourceBundle bundle = null;
	private static final ThreadLocal inLookup = new ThreadLocal();

	public static String fmt(String key)
	{
		return lookup(key, null);
	}

	public static String fmt(String key, Object arg0)
	{
		return lookup(key, new Object[] {arg0});
	}

	public static String fmt(String key, Object arg0, Object arg1)
	{
		return lookup(key, new Object[] {arg0, arg1});
	}

	public static String fmt(String key, Object arg0, Object arg1, Object arg2)
	{
		return lookup(key, new Object[] {arg0, arg1, arg2});
	}

	public static String fmt(String key, Object arg0, Object arg1, Object arg2, Object arg3)
	{
		return lookup(key, new Object[] {arg0, arg1, arg2, arg3});
	}

	public static String fmt(String key, Object[] args)
	{
		return lookup(key, args == null ? new Object[0] : args);
	}

	/**
	 * Formats a pattern given as text, not as a key (internal errors that are not translated).
	 */
	public static String fmtInternalError(String pattern, Object arg0, Object arg1, Object arg2)
	{
		return MessageFormat.format(pattern, new Object[] {arg0, arg1, arg2});
	}

	private static String lookup(String key, Object[] args)
	{
		if (inLookup.get() == null)
		{
			inLookup.set(Boolean.TRUE);
			try
			{
				ILocaleMessage p = getProvider();
				if (p != null)
				{
					String text = args == null ? p.getLocalizedString(key) : p.getLocalizedString(key, args);
					if (text != null && !text.startsWith("*** Invalid resource["))
						return text;
				}
			}
			catch (RuntimeException e)
			{
				// the provider cannot serve: read the bundle below
			}
			finally
			{
				inLookup.set(null);
			}
		}
		return fromBundle(key, args);
	}

	private static synchronized ILocaleMessage getProvider()
	{
		if (provider == null && !providerFailed)
		{
			try
			{
				provider = (ILocaleMessage)Class.forName(PROVIDER).getDeclaredConstructor().newInstance();
			}
			catch (Throwable t)
			{
				providerFailed = true;
			}
		}
		return provider;
	}

	private static String fromBundle(String key, Object[] args)
	{
		try
		{
			if (bundle == null)
				bundle = ResourceBundle.getBundle(BUNDLE);
			String text = bundle.getString(key);
			return args == null ? text : MessageFormat.format(text, args);
		}
		catch (MissingResourceException e)
		{
			return "*** Invalid resource[" + key + "] ***";
		}
	}
}
