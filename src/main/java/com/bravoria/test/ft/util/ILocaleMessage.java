package com.bravoria.test.ft.util;

/**
 * A source of localized message text by key.
 */
public interface ILocaleMessage
{
	public String getLocalizedString(String key);

	/** The text of <code>key</code> formatted with <code>args</code> ({0}, {1} ...). */
	public String getLocalizedString(String key, Object[] args);

	public String getExtLocalizedString(String key);

	public String getExtLocalizedString(String key, Object[] args);

	public String getMessageID(String key, String defaultID);
}
