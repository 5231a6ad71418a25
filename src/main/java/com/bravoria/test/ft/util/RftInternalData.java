package com.bravoria.test.ft.util;

/**
 * Data the session keeps for the product's own use while it runs; one instance per session
 * process, handed out by rational_ft_impl.getInternalData().
 */
public class RftInternalData {
	public RftInternalData() {
	}
}
