package com.bravoria.test.ft.object.interfaces;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.object.TestObjectReference;
import com.bravoria.test.ft.object.manager.FindPropertySet;
import com.bravoria.test.ft.object.manager.ObjectManager;
import com.bravoria.test.ft.object.manager.TestObjectFinder;
import com.bravoria.test.ft.object.map.SpyMappedTestObject;
import com.bravoria.test.ft.script.Subitem;
import com.bravoria.test.ft.services.IPlaybackMonitor;
import com.bravoria.test.ft.sys.RegisteredObjectReference;
import com.bravoria.test.ft.sys.RemoteProxyReference;
import com.bravoria.test.util.ServiceBroker;

/**
 This class provides access to a remote client's test objects.
 It provides methods to find remote test objects and to
 invoke methods on them or on their proxies.
 */
public class ClientTestObject extends TestObject{

	/** Create a new ClientTestObject */
	public ClientTestObject() {}
	
	/** Create a new ClientTestObject from a registered object reference */
	public ClientTestObject(RegisteredObjectReference ror){super(ror);}
	/**
	 * (Internal)
	 * Create a new unresolved handle to the test object.
	 * @param mappedObject The object to be used when resolving the underlying handle.
	 * @param anchor The anchor object, if any
	 * @param scriptCommandFlags The flags passed to the top level script command
	 */
	public ClientTestObject(SpyMappedTestObject mappedObject, TestObject anchor,
			long scriptCommandFlags) {
		super(mappedObject, anchor, scriptCommandFlags);
	}
	/**
	 * (Internal)
	 * Create a new unresolved handle to the test object.
	 * @param mappedObject The object to be used when resolving the underlying handle.
	 * @param anchor The anchor object, if any
	 */
	public ClientTestObject(SpyMappedTestObject mappedObject, TestObject anchor) {
		super(mappedObject, anchor);
	}
	/**
	 * (Internal)
	 * Create a new unresolved handle to the test object.
	 * @param mappedObject The object to be used when resolving the underlying handle.
	 */
	public ClientTestObject(SpyMappedTestObject mappedObject) {
		super(mappedObject);
	}
	/**
	 * Create a new instance of ClientTestObject.
	 * @param obj The test object to use to create the ClientTestObject.
	 */
	public ClientTestObject (TestObject obj) {
		super(obj);
	}

	/** (Internal)
	 * Create a remote object encapsulating a given TestObjectReference.
	 * @param ref The ObjectReference to be used by this remote object
	 */
	public ClientTestObject(TestObjectReference ref){
		super(ref);
	}
	
	/**
	 * Determines if the object exists and will be recognized. 
	 */
	@Override
	public boolean exists() {
		return ObjectManager.exists(this);
	}
	
	/**
	 * Find the TestObject described by this Test Object handle.
	 * @return the TestObject matching the Test Object handle described
	 */
	@Override
	public TestObject find() {
		// The playback monitor is optional. The description shows while the find runs and is reset
		// in finally, so an exception does not leave it behind.
		IPlaybackMonitor pbmon = (IPlaybackMonitor) ServiceBroker.getServiceBroker().findService(IPlaybackMonitor.class.getName());
		if (pbmon != null) pbmon.setDescription (0, getMonitorName() + "find");
		TestObject obj = null;
		// Resolution invokes "getProxy" through the one-argument invokeProxy overload. A result
		// that is not a TestObject fails the cast.
		try { obj = (TestObject) invokeProxy("getProxy"); }
		finally
		{
			if (pbmon != null) pbmon.resetDescription();
		}
		return obj;
	}
	private String getMonitorName()
	{
		String name = getNameInScript();
		// This gives "name()." when the object has a script name and "" otherwise, so the monitor
		// shows "name().find" or just "find".
		if (name != null && !name.equals(""))
			return name + "().";
		return "";
	}


	/**
	 * Obtains the TestObjects referenced by the Test Object matching
	 * the specified Subitem description and underlying TestObject. 
	 * This method may be used when you are expecting multiple TestObjects.
	 * @param properties Subitem describing the test object.
	 * @param mappableOnly Limits results to mappable test objects
	 * @return the array of TestObjects matching the Test Object handle described, never null
	 */		
	public TestObject[] find(Subitem properties, boolean mappableOnly){
		IPlaybackMonitor pbmon = (IPlaybackMonitor) ServiceBroker.getServiceBroker().findService(IPlaybackMonitor.class.getName());
		if (pbmon != null) pbmon.setDescription (0, getMonitorName() + "find");
		// Starts empty, and the check after the try replaces a null from the finder, so callers
		// always get an array, possibly of length 0.
		TestObject result[] = new TestObject[0];
		try {
			FindPropertySet propSet = FindPropertySet.generatePropertySet(properties);
			result = TestObjectFinder.findByPropertySet(this, propSet, mappableOnly);
		}
		finally
		{
			if (pbmon != null) pbmon.resetDescription();
		}
		if (result == null) result = new TestObject[0];
		return result;
	}
	
	/**
	 * Obtains the TestObjects referenced by the Test Object matching
	 * the specified Subitem description and underlying TestObject and
	 * invokes a method on the test object. 
	 * @param properties Subitem describing the test object.
	 * @param mappableOnly Limits results to mappable test objects
	 * @param methodName method to be invoked on the test object
	 * @param methodSignature signature of the method to be invoked
	 * @param args array of arguments to the given method
	 * @return the returned value from the method
	 */		
	public Object findAndInvoke(Subitem properties, String methodName, String methodSignature, Object [] args,
			boolean mappableOnly){
		IPlaybackMonitor pbmon = (IPlaybackMonitor) ServiceBroker.getServiceBroker().findService(IPlaybackMonitor.class.getName());
		if (pbmon != null) pbmon.setDescription (0, getMonitorName() + "findAndInvoke");
		Object result = null;
		try { 
			FindPropertySet propSet = FindPropertySet.generatePropertySet(properties);
			// The final false invokes the method on the found test object itself;
			// findAndInvokeProxy passes true to invoke it on the proxy.
			result = TestObjectFinder.findByPropertySetAndInvoke(this, propSet,
					methodName, methodSignature, args, mappableOnly, false);
		}
		finally
		{
			if (pbmon != null) pbmon.resetDescription();
		}
		return result;
	}
	
	/**
	 * Obtains the TestObjects referenced by the Test Object matching
	 * the specified Subitem description and underlying TestObject and
	 * invokes a method on the proxy of the test object. 
	 * @param properties Subitem describing the test object.
	 * @param mappableOnly Limits results to mappable test objects
	 * @param methodName method to be invoked on the proxy
	 * @param methodSignature signature of the method to be invoked
	 * @param args array of arguments to the given method
	 * @return the returned value from the method
	 */		
	public Object findAndInvokeProxy(Subitem properties, String methodName, String methodSignature, Object [] args,
			boolean mappableOnly){
		IPlaybackMonitor pbmon = (IPlaybackMonitor) ServiceBroker.getServiceBroker().findService(IPlaybackMonitor.class.getName());
		if (pbmon != null) pbmon.setDescription (0, getMonitorName() + "findAndInvokeProxy");
		Object result = null;
		try { 
			FindPropertySet propSet = FindPropertySet.generatePropertySet(properties);
			result = TestObjectFinder.findByPropertySetAndInvoke(this, propSet, 
					methodName, methodSignature, args, mappableOnly, true);
		}
		finally
		{
			if (pbmon != null) pbmon.resetDescription();
		}
		return result;
	}
	
	/**
	 * Waits for this test object to exist.  Will continue to try to locate the test object until it is
	 * found or until the timeout is reached.
	 *			
	 * @param maximum_find_object_time time in seconds to find the object before timing out
	 * @param find_object_wait_between_retry time in seconds to wait before retrying to find the object
	 */
	@Override
	public void waitForExistence(double maximum_find_object_time, double find_object_wait_between_retry) {
		// Both times are in seconds and are passed to ObjectManager unchanged.
		ObjectManager.waitForExistence(this, maximum_find_object_time, find_object_wait_between_retry);
	}
	
	/** (Internal)<br>
	Unregister this object from the Remote Proxy.
	If this object has no remote proxy reference, the call is ignored.
	 */
	@Override
	public void unregister(){
		// ref comes from TestObject. Without a remote proxy reference there is nothing to
		// unregister, and the call returns quietly.
		RemoteProxyReference rpr = ref.getRemoteProxyReference();
		if(rpr == null){
			return;
		}
		try {
			// A RationalTestException is swallowed, so this method never reports that failure.
			// Other runtime exceptions still propagate.
			ObjectManager.unregister(new TestObject[] {this });
		}
		catch(RationalTestException e) {
		}
	} 
	
	/** (Internal)<br>
	 * Execute a method on this object
	 * @param method method to be invoked
	 * @param methodSignature the signature of the method
	 * @param args set of objects to be passed to the method invocation
	 * @return data returned from the remote client calling the method
	 */
	@Override
	public Object invoke(String method, String methodSignature, Object [] args){ 
		// false sends the call to the object. invokeProxy passes true to send it to the object's
		// proxy.
		return ObjectManager.findObjectAndInvoke(false, this, method, methodSignature, args);
	}

	/** (Internal)
	 * Execute a method on the proxy associated with this object
	 * @param method method to be invoked
	 * @param methodSignature the signature of the method
	 * @param args set of objects to be passed to the method invocation
	 * @return data returned from the remote client calling the method
	 */
	protected Object invokeProxy(String method, String methodSignature, Object [] args){ 
		return ObjectManager.findObjectAndInvoke(true, this, method, methodSignature, args);
	}
	
}
