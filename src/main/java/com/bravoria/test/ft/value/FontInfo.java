package com.bravoria.test.ft.value;

import java.io.Serializable;

/**
 * A font as an IDE reports it: name, style (java.awt.Font style bits) and size in points.
 */
public class FontInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private int style;
	private int size;

	public FontInfo(String name, int style, int size)
	{
		this.name = name;
		this.style = style;
		this.size = size;
	}

	public String getName()
	{
		return name;
	}

	public int getStyle()
	{
		return style;
	}

	/** The size in points. */
	public int getSize()
	{
		return size;
	}

	public String toString()
	{
		return name + "," + style + "," + size;
	}
}
