/*
 * Read-only values for a recording session: script name and line, insert position, language,
 * superclass, and the shared map and datapool files.
 */
package com.ibm.rational.test.ft.extensions;

public interface IScriptRecordParams {

 public boolean isNewScript();
 public String getHelperSuperClass();
 public int getInsertBefore();
 public String getSharedMapFile();
 public String getSharedDatapoolFile();
 public String getLanguage();
 public boolean isNotModel();
 public String getScriptName();
 public int getScriptLine();
 public String getDatapoolName();
	
}
