/*
 * Writes each message as one plain-text line of time, result name, event name and headline. One
 * indented line follows for each property, ended with the platform line separator.
 */
package com.bravoria.test.ft.services;

import java.io.IOException;
import java.util.Vector;

/**
 * The text log (rt.log_format text): one entry per message,
 * <pre>
 * 2026-01-31 12:00:00.000 PASS  VERIFICATION POINT: headline
 *     name = value
 * </pre>
 */
public class TextLog extends BaseLog
{
	private static final String NL = System.getProperty("line.separator");

	public TextLog(String directory, String filename)
	{
		super(directory, filename, "text");
	}

	protected void writeEntry(String time, int result, int event, String headline, Vector properties)
		throws IOException
	{
		out.write(time + " " + resultName(result) + " " + eventName(event) + ": " + headline + NL);
		for (int i = 0; properties != null && i < properties.size(); i++)
		{
			LogMessageProperty p = (LogMessageProperty)properties.elementAt(i);
			// Line breaks inside a value become the platform separator plus eight spaces, so
			// continuation lines sit under the property. A null value prints as "null".
			out.write("    " + p.getName() + " = " + String.valueOf(p.getValue()).replace("\n", NL + "        ") + NL);
		}
	}
}
