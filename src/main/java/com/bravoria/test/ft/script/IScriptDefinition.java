package com.bravoria.test.ft.script;

import java.io.File;

/**
 * The definition of a script: its language, object map, datapool and test object names.
 */
public interface IScriptDefinition
{
  /**
   * @return full name of the script, e.g. "my.pkg.Script"
   */
  public String getScriptName();

  /**
   * @return the script language: "java", "vb" or "cs"
   */
  public String getLanguage();

  /**
   * @return datastore-relative name of the object map, or null
   */
  public String getMapName();

  /**
   * @return datastore-relative name of the datapool, or null when the script has none
   */
  public String getDatapoolName();

  /**
   * @return class name of the datapool iterator, or null for the default
   */
  public String getDatapoolIteratorClassName();

  /**
   * @return the simplified-script model file; never null, it need not exist
   */
  public File getModelFile();

  /**
   * @return the map id of the named test object, or null when the name is unknown
   */
  public String getMapId(String testObjectName);
}
