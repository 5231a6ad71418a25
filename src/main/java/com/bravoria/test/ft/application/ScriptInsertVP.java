package com.bravoria.test.ft.application;

import com.ibm.rational.test.ft.extensions.IPseudoRecorder;
import com.ibm.rational.test.ft.extensions.ScriptRecordExtensionUtil;
import com.ibm.rational.test.ft.tools.interfaces.FtTools;
import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.recorder.TestObjectManager;
import com.bravoria.test.ft.util.FtDebug;

import javax.swing.JOptionPane;

/**
 * Inserts a verification point into a script file.
 *
 */
public class ScriptInsertVP extends ScriptRecordBase implements ICmdLineObject {
	private FtDebug debug = new FtDebug("services");
	private String datastore = null;
	private int insertBeforeLine = 0;
	private boolean isNotModel = true;
	
	/**
	 * Instantiates the ScriptInsertVP class. 
	 * 
	 * @param script Name of script
	 * @param insertBeforeLine location of line to the insertion
	 * @param isNotModel passed on to the pseudo recorder
	 */
	public ScriptInsertVP(String script, int insertBeforeLine, boolean isNotModel) {
		this.setScript(script);
		this.insertBeforeLine = insertBeforeLine;
		this.isNotModel = isNotModel;
	}
	
	/**
	 * Insert a verification point.
	 * 
	 * @throws RationalTestException if an exception occurs
	 */
	public void run() throws RationalTestException {
		if (FtDebug.DEBUG) debug.verbose("CreateDP: run");
		datastore = rational_ft_impl.getDatastore();
		// The pseudo recorder targets insertBeforeLine in this script within the current
		// datastore.
		IPseudoRecorder recorder = ScriptRecordExtensionUtil.getPseudoScriptRecord(
		    this.getScript(), this.datastore, this.insertBeforeLine, this.isNotModel, null );
		recorder.start();

		// A new manager is created for each run and unregistered at the end.
		TestObjectManager testObjectManager = new TestObjectManager();
		boolean finished = FtTools.INSTANCE.getScriptInsertVP().open( recorder.getRecordToolbar(), testObjectManager);
		if (FtDebug.DEBUG) debug.debug( "VP Wizard completed: "+finished );

		// A finished wizard stops the recorder, and an unfinished one cancels it.
		if (finished)
		    recorder.stop();
		else
		    recorder.cancel();
		// Unregistering happens only after the recorder has been stopped or cancelled.
		testObjectManager.unregister();
	}

	private java.awt.Frame getParentFrame()
	{
	    // Root frame used as parent for the wizard
	    return JOptionPane.getRootFrame();
	}
	/**
	 * @return a representation of the object.
	 */
	public java.lang.String toString() {
		return "DatapoolDriver - script[" + this.script + "]";
    }
}
