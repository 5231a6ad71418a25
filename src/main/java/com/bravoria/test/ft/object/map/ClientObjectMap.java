package com.bravoria.test.ft.object.map;

import com.ibm.rational.test.ft.tools.interfaces.IClientMap;
import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.cm.CMFileTransaction;
import com.bravoria.test.ft.cm.CMScriptTransaction;
import com.bravoria.test.ft.script.impl.DatastoreDefinition;
import com.bravoria.test.ft.script.impl.ObjectMapScriptCache;
import com.bravoria.test.ft.script.impl.ScriptDefinition;
import com.bravoria.test.ft.sys.HashtableEx;
import com.bravoria.test.ft.util.FileManager;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Client side object map operations: combining maps, merging one map into another,
 * replacing one mapped test object with another, and keeping the script definitions
 * that reference the affected map IDs up to date.
 */

public class ClientObjectMap extends ObjectMap implements IClientMap
{

    public ClientObjectMap()
	{
		super();
	}

    public ClientObjectMap(ObjectMapSet mtoSet, long nextElementId, long safeElementId,
                           ObjectMapTopLevelIdSet topLevelIds, HashtableEx attributes, ObjectMapPropertySet mapProps)
    {
        super(mtoSet, nextElementId, safeElementId, topLevelIds, attributes, mapProps);
    }

    /**
     * Merges the source and target test objects in the given map. The object whose ID is
     * not the ID of the merged object is removed from the map, and the script definitions
     * managed by scriptDefMgr are updated to refer to the remaining ID.
     * 
     * @param om
     *            The object map containing the test objects.
     * @param source
     *            The source test object.
     * @param target
     *            The target test object.
     * @param merged
     *            The test object whose ID is kept.
     * @param scriptDefMgr
     *            The manager of the scripts associated with this map, may be null.
     * @return true if script definitions were updated, false if scriptDefMgr is null.
     */
    public static boolean setThisToThat(ObjectMap om, IMappedTestObject source,
                                         IMappedTestObject target, IMappedTestObject merged, ScriptDefinitionManager scriptDefMgr)
    {
        if(FtDebug.DEBUG)
            debug.debug("Map: setThisToThat: start");

        // determine which object to delete from the map (source or target)
        String thisId = source.getId();
        String thatId = target.getId();
        String mergedId = merged.getId();
		// If the merged object carries the source's ID, the target's ID is deleted; in every other
		// case the source's ID is. Example: source "A", target "B", merged "A" deletes "B".
		String deleteId = mergedId.equals(thisId) ? thatId : thisId;  

        // Collect map IDs that are changing due to the merge.

        Vector nodeIds = new Vector(64);
        ObjectMap.ScoreOptions scoreOptions = new ObjectMap.ScoreOptions();
        
        // nodeIds holds (old ID, new ID) pairs in that order; the split below reads even slots as
        // old and odd slots as new.
        nodeIds.addElement(deleteId);
        nodeIds.addElement(mergedId);
        
		// update the target mto with property values from the replacement mto
        om.updateThisToThatProperties(target, merged);
        mergeChildren(om, target, source);

        String [] oldIds = null;
        String [] newIds = null;
        
        if(scriptDefMgr != null)
        {
            if(FtDebug.DEBUG)
                debug.debug("Map: setThisToThat: Update scriptDef: start");

            int nodeIdsLength = nodeIds.size();
            if(nodeIdsLength > 0)
            {
                // Each pair gives one entry in each array, so the 2 entries here become oldIds
                // {deleteId} and newIds {mergedId}.
                oldIds = new String[nodeIdsLength / 2];
                newIds = new String[nodeIdsLength / 2];
                int next = 0;
                for(int index = 0; index < nodeIdsLength; index += 2)
                {
                    oldIds[next] = (String)(nodeIds.get(index));
                    newIds[next] = (String)(nodeIds.get(index+1));
                    next++;
                }
                // Script definitions are rewritten before the object is removed from the map
                // below.
                scriptDefMgr.removeOrUpdateMapIds(oldIds, newIds, true, false);
            }

            if(FtDebug.DEBUG)
                debug.debug("Map: setThisToThat: Update scriptDef: complete");
        }
    
        // finally delete one of the objects
        MappedTestObject temp;
        // When the target's ID is the one deleted, a copy of the source is stored under that ID and
        // the target is added back before the removal below.
        if(deleteId.equals(thatId))
        {
            // copy of the source carrying this map's properties and the deleted ID
            temp = new MappedTestObject(source);
            temp.setMapProperties(om.getMapProperties());
            temp.setId(deleteId);

            // replace the old object
            om.clearPropertyCache();
            om.setMtoSetElement(deleteId, temp);
            // and add the new one back into the map
            om.addElement(target, false);
        }
        
        // Removal runs on both paths, so exactly one of the two IDs leaves the map.
        om.remove(deleteId, true, true);

        // The result reports only whether a manager was supplied, not whether any ID changed.
        if(scriptDefMgr != null)
            return true;
        else
            return false;
    }

    /**
     * Copies every non-null child of source, recursively, into the map under target. Recursion
     * depth equals the depth of the source subtree. A null target, source or child list makes it a
     * no-op.
     */
    private static void mergeChildren(ObjectMap om, IMappedTestObject target, IMappedTestObject source)
    {
        if(target==null || source==null)
        {
            return;
        }
        IMappedTestObject[] children = source.getChildren();
        if( children==null)
        {
            return;
        }
        for(int i=0;i<children.length; i++)
        {
            if( children[i] !=null )
            {
                IMappedTestObject t_child = new MappedTestObject(children[i]);
                om.addElement(t_child, true);
                // The copy's own children are merged before its parent is set.
                mergeChildren(om, t_child, children[i]);
                t_child.setParent( target );
            }
        }
    }
    
    @Override
    public void staticCombineMaps(String datastore, String targetMapName, String[] source, 
                                            boolean updateScriptDefs)
    {   
        combineMaps(datastore, targetMapName, source, updateScriptDefs);
    }
    /**
     * Update template maps from source maps or script definitions or a mix of both. 
     * Updating script defs updates map IDs and the maps they refer to.
     */
    public static void combineMaps(String datastore, String targetMapName, String[] source, 
                                   boolean updateScriptDefs)
    {
        // load the target map
        ObjectMap target = null;
        File targetFile = new File(targetMapName);
        if (!targetFile.exists()) 
        {
           targetFile = new File(datastore, targetMapName);
           if (!targetFile.exists())
           {
              // The name is tried as given, then relative to the datastore. If neither exists, an
              // empty map is created and stored to the last path tried.
              if (targetMapName.startsWith(datastore))
                  targetFile = new File(targetMapName);
           }
        }
        if (!targetFile.exists())
            target = new ObjectMap();
        else
        {
            target = ObjectMap.load(targetFile);
            // An existing target map is checked out unless the current user already has it checked
            // out.
            CMFileTransaction cm= new CMFileTransaction(targetFile);
            if (cm!=null)
               if (!cm.isCheckedOutSelf())
                  cm.checkoutIfNecessary("", true, false);
        }


        // Construct the set of source maps. Each map could potentially have one
        // or more list of script definitions associated with it. Construct a map
        // which maps each found source map to a vector with all of the associated
        // script definitions, if any.
        HashtableEx sourceMaps = new HashtableEx(64);
        
        // A null source array gives no source maps, and only the target map is stored.
        int sourceLen = source != null ? source.length : 0;
        for(int i = 0; i < sourceLen; i++)
        {
            String name = source[i];

            File file = null;
            ScriptDefinition scriptDef = null;

            // An unknown suffix throws here, outside the per-map error handling, so the whole
            // combine stops and the target is not stored.
            switch(FileManager.getFileType(FileManager.getFileSuffix(name)))
            {
            case FileManager.SCRIPT_DEFINITION:
                scriptDef = ScriptDefinition.load(locateScriptDefFile(datastore, name));
                scriptDef.setDatastore(datastore);
                file = locateFile(datastore, scriptDef.getMapName());
                break;

            case FileManager.PRIVATE_MAP:
            case FileManager.SHARED_MAP:
                file = locateFile(datastore, name);
                break;

                default:
                    throw new RationalTestException(Message.fmt("objectmap.combine.invalid_source_file", name));
            }

            String path = file.getPath();

            // Sources are keyed by resolved path. A map named twice, or reached through several
            // script definitions, is merged once, and all its script definitions collect in one
            // vector. Key order from the table is not the order of the source array.
            Vector scriptDefs = (Vector) sourceMaps.get(path);
            if(scriptDefs == null)
                sourceMaps.put(path, scriptDefs = new Vector(10));

            if(scriptDef != null)
                scriptDefs.addElement(scriptDef);
        }
        
        // since it is possible for multiple source maps to be present, catch the exceptions
        // in order to allow cases where some source maps processed correctly but others failed.
        
        StringBuffer excCache = null;

        Enumeration keys = sourceMaps.keys();
        ObjectMap.ScoreOptions scoreOptions = new ObjectMap.ScoreOptions();
        
        // Each source map is handled in its own try block, so one failure does not stop the
        // others.
        while(keys.hasMoreElements())
        {
            try
            {
                String path = (String) keys.nextElement();
                File file = new File(path);

                ObjectMap sourceMap = ObjectMap.load(file);

                target.merge(sourceMap, new ObjectMapSet(4096), scoreOptions);
                
                // update each of the script definitions associated with this map with the
                // new target map name and update the mto IDs that were remapped 

                Vector scriptDefs = (Vector) sourceMaps.get(path);
                if(updateScriptDefs && scriptDefs != null && scriptDefs.size() != 0)
                {
                    if(FtDebug.DEBUG)
                        debug.debug("Map: combine: Update scriptDefs: start");

                    Vector nodeIds = new Vector(1024);
                    for(Enumeration enumeration = sourceMap.elements(); enumeration.hasMoreElements();)
                    {
                        IMappedTestObject mto = (IMappedTestObject) enumeration.nextElement();
                        // A non-null result is the ID this object was merged onto. Only IDs that
                        // changed are paired, but the "##mergedId" property is removed either way.
                        String mergedId = sourceMap.getMergedToMto(mto);
                        if(mergedId != null)
                        {
                            String mtoId = mto.getId();
                            if( !mergedId.equals(mtoId) )
                            {
                                nodeIds.addElement(mtoId);
                                nodeIds.addElement(mergedId);
                            }
                            removeMergedToMtoProperty(mto);
                        }
                    }

					// Every script definition is pointed at the target map by its
					// datastore-relative name.
					String mapName = DatastoreDefinition.getDatastoreRelativeName(targetFile);
					
					int sdLen = scriptDefs.size();
                    for(int i = 0; i < sdLen; i++)
                    {
                        ScriptDefinition sd = (ScriptDefinition)scriptDefs.get(i);
                        // A read-only script definition has to be under change management so it
                        // can be checked out. Otherwise the combine of this source fails.
                        if(!sd.getScriptDefinitionFile().canWrite())
                        {
                            CMScriptTransaction cm = new CMScriptTransaction(sd);
                            if(!cm.isUnderCM())
                                throw new RationalTestException(Message.fmt("objectmap.combinemaps.unable_to_update_script_definition", sd.getScriptName()));

                            cm.checkoutIfNecessary("", true, false);
                        }
                        
                        // A private map is removed because the script definition now refers to the
                        // shared target map.
                        if(sd.isPrivateMap())
                        {
                            String oldMapName = sd.getMapName();
                            
                            if(FtDebug.DEBUG)
                                debug.debug("combineMaps: delete private map file: " + oldMapName);
                            
                            sd.removePrivateMap(null);
                        }

                        if(FtDebug.DEBUG)
                            debug.debug("combineMaps: update map name: " + mapName);
                        
                        sd.setMapName(mapName);
                       	// Script definitions are stored here only when no IDs changed. Otherwise
                       	// they are passed to updateMapIds below.
                       	if(nodeIds.size()==0)
                       	{
    	                    if(FtDebug.DEBUG)
    	                        debug.debug("combineMaps: store script def");
    	                    CMScriptTransaction cm = new CMScriptTransaction(sd);
    	                    if (cm!= null)
    	                        cm.checkoutIfNecessary("",true,false);                        
        	                ScriptDefinition.store(sd, sd.getScriptDefinitionFile());
                       	}
                        
                    }
                    
                    ScriptDefinitionManager sdMgr = null;
                    
                    int nodeIdsLength = nodeIds.size();
                    if(nodeIdsLength > 0)
                    {
                        String[] oldIds = new String[nodeIdsLength / 2];
                        String[] newIds = new String[nodeIdsLength / 2];
                        int next = 0;
                        for(int index = 0; index < nodeIdsLength; index += 2)
                        {
                            oldIds[next] = (String)(nodeIds.get(index));
                            newIds[next] = (String)(nodeIds.get(index+1));
                            next++;
                        }
                    	
                        if(FtDebug.DEBUG)
                            debug.debug("combineMaps: updateMapIds: " + oldIds.length);
                    	
                       sdMgr = new ScriptDefinitionManager(datastore, scriptDefs);
                       // updateScriptDefs is always true on this path.
                       sdMgr.updateMapIds(oldIds, newIds, true, updateScriptDefs);
                    }
                }
                else
                {
                    // no script definitions to update. Just get rid of the merged-to-mto 
                    // properties. 
                    
                    for(Enumeration enumeration = sourceMap.elements(); enumeration.hasMoreElements();)
                    {
                        IMappedTestObject mto = (IMappedTestObject) enumeration.nextElement();
                        removeMergedToMtoProperty(mto);
                    }
                }
            }
            catch(Throwable e)
            {
                // Errors are joined with a carriage return between entries. Each entry is the
                // simple class name, plus " : " and the message when the message is not null.
                // Example: "IOException : denied".
                boolean first = excCache == null;
                
                if(first)
                    excCache = new StringBuffer();

                String excName = e.getClass().getName();
                
                int lastDot = excName.lastIndexOf('.');
                if(lastDot > 0)
                    excName = excName.substring(lastDot + 1);
                
                String message = e.getMessage();
                
                if(!first)
                    excCache.append((char)13);

                excCache.append(excName);
                if(message != null)
                {
                    excCache.append(" : ");
                    excCache.append(message);
                }
            }
        }

        // The target is stored even when some sources failed, and only then are the collected
        // errors thrown.
        store(target, targetFile);
        
        if(excCache != null)
            throw new RationalTestException(Message.fmt("objectmap.combine.errors_encountered_processing_source", excCache.toString()));
    }

    /**
     * The datastore is searched first, then the working directory. If neither holds the file,
     * ObjectMapNotFoundException is thrown.
     */
    static private File locateScriptDefFile(String datastore, String defName)
    {
        // relative to datastore
        File result = new File(datastore, defName);
        if(!result.exists())
        {
            // relative to working directory
            result = new File(defName);
            if(!result.exists())
                throw new ObjectMapNotFoundException(Message.fmt("objectmap.merge.not_found", defName, datastore));
        }

        return result;
    }

    static private void removeMergedToMtoProperty(IMappedTestObject mto)
    {
        mto.removeProperty("##mergedId");
    }

    /**
     * Merge one object map into another.
     * The names fromMap, toMap and originalMap are all relative to the datastore unless
     * they are absolute paths. The merged map is stored to the toMap file.
     *
     * @param datastore Name of datastore directory
     * @param mapName Name of map whose script definitions are updated (relative to datastore)
     * @param fromMap The map into which toMap is merged
     * @param toMap The map that is merged into fromMap; its file receives the result
     * @param originalMap The common base from which fromMap and toMap are derived (may be null)
     * @param updateScriptDefInPlace Whether script definitions are updated in place
     * @return ScriptDefinitionManager with the updated map IDs, or null if no IDs changed
     */
    public static ScriptDefinitionManager merge(String datastore, String mapName, String fromMap, 
                                                String toMap, String originalMap, 
                                                boolean updateScriptDefInPlace)
    {
        if(FtDebug.DEBUG && debug.getTraceLevel() == FtDebug.DEBUG_LEVEL)
        {
            debug.debug("Map: merge: datastore: " + datastore);
            debug.debug("Map: merge: map name : " + mapName);
            debug.debug("Map: merge: original : " + originalMap);
            debug.debug("Map: merge: from     : " + fromMap);
            debug.debug("Map: merge: to       : " + toMap);
        }

        File fromFile = locateFile(datastore, fromMap);
        ObjectMap fromObjectMap = load(fromFile);
        
        File toFile = locateFile(datastore, toMap);
        
        ObjectMap toObjectMap = load(toFile);

        if (originalMap != null)
        {
            File origFile = locateFile(datastore, originalMap);
            load(origFile);
        }

        // toObjectMap is merged into fromObjectMap, and the result is written to toFile below, not
        // to fromFile.
        fromObjectMap.merge(toObjectMap, new ObjectMapSet(4096), new ObjectMap.ScoreOptions());

        if(FtDebug.DEBUG)
            debug.debug("Map: merge: complete");
        
        if(FtDebug.DEBUG)
            debug.debug("Map: merge: Update scriptDef: start");

        Vector nodeIds = new Vector(1024);
        // Changed IDs are read from the merged-in map. Unlike combineMaps, the "##mergedId"
        // properties are not removed here.
        for(Enumeration enumeration = toObjectMap.elements(); enumeration.hasMoreElements();)
        {
            IMappedTestObject mto = (IMappedTestObject) enumeration.nextElement();
            String mergedId = toObjectMap.getMergedToMto(mto);
            if(mergedId != null)
            {
                String mtoId = mto.getId();
                // the ID of the mto may have changed during the merge
                if( !mergedId.equals(mtoId) )
                {
                    nodeIds.addElement(mtoId);
                    nodeIds.addElement(mergedId);
                }
            }
        }

        ScriptDefinitionManager result = null;

        int nodeIdsLength = nodeIds.size();
        // When no ID changed, no manager is built and null is returned.
        if(nodeIdsLength > 0)
        {
            String[] oldIds = new String[nodeIdsLength / 2];
            String[] newIds = new String[nodeIdsLength / 2];
            int next = 0;
            for(int index = 0; index < nodeIdsLength; index += 2)
            {
                oldIds[next] = (String)(nodeIds.get(index));
                newIds[next] = (String)(nodeIds.get(index+1));
                next++;
            }

            result = new ScriptDefinitionManager(datastore, mapName);
            result.updateMapIds(oldIds, newIds, updateScriptDefInPlace, false);
        }

                
        if(FtDebug.DEBUG)
            debug.debug("Map: merge: Update scriptDef: complete");

        store(fromObjectMap, toFile);
        if(FtDebug.DEBUG)
            debug.debug("Map: merge: shared map saved");
        
        return result;
    }

    public static void deleteObjectMapCache(String datastore, String mapName)
    {
        // Both the map state and the script data cached for this map are deleted.
        deleteObjectMapState(datastore, mapName);
        
        // also drop the cached script data based on this map
        ObjectMapScriptCache.delete(datastore, mapName);
    }
}
