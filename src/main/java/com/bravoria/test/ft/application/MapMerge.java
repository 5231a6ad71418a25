package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.object.map.ClientObjectMap;
import com.bravoria.test.ft.util.FtDebug;

/**
 * Merges one object map into another (ClientObjectMap.merge): the objects of the -from map and
 * of the -to map end up in the -to map file, and the script definitions of the merged map get
 * the ids its objects now have.
 */
public class MapMerge implements ICmdLineObject {
    private static FtDebug debug = new FtDebug("rational_ft");
    private String datastore = null;
    private String mapName = null;
    private String fromMap = null;
    private String toMap = null;
    private String originalMap = null;

    /**
     * @param datastore the datastore of the maps
     * @param mapName the map whose script definitions are updated (null: the -to map)
     * @param fromMap the map merged from
     * @param toMap the map merged into; its file receives the result
     * @param originalMap the map both derive from, or null
     */
    public MapMerge(String datastore, String mapName, String fromMap, String toMap, String originalMap) {
        this.datastore = datastore;
        this.mapName = mapName;
        this.fromMap = fromMap;
        this.toMap = toMap;
        this.originalMap = originalMap;
    }

    public void run() throws RationalTestException {
        if (FtDebug.DEBUG)
            debug.verbose("MapMerge: from=" + fromMap + " to=" + toMap + " original=" + originalMap);
        ClientObjectMap.merge(datastore, mapName != null ? mapName : toMap, fromMap, toMap, originalMap, true);
    }

    public java.lang.String toString() {
        return "MapMerge: " + fromMap + " -> " + toMap;
    }
}
