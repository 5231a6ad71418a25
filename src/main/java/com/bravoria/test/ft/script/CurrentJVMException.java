package com.bravoria.test.ft.script;

import com.bravoria.test.ft.RationalTestException;

/**
 * Thrown when a script asks for a JVM that the current configuration does not define.
 */
public class CurrentJVMException extends RationalTestException
{
  public CurrentJVMException(String message)
  {
    super(message);
  }
}
