package com.bravoria.test.ft.script;

/**
 * Raised when the user stops a running script.
 */
public class RationalTestScriptShutdown extends RationalTestScriptError
{
  public RationalTestScriptShutdown(String errorName, String message, String scriptName, int line, String stackTrace)
  {
    super(errorName, message, scriptName, line, stackTrace);
  }
}
