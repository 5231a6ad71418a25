/*
 * Holds a datapool in memory and reads or writes it as the XML shown below. load parses the file
 * with the JDK DOM parser and appends every variable before any equivalence class, so appendRecord
 * can fit each record's values to the variable count. store writes the same shape back as UTF-8
 * text, padding every record to one cell per variable. Variables and classes are kept in Vectors
 * in insertion order, and defaultIndex picks the default class.
 */
package com.bravoria.test.ft.datapool.impl;

import com.bravoria.test.ft.util.FileManager;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.hyades.execution.runtime.datapool.DatapoolException;
import org.eclipse.hyades.execution.runtime.datapool.IDatapool;
import org.eclipse.hyades.execution.runtime.datapool.IDatapoolEquivalenceClass;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A datapool: variables (columns) and equivalence classes of records (rows). Its file (.rftdp)
 * is a small XML document; cell values are kept as text:
 * <pre>
 * &lt;Datapool name="logins" default="0"&gt;
 *   &lt;Variable name="user"/&gt;
 *   &lt;Variable name="age"/&gt;
 *   &lt;EquivalenceClass name="Default"&gt;
 *     &lt;Record&gt;&lt;Cell&gt;ann&lt;/Cell&gt;&lt;Cell&gt;31&lt;/Cell&gt;&lt;/Record&gt;
 *   &lt;/EquivalenceClass&gt;
 * &lt;/Datapool&gt;
 * </pre>
 */
public class Datapool implements IDatapool
{
	private static final FtDebug debug = new FtDebug("datapool");

	/** The iterator a script uses when its definition names none. */
	public static final String DEFAULT_ITERATOR_CLASS = "com.bravoria.test.ft.datapool.impl.DatapoolSequentialIterator";

	private String name;
	/**
	 * DatapoolVariable objects in order; a variable's position here is the cell index that every
	 * record uses for it.
	 */
	private Vector variables = new Vector();
	/**
	 * DatapoolEquivalenceClass objects in order; store casts each element back to that class.
	 */
	private Vector equivalenceClasses = new Vector();
	/**
	 * Index of the default class in equivalenceClasses; it stays 0 unless load reads a default
	 * attribute.
	 */
	private int defaultIndex = 0;

	public Datapool(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	// ---------------------------------------------------------------- variables

	public int getVariableCount()
	{
		return variables.size();
	}

	public DatapoolVariable getVariable(int index)
	{
		return (DatapoolVariable)variables.elementAt(index);
	}

	public String getVariableName(int index)
	{
		return getVariable(index).getName();
	}

	/**
	 * The index of the variable of that name, or -1.
	 */
	public int getVariableIndex(String name)
	{
		// Case-sensitive equals and the first match wins, so when two variables share a name the
		// later one is never found by name.
		for (int i = 0; i < variables.size(); i++)
			if (getVariableName(i).equals(name))
				return i;
		return -1;
	}

	/**
	 * Adds a variable after the others; existing records get an empty cell for it.
	 */
	public void appendVariable(DatapoolVariable variable)
	{
		// Records are left untouched here; DatapoolRecord.getCell pads a record with empty cells
		// up to the new index the next time it is asked.
		variables.addElement(variable);
	}

	// ---------------------------------------------------------------- equivalence classes

	public int getEquivalenceClassCount()
	{
		return equivalenceClasses.size();
	}

	public IDatapoolEquivalenceClass getEquivalenceClass(int index)
	{
		return (IDatapoolEquivalenceClass)equivalenceClasses.elementAt(index);
	}

	public int getDefaultEquivalenceClassIndex()
	{
		return defaultIndex;
	}

	/**
	 * Adds an empty equivalence class after the others.
	 */
	public DatapoolEquivalenceClass appendEquivalenceClass(String name)
	{
		// The class holds this datapool so its records can check cell indices against the current
		// variable count.
		DatapoolEquivalenceClass ec = new DatapoolEquivalenceClass(this, name);
		equivalenceClasses.addElement(ec);
		return ec;
	}

	// ---------------------------------------------------------------- files

	/**
	 * Reads a datapool file.
	 * @throws DatapoolException when it is missing or cannot be read
	 */
	public static Datapool load(File file)
	{
		if (FtDebug.DEBUG)
			debug.debug("Datapool.load: " + file);
		// Checked before parsing so a missing path gets its own message key rather than a parser
		// error.
		if (!file.isFile())
			throw new DatapoolException(Message.fmt("datapool.not_found", file.getPath()));
		try
		{
			// Parses the whole file at once; any parser or I/O failure falls to the generic catch
			// below and becomes datapool.load.error.
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
			// A wrong root element raises IllegalArgumentException carrying the tag name, which
			// the catch below wraps as a load error.
			if (!root.getTagName().equals("Datapool"))
				throw new IllegalArgumentException(root.getTagName());
			Datapool dp = new Datapool(root.getAttribute("name"));
			// getElementsByTagName searches all descendants in document order, so Variable
			// elements are collected at any depth.
			NodeList vars = root.getElementsByTagName("Variable");
			for (int i = 0; i < vars.getLength(); i++)
				dp.appendVariable(new DatapoolVariable(((Element)vars.item(i)).getAttribute("name")));
			NodeList classes = root.getElementsByTagName("EquivalenceClass");
			// Variables are already appended, so appendRecord keeps only as many values as there
			// are variables; a Record with three Cells under two variables keeps the first two.
			for (int i = 0; i < classes.getLength(); i++)
			{
				Element ec = (Element)classes.item(i);
				DatapoolEquivalenceClass eqClass = dp.appendEquivalenceClass(ec.getAttribute("name"));
				NodeList records = ec.getElementsByTagName("Record");
				for (int r = 0; r < records.getLength(); r++)
				{
					// Cell text is kept as a String, and DatapoolCell converts it when a typed
					// value is read. A record with fewer Cells than variables gets empty cells
					// when they are asked for.
					NodeList cells = ((Element)records.item(r)).getElementsByTagName("Cell");
					Object[] values = new Object[cells.getLength()];
					for (int c = 0; c < values.length; c++)
						values[c] = cells.item(c).getTextContent();
					eqClass.appendRecord(values);
				}
			}
			// The attribute is trimmed before parsing, so default=" 2 " gives 2; non-numeric text
			// throws NumberFormatException, which is reported as a load error.
			if (root.hasAttribute("default"))
				dp.defaultIndex = Integer.parseInt(root.getAttribute("default").trim());
			return dp;
		}
		catch (DatapoolException e)
		{
			// Rethrown unchanged so a datapool error raised while building keeps its own message
			// and is not wrapped again as a load error.
			throw e;
		}
		catch (Exception e)
		{
			throw new DatapoolException(Message.fmt("datapool.load.error", file.getPath(), e.toString()));
		}
	}

	/**
	 * Writes the datapool to a file.
	 */
	public static void store(Datapool dp, File file)
	{
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		// The default index is written so that load restores it; names pass through esc so that
		// quotes and markup in them leave the XML well formed.
		sb.append("<Datapool name=\"").append(esc(dp.name)).append("\" default=\"").append(dp.defaultIndex).append("\">\n");
		for (int i = 0; i < dp.getVariableCount(); i++)
			sb.append("  <Variable name=\"").append(esc(dp.getVariableName(i))).append("\"/>\n");
		for (int i = 0; i < dp.equivalenceClasses.size(); i++)
		{
			DatapoolEquivalenceClass ec = (DatapoolEquivalenceClass)dp.equivalenceClasses.elementAt(i);
			sb.append("  <EquivalenceClass name=\"").append(esc(ec.getName())).append("\">\n");
			for (int r = 0; r < ec.getRecordCount(); r++)
			{
				sb.append("    <Record>");
				// Loops over the variables, not over the stored cells, so getCell pads short
				// records and each Record gets exactly getVariableCount Cells; a null value is
				// written as empty text.
				for (int c = 0; c < dp.getVariableCount(); c++)
					sb.append("<Cell>").append(esc(ec.getRecord(r).getCell(c).getStringValue())).append("</Cell>");
				sb.append("</Record>\n");
			}
			sb.append("  </EquivalenceClass>\n");
		}
		sb.append("</Datapool>\n");
		try
		{
			// Called before the write; any exception from it or from Files.write is reported as
			// datapool.store.error.
			FileManager.ensurePath(file);
			// Files.write creates the file or truncates an existing one, so its old contents are
			// replaced.
			Files.write(file.toPath(), sb.toString().getBytes("UTF-8"));
		}
		catch (Exception e)
		{
			throw new DatapoolException(Message.fmt("datapool.store.error", file.getPath(), e.toString()));
		}
	}

	private static String esc(String s)
	{
		if (s == null)
			return "";
		// & is replaced first so the entities added afterwards are not escaped twice; a"b<c
		// becomes a&quot;b&lt;c. CR and LF become character references so they survive attribute
		// normalization when the file is read back.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
			.replace("\r", "&#13;").replace("\n", "&#10;");
	}
}
