package com.bravoria.test.ft.script;

import com.bravoria.test.ft.RationalTestException;

/**
 * Thrown when a script asks for a browser that the current configuration does not define.
 */
public class CurrentBrowserException extends RationalTestException
{
  public CurrentBrowserException(String message)
  {
    super(message);
  }
}
