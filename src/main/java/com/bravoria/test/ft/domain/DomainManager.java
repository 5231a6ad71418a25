package com.bravoria.test.ft.domain;

/**
 * Knows the names of the test domains.
 */
public class DomainManager {
	/** Name of the domain that holds the HTML test objects. */
	private static final String HTML_DOMAIN = "Html";

	/**
	 * @return the name of the HTML domain
	 */
	public static String getHtmlDomainName() {
		return HTML_DOMAIN;
	}
}
