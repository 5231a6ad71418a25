/*
 * Six playback callbacks; all but onVpFailure get the ITestObjectMethodState of the call in
 * trouble, through which a listener can reach the test object the method was called on or ask it
 * to look for its object again with findObjectAgain.
 */
package com.bravoria.test.ft.script;

import com.bravoria.test.ft.object.interfaces.TestObject;
import com.bravoria.test.ft.vp.IFtVerificationPoint;

/**
 * Events raised while a script plays back; the running script listens to them.
 */
public interface IObjectManagerEventListener
{
  public void onAmbiguousRecognition(ITestObjectMethodState testObjectMethodState, TestObject[] choices, int[] scores);

  public void onObjectNotFound(ITestObjectMethodState testObjectMethodState);

  public void onRecognitionWarning(ITestObjectMethodState testObjectMethodState, TestObject foundObject, int score);

  public void onSubitemNotFound(ITestObjectMethodState testObjectMethodState, TestObject foundObject, String subitemDescription);

  public void onTestObjectMethodException(ITestObjectMethodState testObjectMethodState, TestObject testObject);

  public void onVpFailure(IFtVerificationPoint vp);
}
