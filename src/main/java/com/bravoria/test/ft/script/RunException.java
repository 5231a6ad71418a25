package com.bravoria.test.ft.script;

import com.bravoria.test.ft.RationalTestException;

/**
 * Thrown when a command, an application or a browser can not be started from a script.
 */
public class RunException extends RationalTestException
{
  public RunException(String message)
  {
    super(message);
  }
}
