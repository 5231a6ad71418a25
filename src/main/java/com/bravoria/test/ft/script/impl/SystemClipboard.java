/*
 * Reads and writes plain text on the AWT system clipboard for scripts through one lazily made
 * shared instance. A clipboard that cannot be reached raises a RationalTestException, while a
 * failed text read just yields null.
 */
package com.bravoria.test.ft.script.impl;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.script.IClipboard;
import com.bravoria.test.ft.util.Message;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;

/**
 * The system clipboard (the AWT clipboard of the display).
 */
public class SystemClipboard implements IClipboard
{
  private static SystemClipboard instance = null;

  public static synchronized IClipboard get()
  {
    if (instance == null)
      instance = new SystemClipboard();
    return instance;
  }

  private Clipboard clipboard()
  {
    try
    {
      return Toolkit.getDefaultToolkit().getSystemClipboard();
    }
    catch (Exception e)
    {
      throw new RationalTestException(Message.fmt("clipboard.unavailable", e.toString()));
    }
  }

  public String getText()
  {
    try
    {
      Clipboard cb = clipboard();
      // When no string flavor is offered, as with an image on the clipboard, the result is null
      // rather than an exception.
      if (!cb.isDataFlavorAvailable(DataFlavor.stringFlavor))
        return null;
      return (String)cb.getData(DataFlavor.stringFlavor);
    }
    catch (RationalTestException e)
    {
      // Rethrown so that an unreachable clipboard is reported instead of becoming null in the
      // catch below.
      throw e;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public void setText(String text)
  {
    StringSelection selection = new StringSelection(text);
    // The selection also serves as the clipboard owner.
    clipboard().setContents(selection, selection);
  }
}
