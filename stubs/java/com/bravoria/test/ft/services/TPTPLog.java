// Stands for the TPTP test log (an execution history opened in the TPTP log viewer): records each message as an XML event in <log>.execution.
package com.bravoria.test.ft.services;

import java.io.IOException;
import java.util.Vector;

public class TPTPLog extends BaseLog
{
	public TPTPLog(String directory, String filename)
	{
		super(directory, filename, "TPTP");
	}

	protected void writeHeader() throws IOException
	{
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<execution>\n");
	}

	protected void writeFooter() throws IOException
	{
		out.write("<verdict>" + (getTestResult() ? "pass" : "fail") + "</verdict>\n</execution>\n");
	}

	protected void writeEntry(String time, int result, int event, String headline, Vector properties)
		throws IOException
	{
		out.write("  <event time=\"" + time + "\" result=\"" + resultName(result) + "\" kind=\"" + eventName(event)
			+ "\" text=\"" + HtmlLog.escape(headline).replace("\"", "&quot;") + "\">\n");
		for (int i = 0; properties != null && i < properties.size(); i++)
		{
			LogMessageProperty p = (LogMessageProperty)properties.elementAt(i);
			out.write("    <property name=\"" + p.getName() + "\">" + HtmlLog.escape(String.valueOf(p.getValue()))
				+ "</property>\n");
		}
		out.write("  </event>\n");
	}
}
