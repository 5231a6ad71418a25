package com.ibm.rational.test.ft.tools.interfaces;

/**
 * Object map operations offered to the tool windows.
 */
public interface IClientMap
{
	/**
	 * Combines the source maps (or the maps of the source script definitions) into the target
	 * map of the datastore; with <code>updateScriptDefs</code> the script definitions then name
	 * the target map and its ids.
	 */
	public void staticCombineMaps(String datastore, String targetMapName, String[] source, boolean updateScriptDefs);
}
