package com.bravoria.test.ft.script;

/**
 * Queries on the local operating system, as seen by a script.
 */
public interface IOperatingSystem
{
  /**
   * @return the name and version of the operating system
   */
  public String getVersion();

  /**
   * @return the value of the environment variable, or null
   */
  public String getenv(String name);
}
