/*
 * Wraps a throwable raised in a script together with the script name and line; the message comes
 * from the nested throwable, which is also handed to the superclass.
 */
package com.bravoria.test.ft.script;

import com.bravoria.test.ft.RationalTestException;

/**
 * An exception raised in a script, carrying the original exception and the script and line
 * where it happened.
 */
public class RationalTestScriptException extends RationalTestException
{
  private String scriptName;
  private int line;
  private Throwable nested;

  public RationalTestScriptException(String scriptName, int line, Throwable nested)
  {
    // A null nested throwable gives a null message instead of failing here.
    super(nested == null ? null : nested.getMessage(), nested);
    this.scriptName = scriptName;
    this.line = line;
    this.nested = nested;
  }

  public String getScriptName()
  {
    return scriptName;
  }

  public int getLine()
  {
    return line;
  }

  public Throwable getNestedException()
  {
    return nested;
  }

  public String getNestedExceptionName()
  {
    return nested == null ? null : className(nested);
  }

  public String getNestedExceptionStackTrace()
  {
    // Gives an empty string rather than null without a nested throwable, unlike
    // getNestedExceptionName.
    return nested == null ? "" : stackTraceString(nested);
  }
}
