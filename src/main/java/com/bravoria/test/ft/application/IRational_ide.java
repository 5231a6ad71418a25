package com.bravoria.test.ft.application;

import com.bravoria.test.ft.value.FontInfo;

/**
 * What rational_ft asks of the IDE that fronts it: the IDE commands of the command line
 * (-activate, -createscript, -openscript, -openhelp, -recordscript, the datastore of -startide),
 * the end of an operation the IDE started, folder refreshes after source-control changes, and
 * the IDE's fonts.
 */
public interface IRational_ide
{
	/** Brings the IDE window to the front. */
	public void activate();

	/** Runs the IDE's create-script wizard. */
	public void createScript();

	/**
	 * Opens a script in the IDE's editor at a line (1 is the first line).
	 */
	public void openScript(String script, int line);

	/** Shows a help topic. */
	public void openHelp(String topic);

	/** Records a new script, of that name when one is given (null: the IDE asks). */
	public void recordScript(String script);

	/** Opens the datastore in the IDE, making it a project there when it is not one yet. */
	public void checkDatastore(String datastore);

	/** Tells the IDE that the operation it asked rational_ft for is over. */
	public void setOperationCompleted();

	/** Tells the IDE that the files of a folder changed. */
	public void refreshFolder(String folder);

	public FontInfo getTextFont();

	public FontInfo getDialogFont();

	public FontInfo getBannerFont();

	public FontInfo getOMEFont();

	public FontInfo getVPCFont();

	public FontInfo getVPEFont();
}
