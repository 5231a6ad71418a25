package com.bravoria.test.ft.object.map;

import com.bravoria.test.ft.script.impl.DatastoreDefinition;
import com.bravoria.test.ft.script.impl.ScriptDefinition;
import com.bravoria.test.ft.util.FtDebug;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The script definitions that refer to one object map, kept in step when the map's ids change.
 */
public class ScriptDefinitionManager
{
	private static final FtDebug debug = new FtDebug("objectmap");

	private String datastore;
	private Vector scriptDefs;

	/**
	 * Manages the given script definitions.
	 */
	public ScriptDefinitionManager(String datastore, Vector scriptDefs)
	{
		this.datastore = datastore;
		this.scriptDefs = scriptDefs;
	}

	/**
	 * Manages the script definitions of the datastore that name the map <code>mapName</code>.
	 */
	public ScriptDefinitionManager(String datastore, String mapName)
	{
		this.datastore = datastore;
		this.scriptDefs = new Vector();
		DatastoreDefinition.refresh(datastore);
		DatastoreDefinition dd = DatastoreDefinition.get(datastore);
		if (dd == null || mapName == null)
			return;
		String name = normalize(mapName);
		for (Enumeration e = dd.getScripts(); e.hasMoreElements();)
		{
			ScriptDefinition sd = ScriptDefinition.load(ScriptDefinition.getFile(datastore, (String)e.nextElement()));
			if (sd != null && sd.getMapName() != null && normalize(sd.getMapName()).equals(name))
			{
				sd.setDatastore(datastore);
				scriptDefs.addElement(sd);
			}
		}
	}

	private String normalize(String mapName)
	{
		File file = new File(mapName);
		if (file.isAbsolute())
			return DatastoreDefinition.getDatastoreRelativeName(file);
		return mapName.replace('\\', '/');
	}

	/**
	 * Gives the test objects that had <code>oldIds[i]</code> the id <code>newIds[i]</code>.
	 * @param inPlace store the definitions that changed
	 * @param storeAll store every definition, changed or not (with <code>inPlace</code>)
	 */
	public void updateMapIds(String[] oldIds, String[] newIds, boolean inPlace, boolean storeAll)
	{
		change(oldIds, newIds, inPlace, storeAll);
	}

	/**
	 * As updateMapIds; a null new id removes the test objects of the old one.
	 */
	public void removeOrUpdateMapIds(String[] oldIds, String[] newIds, boolean inPlace, boolean storeAll)
	{
		change(oldIds, newIds, inPlace, storeAll);
	}

	private void change(String[] oldIds, String[] newIds, boolean inPlace, boolean storeAll)
	{
		for (int i = 0; i < scriptDefs.size(); i++)
		{
			ScriptDefinition sd = (ScriptDefinition)scriptDefs.elementAt(i);
			boolean changed = false;
			Vector names = new Vector();
			for (Enumeration e = sd.getTestObjectNames(); e.hasMoreElements();)
				names.addElement(e.nextElement());
			for (int n = 0; n < names.size(); n++)
			{
				String name = (String)names.elementAt(n);
				String id = sd.getMapId(name);
				for (int k = 0; k < oldIds.length; k++)
				{
					if (oldIds[k].equals(id))
					{
						if (newIds[k] == null)
							sd.removeTestObject(name);
						else
							sd.setMapId(name, newIds[k]);
						changed = true;
						break;
					}
				}
			}
			if (inPlace && (changed || storeAll))
			{
				if (FtDebug.DEBUG)
					debug.debug("ScriptDefinitionManager: store " + sd.getScriptName());
				ScriptDefinition.store(sd, sd.getScriptDefinitionFile());
			}
		}
	}
}
