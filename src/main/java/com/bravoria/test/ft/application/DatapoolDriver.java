package com.bravoria.test.ft.application;

import com.ibm.rational.test.ft.extensions.IPseudoRecorder;
import com.ibm.rational.test.ft.extensions.ScriptRecordExtensionUtil;
import com.ibm.rational.test.ft.tools.interfaces.FtTools;
import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.util.FtDebug;

import java.awt.Frame;

import javax.swing.JOptionPane;

/**
 * Datapool Driver
 * 
 */
public class DatapoolDriver extends ScriptRecordBase implements ICmdLineObject {
    private FtDebug debug = new FtDebug("services");
    
    private String datastore = null;
    private int insertBeforeLine = 0;
    private boolean isNotModel = true;
    private String datapoolName = null;
    
    public DatapoolDriver(String script, int insertBeforeLine, boolean isNotModel, String datapoolName) {
        // the script should contain full path to it
        setScript(script);
        this.insertBeforeLine = insertBeforeLine;
        this.isNotModel = isNotModel;
        this.datapoolName = datapoolName;
    }
  
    /* ---------------- ICmdLineObject override methods ---------------- */
    /**
     * Runs the Datapool Driver wizard and stops or cancels the recorder
     * depending on whether the wizard was completed.
     * 
     */
    @Override
    public void run() throws RationalTestException {
        if (FtDebug.DEBUG) {
            debug.verbose("CreateDP: run");
        }
           
        // The datastore is read at run time, not at construction, and goes into choosing the
        // recorder.
        datastore = rational_ft_impl.getDatastore();
        
        // get the recorder to be used for inserting commands.
        // could be script or model record based on arguments
        IPseudoRecorder recorder = ScriptRecordExtensionUtil.getPseudoScriptRecord(getScript(), datastore,
                insertBeforeLine, isNotModel, datapoolName);
        // The recorder must be running before the wizard opens, because the wizard is given the
        // recorder's toolbar.
        recorder.start();
        
        boolean finished = FtTools.INSTANCE.getDataPoolDriver().open(recorder.getRecordToolbar(),
                                                                       getParentFrame(),
                                                                       true);
        if (FtDebug.DEBUG) {
            debug.debug( "DatapoolDriver Wizard completed: " + finished);
        }

        // A completed wizard stops the recorder and a dismissed one cancels it, so the recorder
        // started above is always ended one way or the other.
        if (finished) {
            recorder.stop();
        } else {
            recorder.cancel();
        }
    }
    
   /* ---------------- implementation methods ---------------- */     
    private Frame getParentFrame() {
        // The shared root frame serves as the wizard's parent when no owning window is at hand.
        return JOptionPane.getRootFrame();
    }
    
    @Override
    public String toString() {
        return "DatapoolDriver" + " - script[" + script + "]";
    }
}
