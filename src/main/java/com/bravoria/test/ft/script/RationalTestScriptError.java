/*
 * Keeps the error name, script name, line and a stack trace as text, beside the message given to
 * RationalTestError; RationalTestScriptShutdown reuses these fields.
 */
package com.bravoria.test.ft.script;

import com.bravoria.test.ft.RationalTestError;

/**
 * An error raised in a script, reported against the script and line where it happened.
 */
public class RationalTestScriptError extends RationalTestError
{
  private String errorName;
  private String scriptName;
  private int line;
  private String stackTrace;

  public RationalTestScriptError(String errorName, String message, String scriptName, int line, String stackTrace)
  {
    super(message);
    this.errorName = errorName;
    this.scriptName = scriptName;
    this.line = line;
    this.stackTrace = stackTrace;
  }

  public String getErrorName()
  {
    return errorName;
  }

  public String getScriptName()
  {
    return scriptName;
  }

  public int getLine()
  {
    return line;
  }

  /**
   * Returns the stored text, not this error's own trace, which Throwable.getStackTrace already
   * gives as an array.
   */
  public String getStackTraceString()
  {
    return stackTrace;
  }
}
