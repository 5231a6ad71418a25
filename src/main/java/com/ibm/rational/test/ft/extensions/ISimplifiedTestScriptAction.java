/*
 * Hooks around simplified test script actions, obtained from IScriptPlayback.getSimplifiedAction.
 * They fill an action from a TestElement, run before and after each GUI object action, and report
 * whether an exception was processed.
 */
package com.ibm.rational.test.ft.extensions;

import com.ibm.rational.test.ft.visualscript.TestElement;
import com.bravoria.test.ft.object.interfaces.GuiTestObject;
import com.bravoria.test.ft.script.ITestObjectMethodState;

public interface ISimplifiedTestScriptAction {

    public void populateAction(TestElement pTE);

    public boolean processException(String pExceptionName, ITestObjectMethodState tomState,
            Throwable pForThrowable);

    public void processPreAction(GuiTestObject tstGuiTestObject);

    public void processPostAction(GuiTestObject tstGuiTestObject);
    
	//these properties passed will require knowledge of the keyword properties
    public Object getProperty(String pForDottedKeyword);
	
}
