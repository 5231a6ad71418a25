// Stands for the test-management server's log: records each message it would send to the server, one tab-separated line each, in <log>.tmlog.
package com.bravoria.test.ft.services;

import java.io.IOException;
import java.util.Vector;

public class TestManagerLog extends BaseLog
{
	public TestManagerLog(String directory, String filename)
	{
		super(directory, filename, "TestManager");
	}

	protected void writeEntry(String time, int result, int event, String headline, Vector properties)
		throws IOException
	{
		StringBuffer sb = new StringBuffer(time + "\t" + resultName(result) + "\t" + eventName(event) + "\t" + headline);
		for (int i = 0; properties != null && i < properties.size(); i++)
		{
			LogMessageProperty p = (LogMessageProperty)properties.elementAt(i);
			sb.append("\t" + p.getName() + "=" + String.valueOf(p.getValue()).replace('\n', ' ').replace('\t', ' '));
		}
		out.write(sb.append("\n").toString());
	}
}
