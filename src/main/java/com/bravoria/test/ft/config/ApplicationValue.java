package com.bravoria.test.ft.config;

import com.bravoria.test.ft.sys.OperatingSystem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Values of the application configuration that may hold variables.
 */
public class ApplicationValue
{
	/** ${name} or %name% */
	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}|%([^%\\s]+)%");

	/**
	 * Expands the variables in a configured path: <code>${name}</code> is a system property or,
	 * failing that, an environment variable; <code>%name%</code> is an environment variable.
	 * A variable that has no value is left as written.
	 * @param path the configured path, may be null
	 * @return the expanded path (null for null)
	 */
	public static String translate(String path)
	{
		if (path == null)
			return null;
		Matcher m = VARIABLE.matcher(path);
		StringBuffer result = new StringBuffer();
		while (m.find())
		{
			String value = null;
			if (m.group(1) != null)
			{
				value = System.getProperty(m.group(1));
				if (value == null)
					value = OperatingSystem.getenv(m.group(1));
			}
			else
				value = OperatingSystem.getenv(m.group(2));
			m.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : m.group()));
		}
		m.appendTail(result);
		return result.toString();
	}
}
