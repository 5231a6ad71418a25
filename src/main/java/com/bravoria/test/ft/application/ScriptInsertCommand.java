package com.bravoria.test.ft.application;

import com.ibm.rational.test.ft.extensions.IPseudoRecorder;
import com.ibm.rational.test.ft.extensions.ScriptRecordExtensionUtil;
import com.ibm.rational.test.ft.tools.interfaces.FtTools;
import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.util.FtDebug;

/**
 * Inserts a command into a script file.
 *
 */
public class ScriptInsertCommand extends ScriptRecordBase implements ICmdLineObject {
	private FtDebug debug = new FtDebug("services");
	private String datastore = null;
	private int insertBeforeLine = 0;
	private boolean isNotModel = true;
	
	/**
	 * Instantiates the ScriptInsertCommand class. 
	 * 
	 * @param script Name of script
	 * @param insertBeforeLine location of line to the insertion
	 * @param isNotModel passed on to the pseudo recorder
	 */
	public ScriptInsertCommand(String script, int insertBeforeLine, boolean isNotModel) {
		this.setScript(script);
		this.insertBeforeLine = insertBeforeLine;
		this.isNotModel = isNotModel;
	}
	
	/**
	 * Insert a Script command.
	 * 
	 * @throws RationalTestException if an exception occurs
	 */
	public void run() throws RationalTestException {
		if (FtDebug.DEBUG) debug.verbose("CreateDP: run");
		datastore = rational_ft_impl.getDatastore();
		// Unlike ScriptInsertVP, no datastore is passed here. The command is inserted before line
		// insertBeforeLine.
		IPseudoRecorder recorder = ScriptRecordExtensionUtil.getPseudoScriptRecord(
		    this.getScript(), null, this.insertBeforeLine, this.isNotModel, null );
		// The recorder is started before the wizard opens and stopped after it returns. This path
		// has no cancel.
		recorder.start();

		// The wizard is given the recorder's toolbar.
		FtTools.INSTANCE.getScriptInsert().open( recorder.getRecordToolbar() );
		if (FtDebug.DEBUG) debug.debug( "Script Command Wizard completed" );

		recorder.stop();
	}

	/**
	 * @return a representation of the object.
	 */
	public java.lang.String toString() {
		return "DatapoolDriver - script[" + this.script + "]";
    }
}
