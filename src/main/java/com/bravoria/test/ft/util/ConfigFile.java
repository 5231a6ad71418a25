package com.bravoria.test.ft.util;

import com.bravoria.test.ft.object.library.RecognitionAttributesManager2;
import com.bravoria.test.ft.sys.HashtableEx;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * A plain text file of sections, used for the configuration (configurations.rftcfg) and for the
 * object recognition properties (.rftop). Each section starts with a header line
 * <code>[kind name]</code> (the name may hold spaces) and holds <code>key=value</code> lines; the
 * value is the rest of the line after the first '='. Blank lines and lines starting with '#' are
 * ignored. The file is UTF-8.
 */
public class ConfigFile
{
	private static FtDebug debug = new FtDebug("rational_ft");

	/**
	 * One section of the file: its kind, its name and its values in file order.
	 */
	public static class Section
	{
		private String kind;
		private String name;
		private LinkedHashMap values = new LinkedHashMap();

		public Section(String kind, String name)
		{
			this.kind = kind;
			this.name = name != null ? name : "";
		}

		public String getKind()
		{
			return kind;
		}

		public String getName()
		{
			return name;
		}

		/**
		 * @return the value of key, or null when the section has none
		 */
		public String get(String key)
		{
			return (String)values.get(key);
		}

		/**
		 * Sets key to value; a null value leaves the key out.
		 */
		public void set(String key, String value)
		{
			if (value != null)
				values.put(key, value);
		}

		public LinkedHashMap getValues()
		{
			return values;
		}
	}

	private Vector sections = new Vector();

	public ConfigFile()
	{
	}

	/**
	 * @return the live list of Section objects in file order
	 */
	public Vector getSections()
	{
		return sections;
	}

	/**
	 * Appends a new empty section and returns it.
	 */
	public Section addSection(String kind, String name)
	{
		Section section = new Section(kind, name);
		sections.addElement(section);
		return section;
	}

	/**
	 * Reads the file, adding its sections to this object. Lines before the first header are
	 * ignored.
	 */
	public void load(String fileName) throws IOException
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
		try
		{
			Section section = null;
			String line;
			while ((line = in.readLine()) != null)
			{
				String trimmed = line.trim();
				if (trimmed.length() == 0 || trimmed.startsWith("#"))
					continue;
				if (trimmed.startsWith("[") && trimmed.endsWith("]"))
				{
					String header = trimmed.substring(1, trimmed.length() - 1).trim();
					int space = header.indexOf(' ');
					section = space < 0 ? addSection(header, "")
						: addSection(header.substring(0, space), header.substring(space + 1).trim());
					continue;
				}
				int eq = line.indexOf('=');
				if (section == null || eq < 0)
				{
					if (FtDebug.DEBUG)
						debug.warning("ConfigFile: line ignored in " + fileName + ": " + line);
					continue;
				}
				section.set(line.substring(0, eq).trim(), line.substring(eq + 1));
			}
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Writes every section to the file, replacing it.
	 */
	public void save(String fileName) throws IOException
	{
		PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8"));
		try
		{
			for (int i = 0; i < sections.size(); i++)
			{
				Section section = (Section)sections.elementAt(i);
				out.println("[" + section.getKind() + (section.getName().length() > 0 ? " " + section.getName() : "") + "]");
				java.util.Iterator keys = section.values.keySet().iterator();
				while (keys.hasNext())
				{
					String key = (String)keys.next();
					out.println(key + "=" + section.values.get(key));
				}
				out.println();
			}
		}
		finally
		{
			out.close();
		}
		if (out.checkError())
			throw new IOException(fileName);
	}

	/**
	 * The recognition properties of a .rftop file: each section <code>[domain className]</code>
	 * lists <code>property=weight</code> lines (the weight an integer).
	 * @return the attributes by domain, or null when the file held none
	 */
	public RecognitionAttributesManager2 getRecognitionAttributes()
	{
		if (sections.size() == 0)
			return null;
		RecognitionAttributesManager2 manager = new RecognitionAttributesManager2();
		for (int i = 0; i < sections.size(); i++)
		{
			Section section = (Section)sections.elementAt(i);
			HashtableEx props = new HashtableEx();
			java.util.Iterator keys = section.values.keySet().iterator();
			while (keys.hasNext())
			{
				String key = (String)keys.next();
				String value = ((String)section.values.get(key)).trim();
				try
				{
					props.put(key, Integer.valueOf(value));
				}
				catch (NumberFormatException e)
				{
					props.put(key, value);
				}
			}
			manager.add(section.getKind(), section.getName(), props);
		}
		return manager;
	}
}
