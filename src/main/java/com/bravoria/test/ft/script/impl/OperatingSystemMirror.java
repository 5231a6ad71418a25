/*
 * Answers script queries about the local system: its name and version joined by one space, and
 * environment variables through the OperatingSystem utility.
 */
package com.bravoria.test.ft.script.impl;

import com.bravoria.test.ft.script.IOperatingSystem;
import com.bravoria.test.ft.sys.OperatingSystem;

/**
 * The local operating system as scripts query it.
 */
public class OperatingSystemMirror implements IOperatingSystem
{
  public String getVersion()
  {
    return System.getProperty("os.name") + " " + System.getProperty("os.version");
  }

  public String getenv(String name)
  {
    return OperatingSystem.getenv(name);
  }
}
