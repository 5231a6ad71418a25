package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.object.map.ClientObjectMap;
import com.bravoria.test.ft.util.FtDebug;

/**
 * Combines object maps, and the maps of script definitions, into one shared map
 * (ClientObjectMap.combineMaps).
 */
public class MapCombine implements ICmdLineObject {
    private static FtDebug debug = new FtDebug("rational_ft");
    private String datastore = null;
    private String targetMap = null;
    private String[] sources = null;
    private boolean updateScriptDefs = false;

    /**
     * @param datastore the datastore of the maps
     * @param targetMap the shared map the objects go into
     * @param sources maps (.rftmap, .rftxmap) and script definitions (.rftdef)
     * @param updateScriptDefs whether the script definitions then name the target map and its ids
     */
    public MapCombine(String datastore, String targetMap, String[] sources, boolean updateScriptDefs) {
        this.datastore = datastore;
        this.targetMap = targetMap;
        this.sources = sources;
        this.updateScriptDefs = updateScriptDefs;
    }

    public void run() throws RationalTestException {
        if (FtDebug.DEBUG)
            debug.verbose("MapCombine: " + targetMap + " update=" + updateScriptDefs);
        ClientObjectMap.combineMaps(datastore, targetMap, sources, updateScriptDefs);
    }

    public java.lang.String toString() {
        return "MapCombine: " + targetMap;
    }
}
