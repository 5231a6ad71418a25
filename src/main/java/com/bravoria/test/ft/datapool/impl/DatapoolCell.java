/*
 * Wraps one cell value and converts it on demand. Each numeric or boolean getter uses the value
 * directly when it already has that type, and otherwise parses its trimmed text, so a String " 42
 * " read from a file yields 42.
 */
package com.bravoria.test.ft.datapool.impl;

import org.eclipse.hyades.edit.datapool.IDatapoolCell;

/**
 * A cell of a datapool record. Values read from a file are Strings; the typed getters convert.
 */
public class DatapoolCell implements IDatapoolCell
{
	private Object value;

	public DatapoolCell(Object value)
	{
		this.value = value;
	}

	public Object getCellValue() { return value; }
	public void setCellValue(Object value) { this.value = value; }

	public String getStringValue()
	{
		// Null stays null here, unlike text(), which turns it into empty text.
		return value == null ? null : value.toString();
	}

	private String text()
	{
		// A null value becomes "" so that parsing fails with NumberFormatException rather than
		// NullPointerException.
		return value == null ? "" : value.toString().trim();
	}

	public long getLongValue()
	{
		return value instanceof Number ? ((Number)value).longValue() : Long.parseLong(text());
	}

	public int getIntValue()
	{
		return value instanceof Number ? ((Number)value).intValue() : Integer.parseInt(text());
	}

	public short getShortValue()
	{
		return value instanceof Number ? ((Number)value).shortValue() : Short.parseShort(text());
	}

	public byte getByteValue()
	{
		// A Number is narrowed by wrapping, so Integer 200 gives -56, while the text "200" is out
		// of range and throws NumberFormatException.
		return value instanceof Number ? ((Number)value).byteValue() : Byte.parseByte(text());
	}

	public double getDoubleValue()
	{
		return value instanceof Number ? ((Number)value).doubleValue() : Double.parseDouble(text());
	}

	public float getFloatValue()
	{
		return value instanceof Number ? ((Number)value).floatValue() : Float.parseFloat(text());
	}

	public boolean getBooleanValue()
	{
		// Boolean.valueOf ignores case and gives false for anything but "true", so "yes" reads as
		// false and nothing throws.
		return value instanceof Boolean ? ((Boolean)value).booleanValue() : Boolean.valueOf(text()).booleanValue();
	}

	/**
	 * The first character ('\0' for an empty value).
	 */
	public char getCharValue()
	{
		if (value instanceof Character)
			return ((Character)value).charValue();
		// Untrimmed, unlike the parsing getters, so " x" gives a space.
		String s = getStringValue();
		return s == null || s.length() == 0 ? '\0' : s.charAt(0);
	}

	public String toString()
	{
		return getStringValue();
	}
}
