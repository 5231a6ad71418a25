/*
 * Holds the outcome of a visual map match: whether a merge or a new snapshot is needed, the VOM
 * id, the unique id, and a list of newly found mapped objects. Each value starts as false, 0, null
 * or an empty list and changes only through its setter or addNewElements.
 */
package com.bravoria.test.ft.vom;

import com.bravoria.test.ft.object.map.IMappedTestObject;
import com.bravoria.test.ft.util.FtDebug;

import java.util.ArrayList;

public class VOMMatchResult
{
    private boolean needMerge = false;
    private boolean needSnapshot = false;
    private int vomID = 0;
    private final ArrayList newElements = new ArrayList();
    private String uniqueId = null;
    FtDebug debug = new FtDebug("vom");
    
    
    /**
     * @return the needSnapshot
     */
    public boolean isSnapshotNeeded()
    {
        return needSnapshot;
    }

    /**
     * @return the vomID
     */
    public int getVomID()
    {
        return vomID;
    }
    /**
     * @param vomID the vomID to set
     */
    public void setVomID( int vomID )
    {
        this.vomID = vomID;
    }
    
    public void setNeedSnapshot(final boolean needSnapshot)
    {
    	// Logs only when the flag is turned on and debugging is enabled; the flag is stored either
    	// way.
    	if (needSnapshot)
    		if (FtDebug.DEBUG)
    			debug.debug("Snapshot is needed");
        this.needSnapshot = needSnapshot;
    }

    public void setNeedMerge(final boolean needMerge)
    {
        this.needMerge = needMerge;
    }
    
    public boolean isMergeNeeded()
    {
        return needMerge;
    }
    
    public void addNewElements(final IMappedTestObject mto) {
		newElements.add(mto);
	}
    
    /**
     * Returns the live list, so changes made by the caller show up in later calls.
     */
    public ArrayList getNewElemenst() {
		return newElements;
	}
    
    /**
     * @return the uniqueId
     */
    public String getUniqueId()
    {
        return uniqueId;
    }

    /**
     * @param uId -  the uniqueId to set
     */
    public void setUniqueId( String uId )
    {
        this.uniqueId = uId;
    }
}
