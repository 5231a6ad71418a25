package com.bravoria.test.ft.script;

import com.bravoria.test.ft.object.interfaces.TestObject;

/**
 * State of a test object method call while it looks for its object; handed to the event
 * listener of the running script.
 */
public interface ITestObjectMethodState
{
  /**
   * @return the test object the method was called on
   */
  public TestObject getTestObject();

  /**
   * Asks the method to look for its object once more.
   */
  public void findObjectAgain();
}
