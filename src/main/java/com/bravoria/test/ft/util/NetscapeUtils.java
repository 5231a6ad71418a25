/*
 * Finds the one browser domain whose implementation name starts with "Netscape" or "Mozilla" and
 * kills the processes behind its top-level windows that can no longer be activated. The two public
 * entry points lock the playback monitor's display only if it is not already locked, and release
 * only a lock they took themselves. Test objects gathered during a scan are unregistered before
 * returning, except the ones handed back, which the caller must unregister when done.
 */
package com.bravoria.test.ft.util;

import com.bravoria.test.ft.TargetGoneException;
import com.bravoria.test.ft.WindowActivateFailedException;
import com.bravoria.test.ft.object.interfaces.DomainTestObject;
import com.bravoria.test.ft.object.interfaces.ProcessTestObject;
import com.bravoria.test.ft.object.interfaces.TestObject;
import com.bravoria.test.ft.object.manager.ObjectManager;
import com.bravoria.test.ft.services.IPlaybackMonitor;
import com.bravoria.test.ft.sys.graphical.TopLevelWindow;
import com.bravoria.test.util.ServiceBroker;

import java.util.Date;
import java.util.Vector;

public class NetscapeUtils 
{
	
	protected static FtDebug debug = new FtDebug("NetscapeUtils");
	private static final String NetscapeBrowser = "Netscape";
	private static final String MozillaBrowser = "Mozilla";
	
	/** Gets the one and only N6 or M* DomainTestObject or null if not found */
	public static DomainTestObject getNSDomain()
	{
		DomainTestObject retVal = null;

		IPlaybackMonitor pbmon = (IPlaybackMonitor)ServiceBroker.getServiceBroker().findService(IPlaybackMonitor.class.getName());
		// Records whether this call took the display lock, so the finally block releases only its
		// own lock and leaves an outer caller's lock in place.
		boolean ilocked = false;
		if (pbmon != null && !pbmon.getDisplayLocked())
		{
			pbmon.setDisplayLocked(true);
			ilocked = true;
		}
		
   		// Every domain fetched here is unregistered in the finally block, except the one returned.
   		DomainTestObject[] domains = ObjectManager.getDomains();
   		Vector unregisterSkips = new Vector();
   		try {
	   		for (int i = 0; i < domains.length; i++)
	   		{
	   			// The first domain whose name matches either prefix wins, and later domains are
	   			// not checked.
	   			if (((String)domains[i].getImplementationName()).startsWith(NetscapeBrowser) || 
					((String)domains[i].getImplementationName()).startsWith(MozillaBrowser))
	   			{
	   				retVal = domains[i];
	   				// Storing the index makes unregister skip the returned domain, so it stays
	   				// registered for the caller.
	   				unregisterSkips.add(new Integer(i));
					return retVal;
	   			}
	   		}
	   		// null will be returned if we get here -- no N6 found
	   		retVal = null;
   		}
		finally
		{
			// Also runs on the early return inside the loop, so the skip list is already filled
			// when it runs.
			unregister(domains, unregisterSkips.toArray());
			if (ilocked)
				pbmon.setDisplayLocked(false);
		}
		return retVal;
	}

	/** Looks for zombie Netscape 6 browsers and attempts to eliminate them */
	public static void killZombies()
	{
		IPlaybackMonitor pbmon = (IPlaybackMonitor)ServiceBroker.getServiceBroker().findService(IPlaybackMonitor.class.getName());
		boolean ilocked = false;
		if (pbmon != null && !pbmon.getDisplayLocked())
		{
			pbmon.setDisplayLocked(true);
			ilocked = true;
		}

		DomainTestObject nsDomain = null;
		TestObject[] zombies = null;

		try
		{
			nsDomain = getNSDomain();
			if (nsDomain != null)
			{
				Date date = new Date();
				long currentTime = date.getTime();
				// Re-scan for up to 10000 ms, stopping early once no zombie is found or the domain
				// is gone. Each scan's zombies are unregistered before the next scan; whatever the
				// last scan found is killed below.
				long endTime = date.getTime() + 10000; // 10 second loop
				do
				{
					ObjectManager.unregister(zombies);
					zombies = getZombieBrowsers(nsDomain);
					currentTime = System.currentTimeMillis();
				}
				while (currentTime < endTime && nsDomain.exists() && zombies != null && zombies.length > 0);
								
				// The null check is needed because getZombieBrowsers returns null, not an empty
				// array, when it finds nothing.
				for (int x=0; zombies != null && x < zombies.length; x++)
				{
					// Checked again because a zombie can vanish between the last scan and the
					// kill.
					if (zombies[x] != null && zombies[x].exists())
					{
						ProcessTestObject pobj = zombies[x].getProcess();
						if (pobj != null)
							pobj.kill();
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any failure is only logged, and the cleanup in finally still runs.
			debug.warning(Message.fmt("netscapeutils.killzombieserror", e.toString()));		
		}
		finally
		{
			// The last scan's zombies are unregistered whether or not their kill worked.
			ObjectManager.unregister(zombies);

			if (nsDomain != null && nsDomain.exists())
				nsDomain.unregister();
		
			if (ilocked)
				pbmon.setDisplayLocked(false);
		}
	}

	
	/** Retrieves the zombie browser TestObjects, if any */
	private static TestObject[] getZombieBrowsers(DomainTestObject nsDomain)
	{
		Vector zombies = new Vector();
		TestObject[] nsBrowsers = null;
		Vector unregisterSkips = new Vector();
				
		try
		{			
			// If the domain has gone, or getTopObjects throws TargetGoneException, nsBrowsers
			// stays null and the result is null.
			if (nsDomain != null && nsDomain.exists())
			{
				try
				{
					nsBrowsers = nsDomain.getTopObjects();
				}
				catch (TargetGoneException tge) {}
			}
			// The scan stops as soon as the domain disappears.
			for (int x=0; nsBrowsers != null && x < nsBrowsers.length && nsDomain.exists(); x++)
			{
				try
				{
					if (nsBrowsers[x].exists())
					{
				  		TopLevelWindow window = (TopLevelWindow)
				  			ObjectManager.findObjectAndInvoke(true, nsBrowsers[x], "getWindow", null, null);
						if (window != null)
						{
						  	try
						  	{
						  		// The state is read before activate so a window that was iconified
						  		// or hidden is iconified again afterwards; a visible window is
						  		// left activated.
						  		boolean windowMin = window.isIconified() || !window.isShowing();
								window.activate();
								if (windowMin)
						  			window.iconify();
						  	}
						  	catch(WindowActivateFailedException e) 
							{
								// A window that refuses activation marks its browser a zombie, and
								// its index is kept so it is not unregistered below.
								zombies.add(nsBrowsers[x]);
								unregisterSkips.add(new Integer(x));
							} 
						}
					}
				}
				// A browser that fails its lookup is left unchecked; the scan goes on.
				catch (Exception e) {}
			}
		}
		catch (Exception e) {}
		
		// Unregisters every browser from this scan except the zombies being returned.
		unregister(nsBrowsers, unregisterSkips.toArray());
		Object[] retVal = zombies.toArray(new TestObject[zombies.size()]);
		if (retVal.length > 0)
			return (TestObject[])retVal;
		else
			return null;
	}

	/**
	 * Unregisters each object whose index is not in skips; skips holds Integer indices and other
	 * entries are ignored. For example, three objects with skips [1] unregister indices 0 and 2.
	 */
	private static void unregister(TestObject[] tobj, Object[] skips)
	{
		for (int x=0; tobj != null && x < tobj.length; x++)
		{
			boolean skip = false;
			for (int y=0; skips != null && y < skips.length; y++)
			{
				if (skips[y] instanceof Integer && ((Integer)skips[y]).intValue() == x)
					skip = true;
			}
			
			if (!skip)
				tobj[x].unregister();
		}	
	}	
}
