/*
 * Implements the test object provider by forwarding each request to the object manager or the
 * object finder. When the test object is null it returns null, false or nothing without calling
 * them. The find operations report progress through the playback monitor obtained from the service
 * broker. They set a description made of the object's script name and the operation, and reset it
 * in a finally block so it is cleared even when the lookup throws.
 */
package com.ibm.rational.test.ft.internal.object.impl;

import com.ibm.rational.test.ft.internal.object.ITestObjectProvider;
import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.object.interfaces.TestObject;
import com.bravoria.test.ft.object.manager.FindPropertySet;
import com.bravoria.test.ft.object.manager.ObjectManager;
import com.bravoria.test.ft.object.manager.TestObjectFinder;
import com.bravoria.test.ft.script.Subitem;
import com.bravoria.test.ft.services.IPlaybackMonitor;
import com.bravoria.test.ft.sys.RemoteProxyReference;
import com.bravoria.test.util.ServiceBroker;

public class TestObjectProvider implements ITestObjectProvider {
	public boolean exists(TestObject testObj){
		if(testObj != null) return ObjectManager.exists(testObj);
		return false;
	}
	
	/**
	 * Resolves the object by invoking getProxy on it through the proxy path; the result is
	 * whatever that invocation returns, cast to TestObject.
	 */
	public TestObject find(TestObject testObj) {
		if(testObj == null) return null;
		IPlaybackMonitor pbmon = (IPlaybackMonitor)ServiceBroker.getServiceBroker().findService(IPlaybackMonitor.class.getName());
		// The monitor service may be absent, so every use is null-guarded.
		if(pbmon != null) pbmon.setDescription(0, getMonitorName(testObj) + "find"); //$NON-NLS-1$
		TestObject obj = null;
		try{
			obj = (TestObject)invokeProxy(testObj, "getProxy",null,null); //$NON-NLS-1$
		}finally{
			if(pbmon != null) pbmon.resetDescription();
		}
		return obj;
	}
	
	public TestObject[] find(TestObject testObj, Subitem properties, boolean mappableOnly) {
		if(testObj == null) return null;
		IPlaybackMonitor pbmon = (IPlaybackMonitor)ServiceBroker.getServiceBroker().findService(IPlaybackMonitor.class.getName());
		if(pbmon != null) pbmon.setDescription(0, getMonitorName(testObj) + "find"); //$NON-NLS-1$
		TestObject[] result = new TestObject[0];
		try{
			// Converts the subitem into a property set and searches from testObj with it.
			FindPropertySet propSet = FindPropertySet.generatePropertySet(properties);
			result = TestObjectFinder.findByPropertySet(testObj, propSet, mappableOnly);
		}finally{
			if(pbmon != null) pbmon.resetDescription();
		}
		// A null search result is replaced by an empty array, so callers can iterate without a
		// null check.
		if(result == null) result = new TestObject[0];
		return result;
	}
	
	/**
	 * Finds objects matching the properties and invokes methodName on them; differs from
	 * findAndInvokeProxy only in passing false as the last finder argument.
	 */
	public Object findAndInvoke(TestObject testObj, Subitem properties, String methodName, String methodSignature, Object[] args, boolean mappableOnly) {
		if(testObj == null) return null;
		IPlaybackMonitor pbmon = (IPlaybackMonitor)ServiceBroker.getServiceBroker().findService(IPlaybackMonitor.class.getName());
		if(pbmon != null) pbmon.setDescription(0, getMonitorName(testObj) + "findAndInvoke"); //$NON-NLS-1$
		Object result = null;
		try{
			FindPropertySet propSet = FindPropertySet.generatePropertySet(properties);
			result = TestObjectFinder.findByPropertySetAndInvoke(testObj, propSet, methodName, methodSignature, args, mappableOnly, false);
		}finally{
			if(pbmon != null) pbmon.resetDescription();
		}
		return result;
	}

	public Object findAndInvokeProxy(TestObject testObj, Subitem properties, String methodName, String methodSignature, Object[] args, boolean mappableOnly) {
		if(testObj == null) return null;
		IPlaybackMonitor pbmon = (IPlaybackMonitor)ServiceBroker.getServiceBroker().findService(IPlaybackMonitor.class.getName());
		if(pbmon != null) pbmon.setDescription(0, getMonitorName(testObj) + "findAndInvokeProxy"); //$NON-NLS-1$
		Object result = null;
		try{
			FindPropertySet propSet = FindPropertySet.generatePropertySet(properties);
			result = TestObjectFinder.findByPropertySetAndInvoke(testObj, propSet, methodName, methodSignature, args, mappableOnly, true);
		}finally{
			if(pbmon != null) pbmon.resetDescription();
		}
		return result;
	}
	
	public void waitForExistence(TestObject testObj, double maximum_find_object_time, double find_object_wait_between_retry) {
		if(testObj == null) return;
		ObjectManager.waitForExistence(testObj, maximum_find_object_time, find_object_wait_between_retry);
	}
	
	/**
	 * Does nothing for a null object or one without a remote proxy reference; a
	 * RationalTestException from unregistering is swallowed.
	 */
	public void unregister(TestObject testObj) {
		if(testObj == null) return;
		RemoteProxyReference remoteProxyReference =  testObj.getObjectReference().getRemoteProxyReference();
		if (remoteProxyReference == null) return;
		try{
			ObjectManager.unregister(new TestObject[] {testObj});
		}catch(RationalTestException e){
			// deliberately ignored
		}
	}

	/**
	 * Passes false as the first argument; invokeProxy below is identical except that it passes
	 * true.
	 */
	public Object invoke(TestObject testObj, String method, String methodSignature, Object[] args) {
		if(testObj == null) return null;
		return ObjectManager.findObjectAndInvoke(false, testObj, method, methodSignature, args);
	}

	public Object invokeProxy(TestObject testObj, String method, String methodSignature, Object[] args) {
		if(testObj == null) return null;
		return ObjectManager.findObjectAndInvoke(true, testObj, method, methodSignature, args);
	}
	
	/**
	 * Builds the monitor prefix: a script name such as button becomes button()., and a null or
	 * empty name yields an empty prefix so only the operation name shows.
	 */
	private String getMonitorName(TestObject testObj){
		if(testObj == null) return ""; //$NON-NLS-1$
		String name = testObj.getNameInScript();
		if(name == null || name.equals("")) return ""; //$NON-NLS-1$ //$NON-NLS-2$
		return name + "()."; //$NON-NLS-1$
	}
}
