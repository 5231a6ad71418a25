package com.bravoria.test.ft.services;

import java.util.Vector;

/**
 * One message of a log: a result code (0 error, 1 warning, 2 pass, 3 information), an event
 * code (9 general), a headline, and name/value properties.
 */
public interface ILogMessage
{
	public void setResult(int result);
	public int getResult();

	public void setEvent(int event);
	public int getEvent();

	public void setHeadline(String headline);
	public String getHeadline();

	public void setProperty(String name, Object value);
	public void setProperty(LogMessageProperty property);
	public Object getPropertyValue(String name);

	/** The LogMessageProperty entries, or null when there are none. */
	public Vector getProperties();
}
