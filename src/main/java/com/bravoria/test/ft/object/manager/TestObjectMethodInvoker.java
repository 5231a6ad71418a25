package com.bravoria.test.ft.object.manager;

import com.ibm.rational.test.lt.arm.ArmInfo;
import com.bravoria.test.ft.AmbiguousRecognitionException;
import com.bravoria.test.ft.ArmManage;
import com.bravoria.test.ft.IAutomaticRetry;
import com.bravoria.test.ft.IRationalThrowable;
import com.bravoria.test.ft.NestedException;
import com.bravoria.test.ft.ObjectNotFoundException;
import com.bravoria.test.ft.RationalTestError;
import com.bravoria.test.ft.SubitemNotFoundException;
import com.bravoria.test.ft.TargetGoneException;
import com.bravoria.test.ft.TestObjectMethodEventException;
import com.bravoria.test.ft.UnableToHookException;
import com.bravoria.test.ft.UnregisteredObjectException;
import com.bravoria.test.ft.WrappedException;
import com.bravoria.test.ft.application.rational_ft_impl;
import com.bravoria.test.ft.enabler.Browser;
import com.bravoria.test.ft.object.TODescribedObjectReference;
import com.bravoria.test.ft.object.TOMappedObjectReference;
import com.bravoria.test.ft.object.TestObjectReference;
import com.bravoria.test.ft.object.interfaces.DomainTestObject;
import com.bravoria.test.ft.object.interfaces.GuiTestObject;
import com.bravoria.test.ft.object.interfaces.ITestObjectReference;
import com.bravoria.test.ft.object.interfaces.TestObject;
import com.bravoria.test.ft.object.manager.interfaces.MarshallerAgent;
import com.bravoria.test.ft.object.map.IMappedTestObject;
import com.bravoria.test.ft.object.map.SpyMappedTestObject;
import com.bravoria.test.ft.script.ITestObjectMethodState;
import com.bravoria.test.ft.script.List;
import com.bravoria.test.ft.script.ProcessName;
import com.bravoria.test.ft.script.RationalTestScript;
import com.bravoria.test.ft.script.ScriptCommandFlags;
import com.bravoria.test.ft.services.FtInstallOptions;
import com.bravoria.test.ft.services.ILog;
import com.bravoria.test.ft.services.IPlaybackMonitor;
import com.bravoria.test.ft.sys.DynamicEnabler;
import com.bravoria.test.ft.sys.InvalidSpyMemReference;
import com.bravoria.test.ft.sys.InvokeTimeoutException;
import com.bravoria.test.ft.sys.OSProcess;
import com.bravoria.test.ft.sys.OSProcessInformation;
import com.bravoria.test.ft.sys.OperatingSystem;
import com.bravoria.test.ft.sys.RemoteProxyReference;
import com.bravoria.test.ft.sys.SpyPriorityQueue;
import com.bravoria.test.ft.sys.SpyValue;
import com.bravoria.test.ft.sys.SpyVector;
import com.bravoria.test.ft.sys.TestContext;
import com.bravoria.test.ft.sys.Transaction;
import com.bravoria.test.ft.sys.graphical.Keyboard;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;
import com.bravoria.test.ft.util.OptionManager;
import com.bravoria.test.ft.value.RegularExpression;
import com.bravoria.test.util.ServiceBroker;
import com.bravoria.test.util.regex.Regex;

import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 
 * <p><b>Invokes a method on a TO. If necessary, also finds object.
 * Tracks state of invocation and exceptions.</b></p>
 * 
 *
 */
public class TestObjectMethodInvoker
   extends Transaction.Retryer
   implements ITestObjectMethodState
{
   public static final int MAX_ERRORS_PER_INVOKE = 3;
   private int nErrors = 0;

   public static final int MAX_INVOKE_NESTING = 3;
   private static int nInvokeNesting = 0;

   private static FtDebug debug = new FtDebug("testobjectmethodinvoker");
       
   // private objects used for the overall invoker process
   private TestObject originalTestObject;
   private boolean shouldInvokeMethodOnProxy;
   private TestObject foundTestObject;
   private String method;
   private String methodSignature;
   private Object[] args;

   // members related to ScriptCommandFlags
   private ScriptCommandFlags scriptCommandFlags = null; 

   // timeouts, in msec
   private long maximum_find_object_time_msec = 0;
   private long find_object_delay_between_retries_msec = 0;

   // results of the method invocation
   private Throwable cachedThrowable = null;
   private Object returnValue = null;

   // test objects registered during this invocation, unregistered when it ends
   private Vector testObjectsRegisteredForMethodInvocation = null;
   
   // recognition fields
   private int bestFailingScore = Integer.MAX_VALUE;
   /**
    * Starts as the generic message, which selects the plain not-found text unless a failing
    * candidate is recorded.
    */
   private String bestFailingDescription = NO_OBJECT_FOUND;
   private SpyPriorityQueue candidates = null;
   private SpyVector path = null;
   
   // fields to handle incorrect state candidates
   private SpyPriorityQueue incorrectStateCandidates = null;  
   private String incorrectStateTODescription = "";
   /**
    * -1 is the sentinel for no incorrect-state candidate seen. Lower incorrectStateScore values
    * replace higher ones.
    */
   private ScriptCommandFlags incorrectStateFlags = new ScriptCommandFlags(-1L);  
   private int incorrectStateScore = Integer.MAX_VALUE;  
   private boolean ignore_incorrect_state_mode = false; 

   // internal control of events and exceptions
   private boolean fireEvents = true;
   private boolean throwExceptions = true;

   // anchor recognition warnings, reported as events
   private Vector anchorRecognitionWarningList = null;
   private boolean anchorRecognitionWarningAlreadyGiven = false;
   
   private class AnchorWarning {
       public TestObject anchorMTO;
       public TestObject anchorTestObject;
       public int warningScore = 0;
   }

   // this represents how much progress has been made
   private static final int CHECK_FOR_BOUND_OBJECT =  0;// invoke directly
   private static final int BEFORE_OBJECT_FOUND =     1;// do cross-proc find
   private static final int OBJECT_NOT_FOUND =        2;// throw OFE, else restart
   private static final int AMBIGUOUS_RECOGNITION =   3;// throw AMBE, else restart
   private static final int OBJECT_FOUND =            4;// warning, then invoke directly
   private static final int BEFORE_METHOD_INVOKED =   5;// ready to invoke object method
   private static final int EXCEPTION_IN_METHOD =     6;// restart, exception caught
   private static final int RETURN_VALUE =            7;// we're done, return value

   private int state = CHECK_FOR_BOUND_OBJECT;

   private boolean weFoundObject = false;
   
       //	 these fields handle the recognition warning that can be given
   private int warningScore = 0;
   private boolean recognitionWarningAlreadyGiven = false;

     // misc fields used 
   private static final String NO_OBJECT_FOUND = Message.fmt("testobjectmethodinvoker.noobjectfound");
   /**
    * Set after the first find timeout. It allows the relaxed threshold and bars automatic retries
    * on invoke.
    */
   private boolean lastChance = false;
   private boolean automaticRetryWarningAlreadyGiven = false;
   private boolean ambiguousRecognitionWarningAlreadyGiven = false;
   private int ambiguousScores[] = null;
   
   private TestObject testObjectsRegisteredForEvent[];
   
   // playback monitor service, looked up when running as client
   IPlaybackMonitor pbmon = null;
   
   // recognition thresholds from the options
   private int recognition_threshold = OptionManager.getInteger("rt.recognition_threshold");
   private int recognition_threshold_lastchance = OptionManager.getInteger("rt.recognition_threshold_lastchance");
   private int ambiguous_recognition_threshold = OptionManager.getInteger("rt.ambiguous_recognition_threshold");
   private int recognition_threshold_warning = OptionManager.getInteger("rt.recognition_threshold_warning");
   
   // used for implementing HTML where state changes between MAY_EXIT and NORMAL
   // using MAY_EXIT flag to recognize TestObject
   // but changing state to NORMAL in the same web page
   private static boolean html_try_loaded =
	   FtInstallOptions.getBooleanOption("rational.test.ft.html_force_find_when_state_loaded", false);
 
   //for try command, if the searched object is not found, 
   //we should give the reason why the object is not found
   private String objectNotFoundExplanation = null;
   
	// Set true if process found for StartExecutable process
   private boolean processFound = true;

   //For generating messages with tasks for StartExecutable process
   private boolean domainFound = false;
   
   //For generating messages with tasks for StartExecutable process
   private boolean problemHooking = false;
   
   //For AppHang
   private boolean appHang = false;
   
   /* used to send ARM message to server */
   static ArmManage armMag = ArmManage.getInstance();
   String ArmTransactionName = "";
   /**
    * General constructor, with timeouts specified via Options
    * 
    * shouldInvokeMethodOnProxy  true  invoke method on the RemoteProxy 
    * across proc
    * 
    * originalTestObject         TestObject to invoke method on
    * 
    * method                     method name as string
    * 
    * methodSignature            method signature
    * 
    * args                       method arguments as array of Objects
    */
   TestObjectMethodInvoker(boolean shouldInvokeMethodOnProxy, TestObject originalTestObject, String method, String methodSignature, Object[] args)
   {
      this
            (
                  shouldInvokeMethodOnProxy,
                  originalTestObject, 
                  method,
                  methodSignature,
                  args,
                  OptionManager.getDouble("rt.time.maximum_find_object_time"),    // double
                  OptionManager.getDouble("rt.time.find_object_delay_between_retries"));// double
   }
   
   /**
    * Constructor, with timeouts specified via parameters
    * 
    * shouldInvokeMethodOnProxy  true  invoke method on the RemoteProxy 
    * across proc
    * 
    * originalTestObject         TestObject to invoke method on
    * 
    * method                     method name as string
    * 
    * methodSignature            method signature
    * 
    * args                       method arguments as array of Objects
    * 
    * timeout                    Seconds to retry find if object not found,
    * scaled with time_multiplier
    * 
    * retryInterval_sec          Seconds to pause between find retries
    * doesn't get scaled with time_multiplier
    */
   TestObjectMethodInvoker(boolean shouldInvokeMethodOnProxy, TestObject originalTestObject, String method, String methodSignature, Object[] args, double timeout, double retryInterval_sec)
   {
      this.shouldInvokeMethodOnProxy = shouldInvokeMethodOnProxy;
      this.originalTestObject = originalTestObject; 
      this.method = method;
      this.methodSignature = methodSignature;
      this.args = args; 
      // Without an original object the flags stay null, and getScriptCommandFlags then returns
      // fresh flags of -1.
      if (originalTestObject != null)
          scriptCommandFlags = new ScriptCommandFlags(originalTestObject.getObjectReference().getScriptCommandFlags());

      // multiply on_playback time standard (measured in seconds) by time_multiplier 
      double multiplier = OptionManager.getDouble("rt.time_multiplier");
      // The find timeout scales with rt.time_multiplier and the retry delay does not. For example,
      // 20 s at a multiplier of 1.5 gives 30000 ms, while a 1 s delay stays 1000 ms.
      maximum_find_object_time_msec = (long) (timeout * multiplier * 1000);
      find_object_delay_between_retries_msec = (long) (retryInterval_sec * 1000);
      state = CHECK_FOR_BOUND_OBJECT;
  }  
   
   /**
    * Returns the state as a String
    * 
    * state                   the integer constant state passed in
    */
   private String getStateString(int state)
   {
        switch (state) {
        case CHECK_FOR_BOUND_OBJECT:
            return "CHECK_FOR_BOUND_OBJECT";
        case BEFORE_OBJECT_FOUND:
            return "BEFORE_OBJECT_FOUND";
        case OBJECT_NOT_FOUND:
            return "OBJECT_NOT_FOUND";
        case AMBIGUOUS_RECOGNITION:
            return "AMBIGUOUS_RECOGNITION";
        case OBJECT_FOUND:
            return "OBJECT_FOUND";
        case BEFORE_METHOD_INVOKED:
            return "BEFORE_METHOD_INVOKED";
        case EXCEPTION_IN_METHOD:
            return "EXCEPTION_IN_METHOD";
        case RETURN_VALUE:
            return "RETURN_VALUE";
        default:
            throw new Error("Unknown TestObjectMethodInvoker State");       
        }
    }
   
   /**
    * Returns true for success
    */
   public boolean invokeSuccessful() {
       if (state == RETURN_VALUE)
           return true;
       return false;
   }
   
   
   //from ITestObjectMethodState
   /**
    * Returns the TestObject that was passed in.  Should be used for TestObjectEvents.
    */ 
   public TestObject getTestObject()
   {
      return originalTestObject;
   }
   
   //from ITestObjectMethodState
   /**
    * Returns the Method that was passed in
    */
   public String getMethod()
   {
      return method;
   }

   //from ITestObjectMethodState
   /**
    * Returns the Method Signature that was passed in
    */
   public String getMethodSignature()
   {
      return methodSignature;
   }
   
   //from ITestObjectMethodState
   /**
    * Returns the Arguments that was passed in
    */
   public Object[] getArgs()
   {
      return args;
   }
      
   //from ITestObjectMethodState
   /**
    * Returns the ScriptCommandFlags
    */
   public ScriptCommandFlags getScriptCommandFlags()
   {
       return (scriptCommandFlags != null) ? scriptCommandFlags : new ScriptCommandFlags(-1L);
   }
        
   //from ITestObjectMethodState
   /**
    * Resets the invocation so that the object is searched for again.
    * When called from RationalTestScript, no further ambiguous recognition
    * event is fired.
    */
   public void findObjectAgain()
   {
       // stack[0] is this method and stack[1] its caller. Only a reset requested from
       // RationalTestScript suppresses further ambiguous-recognition events. Resets from inside
       // this class do not.
       Exception e = new Exception();
       StackTraceElement stack[] = e.getStackTrace();
       if (stack[1].getClassName().equals(RationalTestScript.class.getName()))
       	ambiguousRecognitionWarningAlreadyGiven = true;
       
      cachedThrowable = null;
      returnValue = null;
      foundTestObject = null;
      weFoundObject = false;
      lastChance = false;
      state = CHECK_FOR_BOUND_OBJECT;
   }

   //from ITestObjectMethodState
   /**
    * Sets a TestObject to be the "found object"; the method will then be
    * invoked on it.  The TestObject must be bound.
    */
   public void setFoundTestObject(TestObject foundTestObject)
   {
      // The fields and state are set before the bound check, so the check below throws only after
      // they have changed.
      cachedThrowable = null;
      
      returnValue = null;
      this.foundTestObject = foundTestObject;
      weFoundObject = false;
      lastChance = false;
      state = BEFORE_METHOD_INVOKED;
      RemoteProxyReference rpr = foundTestObject.getObjectReference().getRemoteProxyReference();
      if (rpr == null){
    	  throw new RationalTestError(Message.fmt("testobjectmethodinvoker.setfound.mustbebound"));
      }
               
   }
   
   
   //from ITestObjectMethodState
   /**
    * Sets a return value and exits.  Throwables for the TestObjectEventListener
    * and for the method invoke are discarded.
    */
   public void setReturnValue(Object returnValue)
   {
      cachedThrowable = null;
      
      state = RETURN_VALUE;
      
      this.returnValue = returnValue;
   }
   
   //from ITestObjectMethodState
   /**
    * Returns any (runtime) exception that the method may have thrown, including
    * any IRationalThrowable objects, etc.  If this is NULL, and state is 
    * RETURN_VALUE, then the method invocation was successful.
    */
   public Throwable getThrowable()
   {
      return cachedThrowable;
   }
   
   //from ITestObjectMethodState
   /**
    * Returns the class name of any (runtime) exception that the method may have thrown, including
    * any IRationalThrowable objects, etc. If this is NULL, and state is 
    * RETURN_VALUE, then the method invocation was successful
    */
 public String getThrowableClassName() {
     if (cachedThrowable == null)
          return null;
     if (cachedThrowable instanceof IRationalThrowable)
         return ((IRationalThrowable) cachedThrowable).getClassName();
     return cachedThrowable.getClass().getName();
  }
   
   //from ITestObjectMethodState
   /**
    * Returns the message string from any (runtime) exception that the method may have thrown, including
    * any IRationalThrowable objects, etc.  If this is NULL, and state is 
    * RETURN_VALUE, then the method invocation was successful
    */
 public String getThrowableMessage() {
     if (cachedThrowable == null)
          return null;
     return cachedThrowable.getMessage();
  }
   
   /**
    * Disable all events
    */
   void disableEvents()
   {
      fireEvents = false;
   }

   /**
    * We fire events when there's an EventListenter
    */
   boolean weFireEvents()
   {
      if (fireEvents && ObjectManagerInternal.getEventListener() != null)
         return true;
      else 
         return false;
   }
   
     /**
    * Disable all exceptions
    */
   void disableExceptions()
   {
      throwExceptions = false;
   }
   
  
   
    
   /**
    * nInvokeNesting is static, so it counts invokes re-entered from listener callbacks across all
    * invokers. At 3 levels the call is refused before recursion can overflow the stack.
    */
   Object findObjectAndInvoke()
   {
         // imposes maximum limits on nesting so that we avoid StackOverflowError    
      if (nInvokeNesting >= MAX_INVOKE_NESTING)
         throw new TestObjectMethodEventException(Message.fmt("testobjectmethodinvoker.eventnestedtoodeeply", new Integer(MAX_INVOKE_NESTING)));
      
         // we register proxyReferences for every findObject so on the
     // Invoke we can get some TestObject and pass them to the event listener
     // but we unregister them all right away so they don't hang around & leak
      nInvokeNesting++;
      try
      {
         return findObjectAndInvokeInternal();
      }
      finally
      {
         try
         {
            // Objects registered during this invoke carry the suffix ".TO" plus the current
            // nesting level. Unregistering must use the same level, so it runs before the
            // decrement in the inner finally.
            ObjectManagerInternal.unregister
            (
                  testObjectsRegisteredForMethodInvocation,
                  TestContext.getMailslotName(),
                  ".TO"+nInvokeNesting
            );
         }
         finally
         {
            // Decrementing in a finally keeps the count right even when unregister throws.
            nInvokeNesting--;
            testObjectsRegisteredForMethodInvocation = null;
         }
      }
   }

   
   /**
    * A failed screen-rectangle lookup is recorded as "<unknown>" so the description can still be
    * built.
    */
   private String getRemoteObjectDescription(TestObject o)
   {
      Hashtable h = o.getRecognitionProperties();
      if (h == null)
         h = new Hashtable();
      if (o instanceof GuiTestObject)
      {
         Rectangle rect = null;
         try
         {
            rect = ((GuiTestObject)o).getScreenRectangle();
            h.put("screenRectangle", rect);
         }
         catch(Throwable e)
         {
            debug.stackTrace("error getting rectangle for remoteObjectDescription", e, FtDebug.DEBUG_LEVEL);
            h.put("screenRectangle", "<unknown>");
         }
      }
      return h.toString();
   }
   
   //	 Give warning to user - we found the object, but via recognition.
   // Called from OBJECT_FOUND; recognitionWarningAlreadyGiven
   // prevents it from getting called again and again
   private void recognitionWarning(TestObject to)
   {
       if (warningScore == 0)
           return;
       // onRecognitionWarning fires at most once per invoker, and never for a score of 0.
       if (!recognitionWarningAlreadyGiven)
       {
           recognitionWarningAlreadyGiven = true;
           ObjectManagerInternal.getEventListener().onRecognitionWarning(this, to, warningScore);
       }
   }
   
   
   /**
    * Internal methods which call out to the EventListeners.  There's state management to figure out
    * how many times to invoke each event listener.
    */
   private Object findObjectAndInvokeInternal()
   {      
      // Per-call counters and warning flags are reset, so an invoker reused by a listener starts
      // fresh.
      nErrors = 0;
      bestFailingScore = Integer.MAX_VALUE;
      bestFailingDescription = NO_OBJECT_FOUND;
      lastChance = false;
	  boolean tryAgain = false;
	  ambiguousRecognitionWarningAlreadyGiven = false;

	  boolean localTestContextReferenceIsClient = TestContext.getRunningTestContextReference().isClient();
	  if (localTestContextReferenceIsClient)
		pbmon = 
			(IPlaybackMonitor)ServiceBroker.getServiceBroker().findService(IPlaybackMonitor.class.getName());
	  // This loop keeps restarting the find if the previous attempt times out or fails.
      // when exceptions are thrown, the try-catch blocks below change the tryAgain member
      do
      {
         // Event arrays from the previous pass are cleared so a stale ambiguous set is never
         // reported.
         clearEventInfo();

         tryAgain = false;
         try
         {
            // The first pass is bounded by maximum_find_object_time_msec. After that times out,
            // one more pass runs with a zero timeout and lastChance set, so findObjectInner also
            // accepts scores up to recognition_threshold_lastchance. Only a second timeout leads
            // to OBJECT_NOT_FOUND.
            tryRepeatedly(lastChance ? 0 : maximum_find_object_time_msec, find_object_delay_between_retries_msec);
         }
         catch(Transaction.RetryerTimeoutException e)
         {
            if (!lastChance)
            {
               lastChance = true;
               tryAgain = true;
               // In a do-while, continue jumps to the while(tryAgain) test, not to the top of the
               // body. tryAgain was just set to true, so the loop runs one more pass with
               // lastChance set.
               continue;
            }
            else
            {
               state = OBJECT_NOT_FOUND;
            }
         }
         
               // if we hooked any objects, add them to list for unregistering later
         // - unregistering is done right here in findObjectAndInvoke 
         if (testObjectsRegisteredForEvent != null)
         {
            if (testObjectsRegisteredForMethodInvocation == null)
               testObjectsRegisteredForMethodInvocation = new Vector();
            int n = testObjectsRegisteredForEvent.length;
            for (int i=0; i<n; i++)
               testObjectsRegisteredForMethodInvocation.addElement(testObjectsRegisteredForEvent[i]);
         }

         if (state == RETURN_VALUE || state == OBJECT_FOUND)
         {
                     // we've really been successful
         }
         else
         {
            // Counts passes that end neither found nor returned. With MAX_ERRORS_PER_INVOKE of 3,
            // the fourth such pass throws, which bounds restarts made by listeners or the
            // ignore-state retry.
            nErrors++;
                        // just to limit an infinite loop on recognition errors
            if (nErrors > MAX_ERRORS_PER_INVOKE){
               throw new TestObjectMethodEventException(Message.fmt("testobjectmethodinvoker.toomanyexceptions",
                     method, originalTestObject.toString(), new Integer(MAX_ERRORS_PER_INVOKE)));
            }
         }
   
         if (debug.DEBUG)
            debug.verbose("findObjectAndInvokeInternal - state switch: "+getStateString(state));
   
         // Each case fires its listener event before acting. The listener can change state through
         // ITestObjectMethodState (setReturnValue, setFoundTestObject, findObjectAgain), so every
         // case checks state again afterwards. A changed state falls through to tryAgain and
         // another pass.
         switch (state)
         {
            case OBJECT_NOT_FOUND:
            	 if (weFireEvents())
                 {
            		 if(pbmon != null){
 					    pbmon.setWaiting(false);
 					    // we want to display the simplifiedScript Line first
 					    int lineNum = (RationalTestScript.getTopScript()).getSimplifiedScriptLine();
 					    
 					    if (lineNum > 0) {
 					        pbmon.setScriptLine(lineNum);
 					    }
 					    else
 					    {
 					    	pbmon.setScriptLine(RationalTestScript.getTopScriptLineNumber());
 					    }
               
 					}
            		if (debug.DEBUG)
                       debug.verbose("TestObjectMethodInvoker.findObjectAndInvoke - invoking onObjectNotFound");
                    ObjectManagerInternal.getEventListener().onObjectNotFound(this);
                 }
            	 
            	 else
               if (debug.DEBUG)
                  debug.verbose("TestObjectMethodInvoker.findObjectAndInvoke - weFireEvents FALSE - don't invoke onObjectNotFound");
                              
               // The state is still OBJECT_NOT_FOUND only if the listener did not intervene.
               // Otherwise the loop continues from the state the listener set.
               if (state == OBJECT_NOT_FOUND)
               {
                  if (throwExceptions)
                  {
                	  // Set only by an invoke timeout in findObjectInner. The explanation then
                	  // replaces the usual not-found message.
                	  if(objectNotFoundExplanation != null){
                		  //if it is for a try command, give reason why object not found
                		  throw new ObjectNotFoundException(objectNotFoundExplanation);
                	  }
                    String s;
                    ScriptCommandFlags expectedState = getScriptCommandFlags();
                    // Sentinel: -1 means no incorrect-state candidate was ever recorded. Then, or
                    // when its flags are the expected ones, the plain or best-failing message is
                    // used. Otherwise the message names both the expected flags and the flags
                    // the candidate was found with.
                    if (incorrectStateFlags.getFlags() == -1L || 
                    		expectedState.getFlags() == incorrectStateFlags.getFlags())
					if (bestFailingDescription.equals(NO_OBJECT_FOUND))
                        s = Message.fmt("testobjectmethodinvoker.notfound", originalTestObject.toString());
                 else
                      s = Message.fmt("testobjectmethodinvoker.notfound.bestfailing", 
                            originalTestObject.toString(), Integer.toString(bestFailingScore), bestFailingDescription);
                    
                 	 else {
                    	// With the html_force_find_when_state_loaded install option on and that
                    	// recorded flag value, the invoker does not throw. It switches into
                    	// ignore-state mode and restarts the search, so incorrect-state candidates
                    	// are then taken as normal ones. nErrors still bounds the restarts.
                    	if (html_try_loaded && 
                         		incorrectStateFlags.getFlags() == 4L) {
		                         /*if HTML is active, we will set the flag to ignore state*/
		                         debug.error("IGNORING INCORRECT STATE MODE");
		                         ignore_incorrect_state_mode = true; // now if no object is found, we should ignore state.
		                         tryAgain = true;
		                         findObjectAgain();
		                         // This leaves only the switch. tryAgain is already true, so the
		                         // do-while restarts from CHECK_FOR_BOUND_OBJECT, which
		                         // findObjectAgain set.
		                         break; // break out of switch
		                     }
                         s = Message.fmt(
                             "testobjectmethodinvoker.notfound.badstate", 
                             originalTestObject.toString(), expectedState.toString(), 
                               incorrectStateTODescription, incorrectStateFlags.toString());
					}
                    throw new ObjectNotFoundException(s);
                  }
                  else
                     return null;   // well, we didn't find the object, as expected
               }
               tryAgain = true;
            break;
               
            case AMBIGUOUS_RECOGNITION:
               if (debug.DEBUG)
                  debug.verbose("TestObjectMethodInvoker.findObjectAndInvoke - AMBIGUOUS_RECOGNITION");
               // foundTestObject is cleared before the event. The listener can then pick one of
               // the ambiguous candidates with setFoundTestObject, which moves state away from
               // AMBIGUOUS_RECOGNITION.
               if (weFireEvents() && ! ambiguousRecognitionWarningAlreadyGiven)
               {
                  foundTestObject = null;
                  ObjectManagerInternal.getEventListener().onAmbiguousRecognition(this, testObjectsRegisteredForEvent, ambiguousScores);
               }
               if (state == AMBIGUOUS_RECOGNITION)
                  if (throwExceptions)
                  {
                     if (weFireEvents())
                     {
                         // The ambiguous exception message is different for the html log type
                         String msgKey = "testobjectmethodinvoker.ambiguousrecognition.non_html";
                         ILog log = rational_ft_impl.getLog();
                         if (log!=null){
                             String lgType = log.getLogType();
                             if (lgType != null && lgType.equalsIgnoreCase("html"))
                                 msgKey = "testobjectmethodinvoker.ambiguousrecognition";
                         }
                         
                         // The message uses the first two ambiguous scores and objects.
                         // storeAmbiguousRecognitionEventInfo has filled both arrays in the same
                         // order.
                         String s = Message.fmt(msgKey, new Object[]{originalTestObject.toString(), 
     							 							String.valueOf(ambiguousScores.length),  
     							 							String.valueOf(ambiguousScores[0]), 
     							 							getRemoteObjectDescription(testObjectsRegisteredForEvent[0]), 
     							 				 			String.valueOf(ambiguousScores[1]), 
     							 				 			getRemoteObjectDescription(testObjectsRegisteredForEvent[1])});
                         throw new AmbiguousRecognitionException(s);
                     }
                     else
                         throw new AmbiguousRecognitionException();
                  }
                  else
                     return null;
               tryAgain = true;
            break;
            
            case OBJECT_FOUND:
               // OBJECT_FOUND survives tryRepeatedly only when findObjectInner took the
               // recognition-warning path. That path requires weFireEvents() and a registered
               // object, so either check failing means an inconsistent state.
               if (!weFireEvents())
                  throw new Error("state Error in TestObjectMethodInvoker: OBJECT_FOUND");               
               if (testObjectsRegisteredForEvent[0] == null)
                  throw new Error("TestObjectMethodInvoker: null object in OBJECT_FOUND ");
               tryAgain = true;
               this.recognitionWarning(testObjectsRegisteredForEvent[0]);
               // Unless the listener redirected it, the next pass skips the find and invokes on
               // foundTestObject.
               if(state==OBJECT_FOUND)
               {   state = BEFORE_METHOD_INVOKED; }
               
               break;
               
            case EXCEPTION_IN_METHOD:
               // A MAY_EXIT inputKeys or inputChars can leave modifier keys held when it fails, so
               // they are released before reporting.
               if(getScriptCommandFlags().isMayExit()&&(this.getMethod().equalsIgnoreCase("inputKeys")||this.getMethod().equalsIgnoreCase("inputChars"))){
            	   //If there are Modifier Keys activated by a key_pressed_MAY_EXIT call, it must be reset.  		
				   Keyboard.setModifierKeys(0);
			    }
                  if (weFireEvents())
                  {
                     TestObject testObjectForEvent = null;
                     if (testObjectsRegisteredForEvent != null)
                        testObjectForEvent = testObjectsRegisteredForEvent[0];
                     // The event target is the object registered after the failure, if any, else
                     // the original object when it is already bound.
                     if (testObjectForEvent == null && originalTestObject.getObjectReference().isBound())
                        testObjectForEvent = originalTestObject;
                            // The else-chain picks one outcome. A SubitemNotFoundException gets
                            // its own event. A MAY_EXIT command with no bound object to report on
                            // has its exception dropped, so nothing is thrown below. Any other
                            // exception, except one from event nesting or error limits, goes to
                            // onTestObjectMethodException.
                            if (cachedThrowable instanceof SubitemNotFoundException)
                                ObjectManagerInternal.getEventListener().onSubitemNotFound(this, testObjectForEvent, ((SubitemNotFoundException)cachedThrowable).getMessage());
                    		    else
         				        if (testObjectForEvent == null && getScriptCommandFlags().isMayExit())
                	           cachedThrowable = null;  // drop this exception
                    else if(!(cachedThrowable instanceof TestObjectMethodEventException ))
                 	      ObjectManagerInternal.getEventListener().onTestObjectMethodException(this, testObjectForEvent);
                 }
                 
               // A null cachedThrowable here means the exception was dropped above or by the
               // listener, so null is returned instead of throwing.
               if (state == EXCEPTION_IN_METHOD)
               {
                   if (throwExceptions && cachedThrowable != null)
                   {
                        if (debug.DEBUG && ! method.equals("close"))
                            debug.stackTrace("Remote invoke exception", cachedThrowable, FtDebug.WARNING);
                        // invokeMethod stores either an IRationalThrowable or a WrappedException
                        // of the original, so this cast matches what it stored. The message adds
                        // the method name and the test object to the context before rethrowing.
                        IRationalThrowable rationalThrowable = (IRationalThrowable)cachedThrowable;
                        rationalThrowable.setContextDescription(
                             Message.fmt("testobjectmethodinvoker.contextdescription", method, originalTestObject.toString()));
                        rationalThrowable.throwIt();
                  }
                  else
                     return null;   // exception was thrown by method, but we don't care
               }
               tryAgain = true;
            break;
            
         }
         
         // Reached either from a successful invokeMethod or from a listener's setReturnValue.
         // Anchor warnings collected during the search are reported only now, on success.
         if (state == RETURN_VALUE)
         {
                 if(getScriptCommandFlags().isMayExit()&&(this.getMethod().equalsIgnoreCase("inputKeys")||this.getMethod().equalsIgnoreCase("inputChars")))
				   Keyboard.setModifierKeys(0); // Called after an inputChar() or inputkey_MayExit() to reset the state.
				   
            if (debug.DEBUG)
               debug.verbose("TestObjectMethodInvoker.findObjectAndInvoke - RETURN_VALUE");
            reportAnchorRecognitionWarnings();
            return returnValue;
         }
      } while(tryAgain);
      // The loop also ends when no case requested another pass. The playback monitor is reset to
      // no waiting and script line 0.
      if(localTestContextReferenceIsClient)
       if(pbmon != null){
      	 pbmon.setWaiting(false);
      	 pbmon.setScriptLine(0);
       }
      return returnValue;
   }
   
    private void    reportAnchorRecognitionWarnings()
    {
        if (debug.DEBUG)
            debug.verbose("findObjectAndInvokeInternal - in reportAnchorRecognitionWarnings");
        // Each anchor warning is reported with originalTestObject set temporarily to the anchor's
        // mapped object, so listeners see the anchor as the subject. It is restored afterwards.
        if (weFireEvents() && !anchorRecognitionWarningAlreadyGiven) {
            if (debug.DEBUG)
                debug.verbose("findObjectAndInvokeInternal - anchorRecognitionWarningAlreadyGiven == false");
            anchorRecognitionWarningAlreadyGiven = true;
            if (anchorRecognitionWarningList != null) {
                TestObject tempOriginalTestObject = originalTestObject;
                int count = anchorRecognitionWarningList.size();
                if (debug.DEBUG)
                    debug.verbose("findObjectAndInvokeInternal - anchorRecognitionWarningList size = "+count);
                for (int i = 0; i < count; i++) {
                    AnchorWarning aw = (AnchorWarning)anchorRecognitionWarningList.elementAt(i);
                    originalTestObject = aw.anchorMTO;
                    ObjectManagerInternal.getEventListener().onRecognitionWarning(this, aw.anchorTestObject, aw.warningScore);
                }
                originalTestObject = tempOriginalTestObject;
            }
        }
    }

   private void checkforBoundObject()
   {
      if (state != CHECK_FOR_BOUND_OBJECT)
         return;
      
      TestObjectReference ref = originalTestObject.getObjectReference();

      // A bound object is invoked directly, and a described one is found through its description.
      // Anything else needs the cross-process search, which supports only process anchors here.
      if (ref.isBound())
      {
         if (debug.DEBUG)
            debug.verbose("is Bound Object!!!");

         foundTestObject = originalTestObject;
         state = BEFORE_METHOD_INVOKED;
      }
      else if(ref.isDescribed())
      {
    	  getDescribedObject();
      }
      else
      {
         state = BEFORE_OBJECT_FOUND;
         if (ref.getRemoteProxyReference() != null)
            throw new RuntimeException("Unimplemented feature - TestObject can only be anchored to a process for now");
      }
   }
   
   /**
    * Finds the object for a described object reference
    */
   private boolean getDescribedObject()
   {
  	  TODescribedObjectReference describedObjRef = 
  		  (TODescribedObjectReference) originalTestObject.getObjectReference();
		foundTestObject = describedObjRef.find();

		// unregister the found object so that it stays temporary
		RemoteProxyReference ref = foundTestObject.getObjectReference().getRemoteProxyReference();
		// The found object is unregistered remotely, so the described object stays temporary. The
		// local TestObject keeps its proxy reference for this invoke.
		ref.getTestContextReference().invoke(
				TestContext.INVOKE_REGISTERED,
				foundTestObject.getObjectReference().getRemoteProxyReference().getObjectId(),
				"unregister", null, null);

       state = BEFORE_METHOD_INVOKED;
       return true;		

   }
   
   private static class DomainsForName
   {
      Vector v = new Vector();
      
      DomainsForName(String domainName, OSProcessInformation pi)
      {
    	  if (debug.DEBUG){
    		  debug.verbose("TestObjectMethodInvoker.DomainsForName = domainName = " + domainName);
    		  if (pi!=null) debug.verbose("TestObjectMethodInvoker.DomainsForName - limiting TestContext by process");
    	  }
          TestContext.Reference[] testContextReferences = TestContext.getTestContexts();
          int numContexts = testContextReferences.length;
          if (debug.DEBUG)
              debug.verbose("tryOnce, numContexts="+numContexts);
          for (int i = 0; i < numContexts; i++) {
              TestContext.Reference tc = testContextReferences[i];
              try {
            if (debug.DEBUG)
               debug.verbose("TestObjectMethodInvoker.DomainsForName - tc mailslot name = " + tc.getMailslotName());
            if (debug.DEBUG)
               debug.verbose("TestObjectMethodInvoker.DomainsForName - tc process id = " + tc.getProcessId());
                  // Every valid context supporting the domain is listed, except the running one.
                  // Contexts limited by process id must match it, and a context that vanishes
                  // while being queried is skipped.
                  if (tc.isValid() && tc.isDomainSupported(domainName)) {
                      // skip the test context this query is being called from
                      if (!tc.equals(TestContext.getRunningTestContextReference())) {
            		if (debug.DEBUG)
               			debug.verbose("TestObjectMethodInvoker.DomainsForName - domain is supported!");
                          if (pi == null || pi.processId == tc.getProcessId()) {
               if (debug.DEBUG)
              	debug.verbose("TestObjectMethodInvoker.DomainsForName - adding a DomainTestObject to vector");
                              DomainTestObject dom = new DomainTestObject(tc, domainName);
                              v.addElement(dom);
                          }
                      }
                  }
              }
              catch(RuntimeException e) {
                  if (debug.DEBUG)
                      debug.warning("while asking DomainsForName, TestContext is now gone!");
              }
          }
            
      }

      DomainsForName(String domainName, ProcessName processName)
      {
      if (debug.DEBUG){
    	  debug.verbose("TestObjectMethodInvoker.DomainsForName = domainName = " + domainName);
    	  if (processName!=null) {
    		  debug.verbose("TestObjectMethodInvoker.DomainsForName - limiting TestContext by process");
    	  }
      }
          TestContext.Reference[] testContextReferences = TestContext.getTestContexts();
          int numContexts = testContextReferences.length;
          if (debug.DEBUG){
              debug.verbose("tryOnce, numContexts="+numContexts);
		  }
          for (int i = 0; i < numContexts; i++) {
              TestContext.Reference tc = testContextReferences[i];
              try {
                 if (debug.DEBUG)
                    debug.verbose("TestObjectMethodInvoker.DomainsForName - tc mailslot name = " + tc.getMailslotName());
                 if (debug.DEBUG)
                    debug.verbose("TestObjectMethodInvoker.DomainsForName - tc process name = " + tc.getProcessName());
                  if (tc.isValid() && tc.isDomainSupported(domainName)) {
                      // skip the test context this query is being called from
                      if (!tc.equals(TestContext.getRunningTestContextReference())) {
                          if (debug.DEBUG)
                              debug.verbose("TestObjectMethodInvoker.DomainsForName - domain is supported!");
                          if (debug.DEBUG)
                              debug.verbose("TestObjectMethodInvoker.DomainsForName - test process name or pattern = " + processName);
                          if (processName == null || processName.equals(tc.getProcessName())) {
                              if (debug.DEBUG)
                                  debug.verbose("TestObjectMethodInvoker.DomainsForName - adding a DomainTestObject to vector");
                              DomainTestObject dom = new DomainTestObject(tc, domainName);
                              v.addElement(dom);
                          }
                      }
                  }
              }
              catch(RuntimeException e) {
                  if (debug.DEBUG)
                      debug.warning("while asking DomainsForName, TestContext is now gone!");
              }
          }
            
      }

      boolean hasMoreDomains()
      {
         if (v != null && v.size() > 0)
            return true;
         else
            return false;
      }
      
      /**
       * Domains are handed out in the order they were listed, each only once.
       */
      DomainTestObject nextDomain()
      {
         if (! hasMoreDomains())
            return null;
         DomainTestObject dom = (DomainTestObject)v.firstElement();
         v.removeElementAt(0);
         return dom;
      }
      
      void removeAllElements()
      {
         v.removeAllElements();
      }
      
   }
   
   TestObject getTestObjectFromCandidate(RecognitionCandidate rc, long scriptCommandFlags)
   {
      return new TestObject(
            TestObjectReference.create(
               new RemoteProxyReference(
                  rc.getTestContext(), 
                  rc.getRegisteredObjectId(), 
                  "com.bravoria.test.ft.object.interfaces.TestObject"
               ),
               scriptCommandFlags
             )
      );
   }
   
   Hashtable getRemoteRecognitionProperties(TestContext.Reference tcRef, Object objectId)
   {
     try
     {
        return (Hashtable) tcRef.invoke(
           TestContext.INVOKE_REGISTERED,
           objectId,
           "getRecognitionProperties",
           "()",
           null
        );
     }
     catch(Throwable e)
     {
        // Any remote failure counts as having no properties. Callers then report NO_OBJECT_FOUND.
        return null;
     }
   }

   private void findTargetObject()
   {
      if (state != BEFORE_OBJECT_FOUND)
         return;

      // This local lookup shadows the pbmon field. The finally block clears the finding flag even
      // when the search throws a retry exception.
      IPlaybackMonitor pbmon =
          (IPlaybackMonitor)ServiceBroker.getServiceBroker().findService(IPlaybackMonitor.class.getName());
      try {
          if (pbmon != null)
              pbmon.setFinding(true);
   
      boolean doAnchoredFind = false;
      TestObjectReference ref = originalTestObject.getObjectReference();
      // Only mapped references can carry an anchor. Every other reference goes through the
      // unanchored search.
      if (ref instanceof TOMappedObjectReference)
      {
         ITestObjectReference anchorRef = ref.getAnchor();
         if(anchorRef != null)
         {
                     // this could be something like a TestObject
                     doAnchoredFind = true;
                     findTargetObjectWithAnchor(originalTestObject, anchorRef);
         }
      }
   
      if(! doAnchoredFind)
         findObjectInner(originalTestObject);
      }
      finally {
          if (pbmon != null)
              pbmon.setFinding(false);
      }
   }

   private void findTargetObjectWithAnchor(TestObject objectToFind, ITestObjectReference anchorRef)
   {
        ITestObjectReference innerAnchorRef = anchorRef.getAnchor();
        // When the anchor has its own anchor, that anchor is found first, recursively. The bound
        // object it yields then anchors the search for objectToFind, so a chain of anchors
        // resolves from the outermost inward.
        if (innerAnchorRef != null && innerAnchorRef instanceof TestObjectReference) {
            TestObject anchorTO = new TestObject((TestObjectReference)innerAnchorRef);
      TestObject innerMTO = new TestObject(anchorRef.getMappedTestObject(), anchorTO);
            // The recursive call leaves the found anchor in foundTestObject, which is read right
            // after it.
            findTargetObjectWithAnchor(innerMTO, innerAnchorRef);
            TestObjectReference boundAnchorRef = foundTestObject.getObjectReference();
            findTargetObjectWithAnchorInner(objectToFind, boundAnchorRef);
        }
        else
        if (anchorRef instanceof TestObjectReference)
        		findTargetObjectWithAnchorInner(objectToFind, (TestObjectReference) anchorRef);
   }
   
   /**
    * Anchor kinds are checked in this order: unregistered mapped, bound, process. An anchor of
    * none of these kinds leaves state at BEFORE_OBJECT_FOUND, so nothing is invoked on this
    * attempt.
    */
   private void findTargetObjectWithAnchorInner(TestObject objectToFind, TestObjectReference anchorRef)
   {
      if (anchorRef instanceof TOMappedObjectReference)
      {
         // object to find is TMO, but anchor is unregistered MTO.  TQ knows how to search from MTO
         findObjectWithMTOAnchor(objectToFind, anchorRef);
      }
      else
      if (anchorRef.isBound())
      {
         findObjectWithBoundAnchor(objectToFind, anchorRef);
      }
      else
      if (anchorRef.isProcess())
      { 
         // this refers to a process, no restrictions on object search
         findObjectWithProcessAnchor(objectToFind, anchorRef);
       } 
   }
   
   private ProcessName findProcessToInfestForTestObject(IMappedTestObject pmto){
	   ProcessName processName = null;  
		if(pmto !=null){
    			Object property = null;
 				// A String .browserName triggers Browser.infestNS4xOnDemand before the process
 				// lookup.
 				property = pmto.getProperty(".browserName");
    			if (property != null && property instanceof String)
    				Browser.infestNS4xOnDemand();
    			property = pmto.getProperty(".processName");
    			// A missing .processName is looked up on the owner. A value of any other type
    			// leaves processName null, so the search is not narrowed by process.
    			if (property == null) {
    				IMappedTestObject ownerObject = pmto.getOwner();
    				if (ownerObject != null) {
    					property = ownerObject.getProperty(".processName");
    				}
    			}
					    
                if (property != null) {
        			if (property instanceof ProcessName)
            			processName = (ProcessName)property;
        			else if (property instanceof String){
        				processName = new ProcessName((String)property);
        			}
            		else if (property instanceof RegularExpression){
            			processName = new ProcessName((RegularExpression)property);
            		}
            		if(processName != null){	
                		// For a pattern, every running process whose name matches is hooked.
                		// processFound ends false only when none matched.
                		if (processName.isRegularExpression()) {
        					OSProcess[] processes = OperatingSystem.getProcessList();
        					if (debug.DEBUG)
        						debug.verbose("hooking all processes that match the pattern: "+processName);
        					Regex r = new Regex(((RegularExpression)processName.getProcessName()).getPattern(), Regex.MATCH_CASEINDEPENDENT);
        					boolean found = false;
        					for (int iProc = 0; iProc< processes.length; iProc++) {
        						if (r.matches(processes[iProc].processName)) {
        							found = true;
        							try {
        								DynamicEnabler.hookProcess(processes[iProc].processId);
        								problemHooking = false;
       							} catch(RuntimeException exc) {
       								/* Hooking will be retried; flag the problem so that a
       								 * failure at timeout can be reported.
       								 */ 
       								if (exc instanceof IAutomaticRetry){
       									// A retryable hook failure restarts the whole attempt and
       									// flags problemHooking for the final report. Other
       									// failures propagate.
       									problemHooking = true;
       									throw new Transaction.RetryerRestartException();
       								}
       								else
       									throw exc;
       							}
       						}
       						if(!found){
       							processFound = false;
       						}
       						else
       							processFound = true;
       					}
        				return processName;
               	}
        					// A name starting with "sapl", in any case, hooks only the first
        					// running process whose name starts the same way. The returned name is
        					// then that process's exact name. If none is running, the name is
        					// returned unchanged without hooking.
        					if(processName.toString().toLowerCase().startsWith("sapl")){
        					OSProcess[] processes = OperatingSystem.getProcessList();		
    						String pname = null;
            				for (int iProc = 0; iProc< processes.length; iProc++) {
            					pname = processes[iProc].processName;
            					// hook the first matching process only
            					if(pname.toLowerCase().startsWith("sapl")){
            						try {
            							DynamicEnabler.hookProcess(pname);
            							processName = new ProcessName(pname);
            							return processName;
            						}
            						catch(RuntimeException exc) {
            							/* Hooking will be retried; flag the problem so that a
            							 * failure at timeout can be reported.
            							 */ 
            							if (exc instanceof IAutomaticRetry){
           									if(exc instanceof UnableToHookException){
            									int type = ((UnableToHookException)exc).getErrorType();
            									//Process not found
               									if(type == UnableToHookException.PROCESS_NOT_FOUND)
               		        						processFound = false;
               									else problemHooking = true;
           									}
           									throw new Transaction.RetryerRestartException();
            							}
            							else
            								throw exc;
            						}
            					}
            				}
            				return processName;
        					}
        			if (debug.DEBUG)
        					debug.verbose("hooking all processes with name: " + processName); 
        					
        		   	try {
        	  		    	DynamicEnabler.hookProcess((String)processName.getProcessName());
                        processFound = true;
                        problemHooking = false;
        			} catch(RuntimeException exc) {
        				/* Hooking will be retried; flag the problem so that a
        				 * failure at timeout can be reported.
        				 */ 
        				if (exc instanceof IAutomaticRetry){
        							if(exc instanceof UnableToHookException){
        								int type = ((UnableToHookException)exc).getErrorType();
        								//Process not found
        								if(type == UnableToHookException.PROCESS_NOT_FOUND)
        										processFound = false;
        										else problemHooking = true;
        							}
        							throw new Transaction.RetryerRestartException();
        				}
        				else
        					throw exc;
        			}
                			
        		}
        			else
        				if (debug.DEBUG)
            					debug.verbose("Process name is wrong type.  The type is: " + property.getClass().getName());
        	}
		}
    		return processName;
    	}
   
   /**
    * Climbs from the top parent to its owner, repeatedly. The climb stops when there is nothing
    * higher or the next object equals the current one, and the domain name is taken from the
    * result.
    */
   private IMappedTestObject getTopObject(IMappedTestObject objectToFind){
       if(debug.DEBUG)
           debug.debug("getTopObject called for "+objectToFind);
		IMappedTestObject aboveObject = objectToFind.getTopParent();
		if(aboveObject != null){
			IMappedTestObject temp = aboveObject.getOwner();
			if(temp!=null){
				aboveObject = temp;
			}
		}
		else
			aboveObject = objectToFind.getOwner();
		if(aboveObject != null && 
			!aboveObject.equals(objectToFind)){
			return getTopObject(aboveObject);
		}
		else{
            if(debug.DEBUG)
                debug.debug("getTopObject returned "+objectToFind);
			return objectToFind;
		}
	
	}

   private void findObjectInner(TestObject objectToFind)
   {
     RecognitionCandidate saveTopPick = null;
     // Each find starts with empty candidate queues. Both are filled remotely, so stale entries
     // from an earlier pass cannot win.
     candidates = new SpyPriorityQueue(Transaction.getCurrentTransactionId(), 32, 32);
     incorrectStateCandidates = new SpyPriorityQueue(Transaction.getCurrentTransactionId(), 32, 32);
     SpyVector deferredCandidates = new SpyVector(Transaction.getCurrentTransactionId());
     SpyValue.pool.put("Candidates", candidates.getVector());
     SpyValue.pool.put("deferredCandidates", deferredCandidates);
     
     path = ObjectManagerInternal.pathToFind(objectToFind.getObjectReference().getMappedTestObject());
     TestObjectReference toRef = objectToFind.getObjectReference();
     Long scriptCommandFlags = new Long(toRef.getScriptCommandFlags());

                // the domain to search is taken from the topmost object
      SpyMappedTestObject topObject = (SpyMappedTestObject) getTopObject(toRef.getMappedTestObject());
      String topObjectDomainName = topObject.getDomainName();
                          
     OSProcessInformation pi = null;
     ITestObjectReference anchorRef = toRef.getAnchor();
      if (anchorRef != null)
      {
        pi = anchorRef.getProcess();
        // An anchor with no process falls back to the process of its test context. A known process
        // that is no longer alive fails at once with ObjectNotFoundException instead of retrying.
        if (pi == null){
            TestContext.Reference tc = anchorRef.getTestContextReference();
            if (tc != null) {
               pi = new OSProcessInformation();
               pi.processId = tc.getProcessId();
            }
         }else if(pi != null && !OperatingSystem.isAlive(pi))
             //If anchor reference process is not existing - "Process is gone" exception will throw
      	   throw new ObjectNotFoundException("Process is gone: "+ pi.toString());    
      }
   
      ProcessName processName = null;
      // Hooking is needed only for a mapped object without an anchor. A description object names
      // its own process, while otherwise the topmost mapped object supplies it.
      if (anchorRef == null
            && toRef instanceof TOMappedObjectReference)// for a mapped object without anchor, hook its process
      {
    	  SpyMappedTestObject mto = toRef.getMappedTestObject();
		  IMappedTestObject pmto = null;
   		if(mto.isDescriptionObject())
    		pmto = mto;
    	else pmto = topObject; 	
		processName = findProcessToInfestForTestObject(pmto);
	 }
      // A hooked process name narrows the domains to contexts with that name. Otherwise the
      // anchor's process id, if any, narrows them.
      DomainsForName domains = 
         (processName == null) ? 
			          new DomainsForName(topObjectDomainName, pi) 
			          : new DomainsForName(topObjectDomainName, processName);

      if (domains.hasMoreDomains())
          domainFound = true;
      while(true)
      {
         TestContext.Reference tc = null;
         DomainTestObject nextDomain = domains.nextDomain();
         if (debug.DEBUG)
            debug.debug("TestObjectMethodInvoker.findObjectInner - number of DomainTestObject to search = " + new Integer(domains.v.size()));
         if (nextDomain != null)
         {
            try{
               RecognitionCandidate newDomain = new RecognitionCandidate(nextDomain, Transaction.getCurrentTransactionId());
               // Each domain root is seeded as a candidate so the find below starts from it. A
               // domain whose setup throws is skipped.
               candidates.addElement(-1, newDomain);
               tc = nextDomain.getTestContextReference();
            }
            catch(Throwable e){
            	continue;
            	}
         }
         else
         {
            int nCandidates = candidates.size();
            if (debug.DEBUG)	  
              debug.debug("TestObjectMethodInvoker.findObjectInner - number of candidates = " + new Long(nCandidates));	
   
            // No candidates after all domains were searched means nothing matched on this pass, so
            // the whole attempt restarts.
            if (nCandidates == 0)
               throw new Transaction.RetryerRestartException();
               RecognitionCandidate topPick = null;
               if(saveTopPick == null)
               {
               topPick = new RecognitionCandidate((SpyVector)candidates.valueAt(0));
               }
               else{
               topPick = saveTopPick;
               candidates.addElement(0,saveTopPick);
               saveTopPick = null;
               }
            tc = topPick.getTestContext();
   
                      // check to make sure the TestContext is valid before we try to use it
            if (! tc.isValid())
            {
               if (debug.DEBUG)
                  debug.warning("top candidate test context is invalid!");
               throw new Transaction.RetryerRestartException();
            }
                    
            // Only a candidate at the target depth can be the answer. For example, a path of 6
            // entries gives 6/2-1 = 2, so the top pick must be at level 2 or deeper. Otherwise the
            // loop runs another cross-process find from the top pick's test context to expand it.
            if (topPick.getLevel() >= path.size()/2-1)
            {
               // A failing score is above recognition_threshold, or on the last chance above
               // recognition_threshold_lastchance. The lowest failing score and its remote
               // properties are kept for the not-found message, and the search restarts.
               int topPickScore = topPick.getScore();
  		     	// No object was found within expected accuracy
         		if ((topPickScore > recognition_threshold)
                  && ( !lastChance || (topPickScore > recognition_threshold_lastchance)))
               {
                  if (topPickScore < bestFailingScore)
                  {
                     Hashtable rec = getRemoteRecognitionProperties(topPick.getTestContext(), topPick.getRegisteredObjectId());
                     bestFailingDescription = (rec == null || rec.size() == 0) ? NO_OBJECT_FOUND : rec.toString();
                     bestFailingScore = topPickScore;
                  }
                  throw new Transaction.RetryerRestartException();
               }
               
               // Object was found within expected accuracy
               boolean keepTrying = false;
                   if (nCandidates > 1)
              {
                        RecognitionCandidate secondPick = new RecognitionCandidate((SpyVector)candidates.valueAt(1));
                        int scoreDifference = secondPick.getScore() - topPickScore;
                        // A second pick at a shallower level might still beat the top pick once
                        // expanded, so the search continues from the second pick's context. If
                        // that context differs, the top pick is parked in saveTopPick so the next
                        // find works on the second. It is re-added with priority 0 on the next
                        // pass, once.
                        if (topPick.getLevel() > secondPick.getLevel())	
               {
                     if (scoreDifference < ambiguous_recognition_threshold)	
               {
                              tc = secondPick.getTestContext();	
                              //compare tc - if they are same - better have only 
                              //one reference for the object
                              if(!tc.equals(topPick.getTestContext())){
    						      saveTopPick = new RecognitionCandidate((SpyVector)candidates.valueAt(0));
    						      candidates.removeElementAt(0);
                              }		
                              keepTrying = true;
                           }
               }
                   		else
                     if (scoreDifference < ambiguous_recognition_threshold)
                     {
                        // Two picks at the same level within ambiguous_recognition_threshold are
                        // ambiguous. For example, with a threshold of 1000, scores 500 and 1200
                        // differ by 700, so the result is ambiguous. An incorrect-state candidate
                        // at the target depth that beats the top pick by at least the threshold
                        // settles it instead.
                        boolean ambiguous = true;
                        if ( incorrectStateCandidates.size() > 0)
                        {
                           RecognitionCandidate rc = new RecognitionCandidate( (SpyVector)incorrectStateCandidates.valueAt(0));
                           if (rc.getLevel() >= path.size()/2-1 )
                           {
                               int iscPickScore = rc.getScore();
                               if (iscPickScore < topPickScore)
                               {
                                // an incorrect state candidate that is clearly better than the
                                // normal candidates resolves the ambiguity

                                 if (topPickScore - iscPickScore >= ambiguous_recognition_threshold)
                                    ambiguous = false;
                              }
                           }
                        }
                        if (ambiguous)
                        {
                         	if (debug.DEBUG)
                  			debug.verbose("AmbiguousRecognition");
                           // record the ambiguous candidates for the event or exception
                           if (weFireEvents() || throwExceptions){
                              storeAmbiguousRecognitionEventInfo();
                           }
                              // RetryerStopException ends tryRepeatedly without a timeout, so
                              // findObjectAndInvokeInternal handles AMBIGUOUS_RECOGNITION right
                              // away.
                              state = AMBIGUOUS_RECOGNITION;
                           throw new Transaction.RetryerStopException();
                        }
                     }
                  }
               if (! keepTrying)
               {
                  // check for low-level incorrect state candidates
                  if (incorrectStateCandidates.size() > 0)
                  {
                     RecognitionCandidate rc = new RecognitionCandidate( (SpyVector)incorrectStateCandidates.valueAt(0));
                     if (rc.getLevel() >= path.size()/2-1 )
                     {
                        int topIscScore = rc.getScore();
                        // A better-scoring candidate in the wrong state makes the search restart
                        // instead of accepting the worse normal match. On timeout this yields the
                        // bad-state message.
                        if (topIscScore < topPickScore)
                        {
                           throw new Transaction.RetryerRestartException();
                        }
                     }
                  }
                  // object was found, all is well, change our state and do event/method invocation
                  state = OBJECT_FOUND;
                  weFoundObject = true;
                  foundTestObject = getTestObjectFromCandidate(topPick, scriptCommandFlags.longValue());
                  // With a warning due, state stays OBJECT_FOUND and the object is registered, so
                  // the outer loop can fire onRecognitionWarning before the invoke. Otherwise the
                  // ARM bookkeeping runs and state goes straight to BEFORE_METHOD_INVOKED.
                  if (topPickScore > recognition_threshold_warning 
                        && weFireEvents() 
                        && !recognitionWarningAlreadyGiven){
                   	  RemoteProxyReference rpr = foundTestObject.getObjectReference().getRemoteProxyReference();
                      TestContext.Reference tcRef = rpr.getTestContextReference();
                      registerObjectForEvent(tcRef, rpr);
                      warningScore = topPickScore;
                  }
                  else{
					        /* ARM: start a top-level transaction for a new top object */
                 if(armMag.armActive()){
                   // ARM: a running action that is not itself a top-level transaction is stopped.
                   // A newly seen top object opens its own top-level transaction, and if another
                   // top-level entry is already on the stack, the popped action is stopped first.
                   if((armMag.getCurAction() != null)&&(!armMag.topLevelStack.contains(armMag.getCurAction().getTransName()))){
                     if(debug.DEBUG)
                          debug.debug("In findObject in sendActionArmInfoStop=="+armMag.getCurAction().getTransName());
                            armMag.sendActionArmInfoStop(0);
                   }
                          if(!armMag.topLevelStack.contains(topObject.getDescriptiveName())){
                              armMag.topLevelStack.add(topObject.getDescriptiveName());
                              String[] names = {"", ""};
					          String[] values = {"", ""};
                          if (armMag.topLevelStack.size() > 1){
					          armMag.SetCurAction (armMag.popArmInfo());
					          if((armMag.getCurAction() != null)&&(debug.DEBUG))
					                     debug.debug("In findObject in sendTopLevleArmInfoStop=="+armMag.getCurAction().getTransName());
                                      armMag.sendActionArmInfoStop(0);	                
                          }
                          
   			              if(debug.DEBUG)
   				              debug.debug("In findObject in sendTopLevleArmStart=="+topObject.getDescriptiveName()+"==and==parent Name== "+armMag.getArmInfo().getTransName());
                            armMag.sendActionArmInfoStart(armMag.getArmInfo(), names, values, topObject.getDescriptiveName());
                            armMag.setArmInfo(armMag.getCurAction());  
                    }
                      }
					  state = BEFORE_METHOD_INVOKED;
                  }
                  return;
               }
            }
         }
         
         try
         {
            if (debug.DEBUG)
               debug.debug("about to call crossproc find - pid = "+tc.getProcessId());
            // The remote find fills candidates, deferredCandidates and incorrectStateCandidates in
            // place. Only the path is passed explicitly.
            MarshallerAgent.find(tc,
                  new Object[]{ 
                     path, // we pass the path because the marshaller can't from Vector
                     candidates.getVector(), // this is the loot
                     deferredCandidates,      // this may be filled--we'll handle that
                     incorrectStateCandidates.getVector(), // this is just a vector too (performance optimization)
                     scriptCommandFlags
                  }
                           );   
            
            /* If "ignore state" mode is not active, check for incorrect state candidates */
            if (!ignore_incorrect_state_mode) {
                // must cover for incorrectStateCandidates that were added from other contexts
                checkIncorrectStateCandidates(candidates);
            } else {
                // we have already ignored state, so we need to populate the normal candidates
                // so that we successfully find the target
                if (candidates.isEmpty() && !incorrectStateCandidates.isEmpty())
                    candidates = incorrectStateCandidates;
            }
            
            // keep going if we got any deferredCandidates to resolve
            if (!deferredCandidates.isEmpty()){
               resolveDeferredCandidates(path, candidates, deferredCandidates);
            }
         }
         catch(TargetGoneException e)
         {
            // The context went away during the find, so its candidates are dropped and the loop
            // goes on with the rest.
            dropCandidatesForTestContext(tc);
            if (debug.DEBUG)
               debug.debug("TargetTestContext is gone.");
         }catch (InvokeTimeoutException invokeException)
         {
         	// Clearing candidates, domains and saveTopPick makes the next pass find nothing and
         	// restart. lastChance and the explanation make the final not-found report name the
         	// hung process.
         	tc.setTerminateSUTMethod(true);
         	candidates.removeAllElements();
         	deferredCandidates.removeAllElements();
			domains.removeAllElements();
         	saveTopPick = null;
         	lastChance = true;
         	appHang = true;
         	objectNotFoundExplanation = Message.fmt(
    				"testobjectmethodinvoker.invoketimeout", 
    				new Long(tc.getProcessId()), 
    				tc.getProcessName());
            debug.stackTrace("TestObjectMethodInvoker.findObjectInner", invokeException, FtDebug.WARNING);
         }
         catch(Throwable e)
         {
           // Other errors from the cross-process call are only logged, and the loop continues with
           // the next domain or candidate.
           if (debug.DEBUG)
           {
              debug.warning("Trapped Throwable: "+e);   // probably some low-level problem talking to the DLL
              if (e instanceof NestedException)
              {
                 debug.warning("Nested Stacktrace: "+((NestedException)e).getNestedExceptionStackTrace());
              }
              else {
            	  debug.stackTrace("invoker", e ,FtDebug.WARNING);
              }
           }
       }
     }
   }
   
   private void checkIncorrectStateCandidates(SpyPriorityQueue normalCandidates)
   {
       // check for incorrect state candidates 
       int nCandidates = normalCandidates.size();
       int count = 0;
       // count advances only when nothing is removed, because removing shifts the next element
       // into the current index.
       while (count < nCandidates) {
        RecognitionCandidate rc = new RecognitionCandidate((SpyVector)normalCandidates.valueAt(count));
        if (rc.isIncorrectState()) {
            incorrectStateCandidates.addElement(rc.getScore(), rc);
            normalCandidates.removeElementAt(count);
            nCandidates--;
        }
        else
            count++;
       }
       if (incorrectStateCandidates.size() > 0) {
        RecognitionCandidate rc = new RecognitionCandidate((SpyVector)incorrectStateCandidates.valueAt(0));
        // Only an incorrect-state candidate scoring lower than any seen before updates the flags,
        // description and score used in the bad-state message. A remote failure is only logged.
        if (rc != null && rc.getScore() < incorrectStateScore) {
            try {
                incorrectStateFlags = (ScriptCommandFlags) rc.getTestContext().invoke(
                    TestContext.INVOKE_REGISTERED, 
                    rc.getRegisteredObjectId(), 
                    "getScriptCommandFlags", 
                    "()", 
                    null);
    
                Hashtable props = getRemoteRecognitionProperties(rc.getTestContext(), rc.getRegisteredObjectId());
                if (props != null)
                    incorrectStateTODescription = props.toString();
                incorrectStateScore = rc.getScore();
            }
            catch(Exception e) {
                debug.warning("Error checking incorrect state candidates: "+e.toString());
            }
        }
    }
   }
   
       /**
     * Process the vector of deferred candidates
     * 
     * path                   the path to find the target
     * candidates             jumping off point for the find
     * deferredCandidates     SpyVector full of deferred candidates
     * 
     */
    private void resolveDeferredCandidates(SpyVector path, SpyPriorityQueue candidates, SpyVector deferredCandidates) {
        debug.debug("resolveDeferredCandidates: " + deferredCandidates.size() + " elements in Vector");
        TODescribedObjectReference describedObject;
        RecognitionCandidate candidate;
        while (!deferredCandidates.isEmpty()) {
            SpyVector firstElement = (SpyVector) deferredCandidates.firstElement();
            candidate = new RecognitionCandidate(firstElement);
            describedObject = new TODescribedObjectReference(candidate.getDescribedObject().getPropertyMap());
            TestContext.Reference[] tcs = describedObject.getTestContext();
            if (tcs != null) {
                debug.debug("Invoking ObjectManagerAgent.find() from resolveDeferredCandidates");
                for (int index = 0; index < tcs.length; index++) {
                    debug.debug("resolveDeferredCandidates called for " + tcs[index].getMailslotName());
                    // The flags sent here come from this invoker's scriptCommandFlags field, not
                    // from the caller's local flags.
                    MarshallerAgent.find(tcs[index], new Object[]{ path, candidates.getVector(),
                            deferredCandidates, incorrectStateCandidates.getVector(),
                            new Long(scriptCommandFlags.getFlags())});
                }
                checkIncorrectStateCandidates(candidates);
            } else {
                debug.error("Could not find TestContext with domain for DescribedObjectReference");
            }
            // The remote find is expected to consume the head deferred candidate. If the head is
            // unchanged after a pass, the loop stops instead of spinning on it.
            if (firstElement.equals(deferredCandidates.firstElement())) {
                debug.warning("Cannot find first element in deferred candidate list, aborting");
                break;
            }
        }
        if (!deferredCandidates.isEmpty())
        {
        	debug.error("*** Unable to resolve a deferred candidate ***");
        }
    }

   private void dropCandidatesForTestContext(TestContext.Reference tc)
   {
      int n = candidates.size();
      // Walking from the end keeps indexes of unvisited entries valid while removing. A candidate
      // whose spy memory is invalid is removed as well, since removeElement defaults to true.
      for (int i = n-1; i >= 0; i--)
      {
         RecognitionCandidate candidate = new RecognitionCandidate((SpyVector)candidates.valueAt(i)); 
         boolean removeElement = true;
         try
         {
             removeElement = tc.equals(candidate.getTestContext());
         }
         catch(InvalidSpyMemReference e)
         {}
         if (removeElement)
            candidates.removeElementAt(i);
      }
   }
   
   private void registerObjectForEvent(TestContext.Reference tcRef, RemoteProxyReference rpr){
	   Object[] objects = null;
		try
		{
			// Registration uses the same mailslot and nesting suffix that findObjectAndInvoke
			// unregisters with. A failure leaves the array null.
			objects = MarshallerAgent.registerProxies(tcRef,
					new Object[]{rpr.getObjectId()},
					TestContext.getMailslotName(),".TO"+nInvokeNesting);
		}
		catch(Throwable e)
		{
			debug.stackTrace("registerObjectForEvent", e, FtDebug.ERROR);
		}
		if (objects != null)
		{
			int n = objects.length;
			testObjectsRegisteredForEvent = new TestObject[n];
			for (int i=0; i<n; i++)
				testObjectsRegisteredForEvent[i] = (TestObject)objects[i];
		}
		else
		{
			testObjectsRegisteredForEvent = null;
		}
   }
   
   private boolean invokeMethod()
   {
      if (state != BEFORE_METHOD_INVOKED)
    	  return false;
      
      RemoteProxyReference rpr = null;
      if(foundTestObject != null)
      {
        // When this invoker found the object itself, finding it was the whole of a ping, so no
        // remote call is made.
        if (weFoundObject && method.equals("ping")) {
            setReturnValue(null);
            return false;
        }
        rpr = foundTestObject.getObjectReference().getRemoteProxyReference();
      }
      
      if(rpr == null) {
    	  throw new Error("TestObjectMethodInvoker.invokeMethod - null RemoteProxyReference");
      }
       
      TestContext.Reference tcRef = rpr.getTestContextReference();

      try
      {
         // shouldInvokeMethodOnProxy selects which of the two message types the remote invoke
         // uses.
         int messageType = shouldInvokeMethodOnProxy ? TestContext.INVOKE_REGISTERED : TestContext.INVOKE_UNDERLYING;
         setReturnValue(
            tcRef.invoke(
               messageType, 
               rpr.getObjectId(),
               method,
               methodSignature,
               args
            )
          );
          /* Added to send Playback information to the ARM server */
	         if(armMag.armActive()){
	 	         ArmInfo parentArmInfo = armMag.getArmInfo();
	         	 if((parentArmInfo == null)&&(debug.DEBUG))
	         		 debug.debug("parentArmInfo do not exists");
//	         	Getting the name of the transaction
	         	ArmTransactionName = getTransactionName();
	         	// An empty name means no ARM transaction is started for this call.
	         	if(ArmTransactionName.equals("")){
	         		if(debug.DEBUG)
	         			debug.debug("ArmTransactionName failed");
	         	} else
	         	{
		         	// start the transaction
				     // The names and values arrays are set to empty strings
	         		String[] names = {"", ""};
			        String[] values = {"", ""};
	         		if(debug.DEBUG)
	         			debug.debug("In invokeMethod current Action =="+ArmTransactionName+"Parent Name=="+parentArmInfo.getTransName());
	         		armMag.sendActionArmInfoStart(parentArmInfo, names, values, ArmTransactionName);
	         		ArmTransactionName = "";
	         	}
	         } // if armActive
         
      }
      catch(Throwable e)
      {
         // An unregistered object that this invoker found was temporary and may have been dropped
         // remotely, so it is searched for again. A bound object supplied by the caller has
         // nowhere else to come from, so the exception propagates.
         if (e instanceof UnregisteredObjectException)
         {
            if (! weFoundObject)
               throw (UnregisteredObjectException)e;
            else
            {
               // someone unregistered an object we found because its state was changed
               // or some other reason, re-search again
               debug.warning("TestObjectMethodInvoker.invokeMethod - transient object was unregistered!");
               findObjectAgain();
               return false;
            }
         }
         else
         {
            if (! (e instanceof IRationalThrowable))
               cachedThrowable = new WrappedException (e);
            else
               cachedThrowable = e;

            // Retryable errors restart the find unless this is the last chance. findObjectAgain
            // also clears lastChance. This is the only path where tryOnce returns true.
            if (e instanceof IAutomaticRetry && !lastChance)
            {
               if (! automaticRetryWarningAlreadyGiven)
               {
                  automaticRetryWarningAlreadyGiven = true;
                  debug.trace("Automatic retry for: "+e);
               }
               
               findObjectAgain();
               
               return true;
            }
            
            // The object is registered only when this invoker found it, so the event listener gets
            // a TestObject that stays valid until findObjectAndInvoke unregisters it.
            state = EXCEPTION_IN_METHOD;
            
            // whenever an exception occurs in a method invoke, we donate
            // that object to the event listener  
            if (weFoundObject && weFireEvents()){
            	    registerObjectForEvent(tcRef, rpr);
            }
         }
      }
      return false;
   }
   
   /**
    * Method to get the TransactionName for the Arm
    *   
    **/
	private String getTransactionName(){
		Object titleObject = null;
		Object hrefObject = null;
		String ARMTransName = "";
		String DomainName = "";
		try
		{
			DomainName = originalTestObject.getObjectReference().getMappedTestObject().getDomainName();
			if(DomainName.equals("Html")){
    			titleObject = originalTestObject.getObjectReference().getMappedTestObject().getProperty(".title");
    			if(titleObject != null)        				
    				ARMTransName = ARMTransName + titleObject.toString() + " ";
				hrefObject = originalTestObject.getObjectReference().getMappedTestObject().getProperty(".href");
				if(hrefObject != null)        				
    				ARMTransName = ARMTransName + hrefObject.toString();
				String tmpName = ARMTransName.trim();
				// For Html objects with neither title nor href, the name falls back to the method
				// and script name.
				if((tmpName == null)||(tmpName.equals(""))){
					ARMTransName = method + " " +originalTestObject.getNameInScript();
					if(debug.DEBUG)
						debug.warning("TransName is null");
				}
			} else
			{
	    		ARMTransName = ARMTransName + method + " ";
	        	ARMTransName = ARMTransName + originalTestObject.getNameInScript() + " ";
	        	if(args != null){
		        	for(int i=0; i<args.length; i++){
		        		// Adds the path of each List argument.
		        		if(args[i].getClass().isInstance(new List()))
		        			ARMTransName = ARMTransName + ((List)args[i]).getPath();
		        	}
	        	}	        	
			}
		} catch (NullPointerException e)
		{
			// Any null along the chain lands here, including a missing mapped object or a null
			// argument.
			debug.debug("Bound Object is invoking");
			ARMTransName = "Bound Object: " + method;
		}
    	if(debug.DEBUG)
    		debug.debug("The name of transaction ="+ARMTransName);
		return ARMTransName;
	}
	
	private String getValue(TestObject testObject, String key)
	{
		return (String)testObject.getProperty(key);
	}
   
   public String toString()
   {
      String s = "TestObjectMethodState {"+getStateString(state)+",testObjectClassName="+
         originalTestObject+",method="+method+",signature="+methodSignature+",args="+ args;
      if (foundTestObject != null && foundTestObject != originalTestObject)
         s += (",foundTestObject"+foundTestObject);
      String sClass = getThrowableClassName();
      if (sClass != null)
         s += (",throwableClass="+sClass);
      String sMsg = getThrowableMessage();
      if (sMsg != null)
         s += (",throwableMsg="+sMsg);
      if (returnValue != null)
         s += (",returnValue="+returnValue);
      s += "}";
      
      return s;
   }
   
    /**
     * One attempt: find the object if needed, then invoke the method
     */
    protected boolean tryOnce() {
        // Pause and abort are honoured before every attempt. Each step below acts only in its own
        // state, so one call does just what the current state requires.
        TestContext.getRunningTestContext().checkPaused();
        TestContext.getRunningTestContext().checkAbort();
        checkforBoundObject();
        findTargetObject();
        return invokeMethod();
    }
           
   private void findObjectWithMTOAnchor(TestObject targetObject, TestObjectReference anchorRef)
   {
      // the anchor is an un-registered MTO, we use the TestObject findMethod
      TestObject anchorMTO = new TestObject(anchorRef.getMappedTestObject(), null, anchorRef.getScriptCommandFlags());

      // The anchor is found first as a plain mapped object. Its own recognition warning is moved
      // into anchorRecognitionWarningList and warningScore cleared, so it is reported apart from
      // the target's warning.
      findObjectInner(anchorMTO);
      if (debug.DEBUG)
         debug.debug("TestObjectMethodInvoker.findObjectWithMTOAnchor - state after findObject() is " + getStateString(state));
      if (state == OBJECT_FOUND)
      {
        // if there is a recognition warning for the anchor, get the warning score
        // and the description of the found object. This information is used when we fire
        // an event for mto prefixed by anchor part
         if (warningScore > 0 && testObjectsRegisteredForEvent != null)
         {
             AnchorWarning aw = new AnchorWarning();
             aw.warningScore = warningScore;
             warningScore = 0; // this was the warning score of the anchor itself
             aw.anchorMTO = anchorMTO;
             aw.anchorTestObject = new TestObject(foundTestObject.getObjectReference());
             if (anchorRecognitionWarningList == null)
                 anchorRecognitionWarningList = new Vector();
             anchorRecognitionWarningList.addElement(aw);
          }
         state = BEFORE_METHOD_INVOKED;  // done, let object method be invoked
      }
           
        if (state == BEFORE_METHOD_INVOKED)
        {
            // State goes back to BEFORE_OBJECT_FOUND for the search under the bound anchor, which
            // sets BEFORE_METHOD_INVOKED again only on success.
            state = BEFORE_OBJECT_FOUND;
            if (foundTestObject != null)
            {
                anchorRef = foundTestObject.getObjectReference();
                findObjectWithBoundAnchor(targetObject, anchorRef);
            }
        }
    }
      
   private void findObjectWithBoundAnchor(TestObject targetObject, TestObjectReference anchorRef)
   {
        if (anchorRef == null || ! anchorRef.isBound())
            return;
                        
        // Find TestObjects registered in the TestContext of the anchorObject only
      SpyVector targetObjectPath = ObjectManagerInternal.pathToFind(targetObject.getObjectReference().getMappedTestObject());
      SpyPriorityQueue temp = new SpyPriorityQueue(Transaction.getCurrentTransactionId(), 32, 32);
      SpyVector tempDeferredCandidates = new SpyVector(Transaction.getCurrentTransactionId());
      Long scriptCommandFlags = new Long(targetObject.getObjectReference().getScriptCommandFlags());
   	
      // the anchorRef is a bound TestObject, so we find the object in the 
      // TestContext of the TestObject (which could be a different TQ than us)
                
      // build the anchor's path, resolving described objects along the way
      RemoteProxyReference pref = anchorRef.getRemoteProxyReference();
      TestContext.Reference anchorTc = anchorRef.getRemoteProxyReference().getTestContextReference();

      TestContext.Reference tc = anchorTc;
      ProxyPath anchorPath = new ProxyPath(new SpyVector(Transaction.getCurrentTransactionId()));
      // Walks the anchor's path in its own test context. Any described object at the end is
      // resolved to a concrete remote object, and the walk continues from there.
      while (MarshallerAgent.getTestObjectPath(tc, pref.getObjectId(), anchorPath))
      {
         if (anchorPath.islastElementDescribedObject())
         {
            TODescribedObjectReference describedObject = new TODescribedObjectReference(anchorPath.popDescribedObject());
            
                    // figure out the exact TO of the TODO for the anchor on this domain 
            pref = describedObject.find().getObjectReference().getRemoteProxyReference();
         }
      }
      anchorPath.dump(debug);
               
      // A fresh queue is used so incorrect-state candidates from the anchor search do not leak
      // into the target search.
      incorrectStateCandidates = new SpyPriorityQueue(Transaction.getCurrentTransactionId(), 32, 32);
      MarshallerAgent.findWithAnchor(
         anchorTc,
            new Object[]{ 
               targetObjectPath, // we pass the path because the marshaller can't from Vector
               temp.getVector(), // this is the loot
               tempDeferredCandidates,      // this may be filled--we'll handle that
               incorrectStateCandidates.getVector(),
               new SpyVector(anchorPath),
               (Long) anchorRef.getRemoteProxyReference().getObjectId(),
               scriptCommandFlags
            }
         );   
      anchorPath.free();       
                
      // keep going if we got any deferredCandidates to resolve
         if (!tempDeferredCandidates.isEmpty())
            resolveDeferredCandidates(targetObjectPath, temp, tempDeferredCandidates);
      
         // check for top-level and incorrect state candidates
          checkIncorrectStateCandidates(temp);
         tempDeferredCandidates.free();
          
           int nCandidates = temp.size();
           if (nCandidates == 0)
               throw new Transaction.RetryerRestartException();
               // Under a bound anchor the top candidate is taken with no score threshold or
               // ambiguity check.
               RecognitionCandidate topPick = new RecognitionCandidate((SpyVector)temp.valueAt(0));
               tc = topPick.getTestContext();
             
               // don't think we need to handle the case where the anchor is in a different TestContext from the
               // object which we want to find, therefore we let the invalid testcontext be caught by the TestContext.invoke()
                        
                //we don't care what the recognition score was, for anchors
               state = BEFORE_METHOD_INVOKED;
               foundTestObject = getTestObjectFromCandidate(topPick, scriptCommandFlags.longValue());
               if (debug.DEBUG)
                  if (foundTestObject != null)
                  {
                     debug.debug("TestObjectMethodInvoker.findObjectWithBoundAnchor - found the target object based on anchor");
                  }
   }
    
   private void findObjectWithProcessAnchor(TestObject targetObject, TestObjectReference anchorRef)
   {
      // a process anchor puts no restriction on the search
      findObjectInner(targetObject);
   }

   private void appendtestObjectsRegisteredForEvent(int ixFirst, TestContext.Reference tcRef, Vector vRefs)
   {
         int nRefs = vRefs.size();
         Object[] refs = new Object[nRefs];
         for (int j=0; j<nRefs; j++)
            refs[j] = vRefs.elementAt(j);
         vRefs.removeAllElements();

         Object[] testObjects = MarshallerAgent.registerProxies(
            tcRef,
            refs,
            TestContext.getMailslotName(),
            ".TO"+nInvokeNesting
         );
         // Assumes registerProxies returns one TestObject per id, in the order sent. vRefs was
         // emptied above, ready for the next batch.
         for (int j=0; j<nRefs; j++)
            testObjectsRegisteredForEvent[ixFirst+j] = (TestObject) testObjects[j];
   }
   
   private void clearEventInfo()
   {
         testObjectsRegisteredForEvent = null;
         ambiguousScores = null;
   }
       
   private void storeAmbiguousRecognitionEventInfo()
   {
      RecognitionCandidate topPick =  new RecognitionCandidate((SpyVector)candidates.valueAt(0));
      if (incorrectStateCandidates.size() > 0)
      {
         RecognitionCandidate icsTopPick = new RecognitionCandidate( (SpyVector)incorrectStateCandidates.valueAt(0));
         if (icsTopPick.getScore() < topPick.getScore())
            topPick = icsTopPick;
      }
      // Every candidate within ambiguous_recognition_threshold of the best score counts as
      // ambiguous. The best score comes from either queue. For example, a best of 300 and a
      // threshold of 1000 include scores up to 1300.
      int threshold = topPick.getScore() + ambiguous_recognition_threshold;
                        
           // 1st round -- determine how many ambiguous candidates there are, then allocate arrays
      int nAmbiguous = 0;
      int nCandidates = candidates.size();
      Vector ambiguousCandidates = new Vector(100, 100);
      // Each queue is scanned only until the first score over the threshold, relying on the queue
      // being ordered by score. Normal candidates come first, then incorrect-state ones.
      for (; nAmbiguous < nCandidates; nAmbiguous++)
      {
         RecognitionCandidate candidate =  new RecognitionCandidate((SpyVector)candidates.valueAt(nAmbiguous));
         if (candidate.getScore() > threshold)
            break;
         ambiguousCandidates.addElement(candidate);
      }
      nAmbiguous = 0;
      nCandidates = incorrectStateCandidates.size();
      for (; nAmbiguous < nCandidates; nAmbiguous++)
      {
         RecognitionCandidate candidate = new RecognitionCandidate( (SpyVector)incorrectStateCandidates.valueAt(nAmbiguous));
         if (candidate.getScore() > threshold)
            break;
         ambiguousCandidates.addElement(candidate);
      }
      int nAmbiguousCandidates = ambiguousCandidates.size();
      testObjectsRegisteredForEvent = new TestObject[nAmbiguousCandidates];
      ambiguousScores = new int[nAmbiguousCandidates];
      
           // 2nd round -- move info we need into the arrays
           // we try to minimize crossproc calls by sending objectIDs in batches be TestContext
      TestContext.Reference tcRefLast = null;
      int ixFirst = -1;
      Vector vRefs = new Vector();
      for (int i=0; i<nAmbiguousCandidates; i++)
      {
         RecognitionCandidate r = (RecognitionCandidate) ambiguousCandidates.elementAt(i);
         ambiguousScores[i] = r.getScore();
         TestContext.Reference tcRef = r.getTestContext();
         // Consecutive candidates in the same test context are registered in one cross-process
         // batch. ixFirst marks where that batch lands in testObjectsRegisteredForEvent.
         if (tcRef.equals(tcRefLast))
         {
            vRefs.addElement(r.getRegisteredObjectId());
         }
         else
         {
            // save the last set of hooked TestObjects
            if (tcRefLast != null)
               appendtestObjectsRegisteredForEvent(ixFirst, tcRefLast, vRefs);
            // start a new set
            vRefs.addElement(r.getRegisteredObjectId());
            tcRefLast = tcRef;
            ixFirst = i;
         }
         // The last batch is flushed here, because no later change of context will trigger it.
         if (i == nAmbiguousCandidates-1)
         {
      // save the last set of hooked TestObjects
            appendtestObjectsRegisteredForEvent(ixFirst, tcRef, vRefs);
         }
      }
   }
    public boolean isDomainFound(){
    	return domainFound;
    }
    
    public boolean isProcessFound(){
    	return processFound;
    }
    
    public boolean isProblemHooking(){
    	return problemHooking;
    }
    
    public boolean isAppHang()
    {
    	return appHang;
    }
    
    
	public String getObjectNotFoundExplanation() {
		return objectNotFoundExplanation;
	}
	
}
