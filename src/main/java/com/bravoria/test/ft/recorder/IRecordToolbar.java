package com.bravoria.test.ft.recorder;

/**
 * What a recording hands to the wizards opened during it: where it records, and a way to add
 * script lines. The recorder writes the lines into the script when it stops.
 */
public interface IRecordToolbar {
	/**
	 * @return the script being recorded into
	 */
	public String getScriptName();

	/**
	 * @return the datastore of the script
	 */
	public String getDatastore();

	/**
	 * @return the datapool to use, or null for the script's own
	 */
	public String getDatapoolName();

	/**
	 * Adds script lines (separated by new lines) after those added so far.
	 */
	public void insertCode(String code);

	/**
	 * @return the lines added so far
	 */
	public String[] getCode();
}
