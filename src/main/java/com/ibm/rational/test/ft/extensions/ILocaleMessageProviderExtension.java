package com.ibm.rational.test.ft.extensions;

import java.util.ResourceBundle;

/**
 * An extension that brings more localized messages (extension point
 * com.ibm.rational.test.ft.clientbase.LocaleMessageProvider, attribute
 * LocaleMessageProviderClass).
 */
public interface ILocaleMessageProviderExtension
{
	public ResourceBundle getResourceBundle();
}
