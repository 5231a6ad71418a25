package com.bravoria.test.ft.config;

import com.bravoria.test.ft.util.FtDebug;

import java.util.Vector;

/**
 * The applications of the configuration, in the order they were added. Names are unique,
 * compared without regard to case.
 */
public class ApplicationList
{
	private static FtDebug debug = new FtDebug("rational_ft");

	private Vector applications = new Vector();

	/**
	 * @return the live Vector of Application objects
	 */
	public Vector getApplications()
	{
		return applications;
	}

	/**
	 * @return the application of that name, or null
	 */
	public Application getApplication(String name)
	{
		if (name == null)
			return null;
		for (int i = 0; i < applications.size(); i++)
		{
			Application application = (Application)applications.elementAt(i);
			if (name.equalsIgnoreCase(application.getName()))
				return application;
		}
		return null;
	}

	/**
	 * Adds the application unless one of the same name is already listed.
	 */
	public void addApplication(Application application)
	{
		if (getApplication(application.getName()) != null)
		{
			if (FtDebug.DEBUG)
				debug.warning("ApplicationList: duplicate name " + application.getName() + " not added");
			return;
		}
		applications.addElement(application);
	}

	/**
	 * Removes the application of that name, if listed.
	 */
	public void removeApplication(String name)
	{
		Application application = getApplication(name);
		if (application != null)
			applications.removeElement(application);
	}
}
