// Stands for the test-management server's log: records each message, one tab-separated line each, in <log>.tmlog, and when a session is set reports each to the test-management server through TMSProvider.
package com.bravoria.test.ft.services;

import java.io.IOException;
import java.util.Vector;

public class TestManagerLog extends BaseLog
{
	private String host = null, user, password, project, build;
	private int port, id;
	private TMSProvider.Session session = null;

	public TestManagerLog(String directory, String filename)
	{
		super(directory, filename, "TestManager");
	}

	/**
	 * The run this log reports to: the server's host and port, the session id, and who runs what.
	 */
	public void setSession(String host, int port, int id, String user, String password, String project, String build)
	{
		this.host = host;
		this.port = port;
		this.id = id;
		this.user = user;
		this.password = password;
		this.project = project;
		this.build = build;
	}

	protected void writeHeader() throws IOException
	{
		if (host != null)
			session = ((TMSProvider)SuiteServiceManager.getSuiteService(SuiteServiceManager.TMS_SERVICE))
				.openSession(host, port, id, user, password, project, build);
	}

	protected void writeFooter() throws IOException
	{
		if (session != null)
		{
			TMSProvider.Session s = session;
			session = null;
			s.end(getTestResult());
		}
	}

	protected void writeEntry(String time, int result, int event, String headline, Vector properties)
		throws IOException
	{
		StringBuffer sb = new StringBuffer(time + "\t" + resultName(result) + "\t" + eventName(event) + "\t" + headline);
		String[] props = new String[properties == null ? 0 : properties.size()];
		for (int i = 0; i < props.length; i++)
		{
			LogMessageProperty p = (LogMessageProperty)properties.elementAt(i);
			props[i] = p.getName() + "=" + p.getValue();
			sb.append("\t" + p.getName() + "=" + String.valueOf(p.getValue()).replace('\n', ' ').replace('\t', ' '));
		}
		out.write(sb.append("\n").toString());
		if (session != null)
			session.log(resultName(result), eventName(event), headline, props);
	}
}
