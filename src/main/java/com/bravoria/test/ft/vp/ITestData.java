package com.bravoria.test.ft.vp;

/**
 * Data a verification point compares: the expected (baseline) or the actual side.
 */
public interface ITestData
{
  /**
   * @return the kind of data, e.g. "text"
   */
  public String getTestDataType();
}
