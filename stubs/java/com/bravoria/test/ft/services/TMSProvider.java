// Stands for the client library of the test-management server: it reports a run (its log entries and result) to the server named by the session host and port, over a plain line protocol.
package com.bravoria.test.ft.services;

import com.bravoria.test.ft.util.FtClassLoader;
import com.bravoria.test.ft.util.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The provider SuiteServiceManager builds for its service name. A run reported to the server is
 * one connection: the line <code>RUN id user password project build</code>, one
 * <code>LOG result event headline name=value...</code> line per log entry, then
 * <code>END PASS|FAIL</code>; the fields are separated by tabs. The server answers the RUN and
 * END lines with <code>OK</code> or <code>REFUSED reason</code>.
 */
public class TMSProvider
{
	private static final int TIMEOUT = 30000;

	private FtClassLoader classLoader;

	public TMSProvider(FtClassLoader classLoader) throws ClassNotFoundException
	{
		if (classLoader == null)
			throw new ClassNotFoundException(getClass().getName());
		this.classLoader = classLoader;
	}

	/**
	 * Starts reporting a run of the session to the server.
	 * 
	 * @throws IOException when no server answers there or the server refuses the session
	 */
	public Session openSession(String host, int port, int sessionId, String user, String password, String project,
		String build) throws IOException
	{
		Socket socket = new Socket();
		try
		{
			socket.connect(new InetSocketAddress(host, port), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
		}
		catch (IOException e)
		{
			socket.close();
			throw new IOException(Message.fmt("tms.no_server", host, String.valueOf(port), e.getMessage()));
		}
		Session session = new Session(socket, sessionId);
		session.request(new String[] {"RUN", String.valueOf(sessionId), user, password, project, build});
		return session;
	}

	/**
	 * A run being reported.
	 */
	public static class Session
	{
		private Socket socket;
		private int sessionId;
		private Writer out;
		private BufferedReader in;

		Session(Socket socket, int sessionId) throws IOException
		{
			this.socket = socket;
			this.sessionId = sessionId;
			out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		}

		/**
		 * Sends one log entry; the properties are name=value texts.
		 */
		public void log(String result, String event, String headline, String[] properties) throws IOException
		{
			String[] fields = new String[4 + (properties != null ? properties.length : 0)];
			fields[0] = "LOG";
			fields[1] = result;
			fields[2] = event;
			fields[3] = headline;
			for (int i = 4; i < fields.length; i++)
				fields[i] = properties[i - 4];
			send(fields);
		}

		/**
		 * Sends the result of the run and ends the connection.
		 */
		public void end(boolean passed) throws IOException
		{
			try
			{
				request(new String[] {"END", passed ? "PASS" : "FAIL"});
			}
			finally
			{
				socket.close();
			}
		}

		private void send(String[] fields) throws IOException
		{
			StringBuffer line = new StringBuffer();
			for (int i = 0; i < fields.length; i++)
			{
				String f = fields[i] == null ? "" : fields[i];
				line.append(i > 0 ? "\t" : "").append(f.replace('\t', ' ').replace('\r', ' ').replace('\n', ' '));
			}
			out.write(line.append('\n').toString());
			out.flush();
		}

		private void request(String[] fields) throws IOException
		{
			String answer;
			try
			{
				send(fields);
				answer = in.readLine();
			}
			catch (IOException e)
			{
				socket.close();
				throw e;
			}
			if (answer == null || !answer.equals("OK"))
			{
				socket.close();
				String reason = answer == null ? "" : answer.substring(answer.indexOf('\t') + 1);
				throw new IOException(Message.fmt("tms.refused", String.valueOf(sessionId), reason));
			}
		}
	}
}
