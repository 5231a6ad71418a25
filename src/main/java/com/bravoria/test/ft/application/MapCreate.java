package com.bravoria.test.ft.application;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.object.map.ObjectMap;
import com.bravoria.test.ft.util.FileManager;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

import java.io.File;

/**
 * Creates a shared object map in the datastore: an empty one, or a copy of another map with its
 * objects.
 */
public class MapCreate implements ICmdLineObject {
    private static FtDebug debug = new FtDebug("rational_ft");
    private String datastore = null;
    private String mapName = null;
    private String fromMapName = null;
    private boolean commandLine = false;

    /**
     * @param datastore the datastore of the map
     * @param mapName the map to create (datastore-relative unless absolute; ".rftxmap" is added
     *            when the name has no map suffix)
     * @param fromMapName the map to copy, or null for an empty map
     * @param commandLine true when run from the command line: the created file is reported
     */
    public MapCreate(String datastore, String mapName, String fromMapName, boolean commandLine) {
        this.datastore = datastore;
        this.mapName = mapName;
        this.fromMapName = fromMapName;
        this.commandLine = commandLine;
    }

    /**
     * Writes the new map; an existing file is not replaced.
     */
    public void run() throws RationalTestException {
        String name = mapName;
        int type = FileManager.getFileType(FileManager.getFileSuffix(name));
        if (type != FileManager.SHARED_MAP && type != FileManager.PRIVATE_MAP)
            name = name + "." + FileManager.getFileSuffix(FileManager.SHARED_MAP);
        File file = new File(name);
        if (!file.isAbsolute())
            file = new File(datastore, name);
        if (file.exists())
            throw new RationalTestException(Message.fmt("objectmap.create.exists", file.getPath()));

        ObjectMap map = fromMapName == null ? new ObjectMap()
            : ObjectMap.load(ObjectMap.locateFile(datastore, fromMapName));
        if (FtDebug.DEBUG)
            debug.verbose("MapCreate: " + file + " from " + fromMapName);
        ObjectMap.store(map, file);
        if (commandLine)
            System.out.println(Message.fmt("objectmap.create.created", file.getPath()));
    }

    public java.lang.String toString() {
        return "MapCreate: " + mapName;
    }
}
