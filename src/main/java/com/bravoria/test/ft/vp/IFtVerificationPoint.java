package com.bravoria.test.ft.vp;

/**
 * A verification point as a script uses it: performTest compares the expected and actual data,
 * logs the result and returns it.
 */
public interface IFtVerificationPoint
{
  /**
   * @return true when the actual data equals the expected data
   */
  public boolean performTest();

  public String getVPName();

  public Object getExpectedData();

  public Object getActualData();
}
