package com.bravoria.test.ft.cm;

import com.bravoria.test.ft.script.impl.DatastoreDefinition;
import com.bravoria.test.ft.script.impl.ScriptDefinition;

import java.io.File;

/**
 * Transaction over the files of one script: the script, its helper, its definition and its
 * private map if it has one. The definition file's state stands for the script.
 */
public class CMScriptTransaction extends CMBaseTransaction implements ICMTransaction
{
	private File m_definitionFile;

	public CMScriptTransaction(ScriptDefinition sd)
	{
		super();
		m_definitionFile = sd.getScriptDefinitionFile();
		m_filteredList = list(sd);
	}

	/**
	 * Lists the files of the script, the definition last.
	 */
	private FileLinkedList list(ScriptDefinition sd)
	{
		String sDatastore = DatastoreDefinition.getDatastorePathForFile(m_definitionFile);
		String sScript = sd.getScriptName();
		String sLanguage = sd.getLanguage();
		FileLinkedList list = new FileLinkedList();
		list.add(new File(ScriptDefinition.getScriptFile(sDatastore, sScript, sLanguage)));
		list.add(new File(ScriptDefinition.getScriptHelperFile(sDatastore, sScript, sLanguage)));
		if (sd.isPrivateMap())
			list.add(new File(sDatastore, sd.getMapName()));
		list.add(m_definitionFile);
		return list;
	}

	public boolean isUnderCM()
	{
		if (!ClearCase.isClearCaseInstalled())
			return false;
		return ClearCase.getInstance().getState(m_definitionFile.getPath()).isUnderCM();
	}

	public boolean isCheckedOutSelf()
	{
		if (!ClearCase.isClearCaseInstalled())
			return false;
		return ClearCase.getInstance().getState(m_definitionFile.getPath()).isCheckedOutSelf();
	}
}
