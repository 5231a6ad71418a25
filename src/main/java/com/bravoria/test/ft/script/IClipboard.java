package com.bravoria.test.ft.script;

/**
 * The system clipboard as seen by a script.
 */
public interface IClipboard
{
  /**
   * @return the text on the clipboard, or null when it holds no text
   */
  public String getText();

  /**
   * Puts the text on the clipboard.
   */
  public void setText(String text);
}
