package com.bravoria.test.ft.util;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.sys.HashtableEx;

/**
 * The options of the session (rt.*). An option holds the value last set, or its default from
 * OptionDefaults. A value given as text (the command line) is turned into the option's type.
 * Unknown names raise OptionNotFoundException.
 */
public class OptionManager
{
	private static FtDebug debug = new FtDebug("options");

	private static HashtableEx values = new HashtableEx();
	private static final Object NULL = new Object();

	public OptionManager()
	{
	}

	/**
	 * Loads the options for a session on <code>datastore</code>: every option back to its
	 * default, with the datastore set.
	 */
	public void init(String datastore)
	{
		resetAll();
		resetDatastore(datastore);
	}

	/**
	 * The table of the values set in this session (what is not in it has its default).
	 */
	public static HashtableEx getValues()
	{
		return values;
	}

	public static Object get(String name)
	{
		OptionDefinitionJava def = definition(name);
		Object value = values.get(name);
		if (value == null)
			return def.getDefault();
		return value == NULL ? null : value;
	}

	public static String getString(String name)
	{
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	public static boolean getBoolean(String name)
	{
		Object value = get(name);
		if (value instanceof Boolean)
			return ((Boolean)value).booleanValue();
		return value != null && Boolean.valueOf(value.toString().trim()).booleanValue();
	}

	public static int getInteger(String name)
	{
		Object value = get(name);
		return value instanceof Number ? ((Number)value).intValue() : Integer.parseInt(String.valueOf(value).trim());
	}

	public static double getDouble(String name)
	{
		Object value = get(name);
		return value instanceof Number ? ((Number)value).doubleValue() : Double.parseDouble(String.valueOf(value).trim());
	}

	/**
	 * Sets <code>name</code> for the rest of the session. Text is turned into the type of the
	 * option's default.
	 */
	public static void set(String name, Object value)
	{
		OptionDefinitionJava def = definition(name);
		Object defaultValue = def.getDefault();
		if (value instanceof String && defaultValue != null && !(defaultValue instanceof String))
			value = convert(name, (String)value, defaultValue);
		if (FtDebug.DEBUG)
			debug.debug("set " + name + "=" + value);
		values.put(name, value == null ? NULL : value);
	}

	public static void reset(String name)
	{
		definition(name);
		values.remove(name);
	}

	public static void resetAll()
	{
		Object datastore = values.get("rt.datastore");
		values.clear();
		if (datastore != null)
			values.put("rt.datastore", datastore);
	}

	/**
	 * Points rt.datastore at the session's datastore.
	 */
	public static void resetDatastore(String datastore)
	{
		values.put("rt.datastore", datastore == null ? NULL : datastore);
	}

	/**
	 * The run was started by a test-management server: nobody is at the machine to answer
	 * dialogs.
	 */
	public static void notifyRunFromTestManager()
	{
		set("rt.interactive", Boolean.FALSE);
	}

	private static OptionDefinitionJava definition(String name)
	{
		OptionDefinitionJava def = OptionDefaults.getDefinition(name);
		if (def == null)
			throw new OptionNotFoundException(Message.fmt("optionmanager.option_not_found", name));
		return def;
	}

	private static Object convert(String name, String text, Object type)
	{
		String t = text.trim();
		try
		{
			if (type instanceof Boolean)
			{
				if (!t.equalsIgnoreCase("true") && !t.equalsIgnoreCase("false"))
					throw new NumberFormatException(t);
				return Boolean.valueOf(t);
			}
			if (type instanceof Integer)
				return Integer.valueOf(t);
			if (type instanceof Long)
				return Long.valueOf(t);
			if (type instanceof Double)
				return Double.valueOf(t);
			if (type instanceof Float)
				return Float.valueOf(t);
		}
		catch (NumberFormatException e)
		{
			throw new RationalTestException(Message.fmt("optionmanager.bad_value", name, text));
		}
		return text;
	}
}
