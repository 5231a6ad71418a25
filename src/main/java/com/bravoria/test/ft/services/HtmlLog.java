/*
 * Renders log messages as an HTML page with one table row per message. writeHeader opens the page
 * and the table, titled with the log file name. writeEntry adds a coloured row per message.
 * writeFooter closes the table with PASS or FAIL taken from getTestResult. Headline, property
 * names and values pass through escape, but time, result name and event name are written as they
 * are.
 */
package com.bravoria.test.ft.services;

import java.io.IOException;
import java.util.Vector;

/**
 * The html log (rt.log_format html, the default): a page with one table row per message,
 * coloured by result, with the message's properties in the row. Bold tags in the text are kept,
 * every other markup character is escaped.
 */
public class HtmlLog extends BaseLog
{
	private static final String[] COLORS = { "#ffcccc", "#ffffcc", "#ccffcc", "#ffffff" };

	public HtmlLog(String directory, String filename)
	{
		super(directory, filename, "html");
	}

	protected void writeHeader() throws IOException
	{
		out.write("<html>\n<head><meta charset=\"UTF-8\"><title>" + escape(getLogFilename())
			+ "</title></head>\n<body>\n<h1>" + escape(getLogFilename()) + "</h1>\n"
			+ "<table border=\"1\" cellspacing=\"0\" cellpadding=\"3\">\n"
			+ "<tr><th>Time</th><th>Result</th><th>Event</th><th>Headline</th><th>Properties</th></tr>\n");
	}

	protected void writeFooter() throws IOException
	{
		out.write("</table>\n<p>" + (getTestResult() ? "PASS" : "FAIL") + "</p>\n</body>\n</html>\n");
	}

	protected void writeEntry(String time, int result, int event, String headline, Vector properties)
		throws IOException
	{
		// Result codes 0 to 3 index COLORS directly; any other code, such as -1 or 7, gets the
		// colour at RESULT_INFO instead of failing.
		String color = (result >= 0 && result < COLORS.length) ? COLORS[result] : COLORS[RESULT_INFO];
		StringBuffer sb = new StringBuffer();
		sb.append("<tr style=\"background:" + color + "\"><td>" + time + "</td><td>" + resultName(result)
			+ "</td><td>" + eventName(event) + "</td><td>" + escape(headline) + "</td><td>");
		for (int i = 0; properties != null && i < properties.size(); i++)
		{
			LogMessageProperty p = (LogMessageProperty)properties.elementAt(i);
			String value = escape(String.valueOf(p.getValue()));
			// Multi-line values are wrapped in pre so their line breaks show. Escaping happens
			// first, so the added tags are not escaped.
			if (value.indexOf('\n') >= 0)
				value = "<pre>" + value + "</pre>";
			sb.append(escape(p.getName()) + " = " + value + "<br>");
		}
		sb.append("</td></tr>\n");
		out.write(sb.toString());
	}

	static String escape(String s)
	{
		if (s == null)
			return "";
		// The ampersand is replaced first so later entities are not escaped twice. The escaped
		// bold tags are then restored, so "a<b>&</b>" becomes "a<b>&amp;</b>" while "<i>" stays
		// "&lt;i&gt;".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
			.replace("&lt;b&gt;", "<b>").replace("&lt;/b&gt;", "</b>");
	}
}
