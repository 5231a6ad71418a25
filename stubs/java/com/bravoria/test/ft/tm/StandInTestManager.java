// Stands for the test-management server that starts playbacks with -session_host/-session_port/-session_id: it listens on loopback, accepts the runs of its sessions and records each run, its log entries and its result.
package com.bravoria.test.ft.tm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * Usage: <code>StandInTestManager [-port P] [session id ...]</code>. It listens on the loopback
 * port P (0 or none: one the system picks) and prints <code>port=P</code>. Runs of the given
 * session ids are accepted (of any id when none is given), others are refused. The record file
 * is named by the variable TM_STANDIN_RECORD, else testmanager.record in the temp folder; one
 * line per message received, tab separated: session id, RUN (user, project, build), LOG
 * (result, event, headline, properties) or END (PASS or FAIL). The process runs until it is
 * ended.
 */
public class StandInTestManager
{
	private Set sessions = new HashSet();
	private File record;

	public static void main(String[] args) throws Exception
	{
		StandInTestManager tm = new StandInTestManager();
		int port = 0;
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].equals("-port") && i + 1 < args.length)
				port = Integer.parseInt(args[++i]);
			else
				tm.sessions.add(args[i]);
		}
		String file = System.getenv("TM_STANDIN_RECORD");
		tm.record = file != null ? new File(file) : new File(System.getProperty("java.io.tmpdir"), "testmanager.record");
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("port=" + server.getLocalPort());
		System.out.flush();
		while (true)
		{
			final Socket socket = server.accept();
			new Thread()
			{
				public void run()
				{
					tm.serve(socket);
				}
			}.start();
		}
	}

	private void serve(Socket socket)
	{
		String id = null;
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			String line;
			while ((line = in.readLine()) != null)
			{
				String[] f = line.split("\t", -1);
				if (f[0].equals("RUN") && f.length == 6)
				{
					if (!sessions.isEmpty() && !sessions.contains(f[1]))
					{
						out.write("REFUSED\tno session " + f[1] + " is open\n");
						out.flush();
						break;
					}
					id = f[1];
					record(id + "\tRUN\tuser=" + f[2] + "\tproject=" + f[4] + "\tbuild=" + f[5]);
					out.write("OK\n");
				}
				else if (id == null)
				{
					out.write("REFUSED\tno run was started\n");
					out.flush();
					break;
				}
				else if (f[0].equals("LOG"))
					record(id + "\t" + line);
				else if (f[0].equals("END"))
				{
					record(id + "\t" + line);
					out.write("OK\n");
				}
				else
					out.write("REFUSED\tunknown message " + f[0] + "\n");
				out.flush();
			}
			socket.close();
		}
		catch (IOException e)
		{
			System.err.println("testmanager: " + e);
		}
	}

	private synchronized void record(String line) throws IOException
	{
		FileWriter w = new FileWriter(record, true);
		try
		{
			w.write(line + "\n");
		}
		finally
		{
			w.close();
		}
	}
}
