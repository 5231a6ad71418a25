/*
 * Wraps plain strings as text verification-point data, whose type is always "text" and whose
 * equality compares only the wrapped strings.
 */
package com.bravoria.test.ft.vp;

/**
 * Helpers for verification point data.
 */
public class VpUtil
{
  /**
   * Text test data.
   */
  public static class TextTestData implements ITestData
  {
    private String text;

    public TextTestData(String text)
    {
      // Null becomes the empty string, so equals, hashCode and toString never meet null.
      this.text = (text == null ? "" : text);
    }

    public String getTestDataType()
    {
      return "text";
    }

    public String getText()
    {
      return text;
    }

    public boolean equals(Object o)
    {
      // Only another TextTestData with equal text matches; a plain String does not.
      return (o instanceof TextTestData) && text.equals(((TextTestData)o).text);
    }

    public int hashCode()
    {
      return text.hashCode();
    }

    public String toString()
    {
      return text;
    }
  }

  /**
   * @return the string as text test data
   */
  public static ITestData getTestData(String text)
  {
    return new TextTestData(text);
  }
}
