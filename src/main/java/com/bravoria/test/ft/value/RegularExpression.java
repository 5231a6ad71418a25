package com.bravoria.test.ft.value;

import java.util.regex.Pattern;

/**
 * A property value given as a pattern: it matches a text when the pattern is found in it
 * (use ^ and $ to match the whole text).
 */
public class RegularExpression implements java.io.Serializable
{
    private String pattern;
    private boolean caseSensitive;

    /** A case-sensitive pattern (the form an object map file reads back). */
    public RegularExpression(String pattern)
    {
        this(pattern, true);
    }

    public RegularExpression(String pattern, boolean caseSensitive)
    {
        this.pattern = pattern;
        this.caseSensitive = caseSensitive;
    }

    public String getPattern()
    {
        return pattern;
    }

    public boolean matches(String text)
    {
        if (text == null)
            return false;
        return Pattern.compile(pattern, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE).matcher(text).find();
    }

    public boolean equals(Object o)
    {
        return o instanceof RegularExpression && pattern.equals(((RegularExpression)o).pattern)
            && caseSensitive == ((RegularExpression)o).caseSensitive;
    }

    public int hashCode()
    {
        return pattern.hashCode();
    }

    public String toString()
    {
        return pattern;
    }
}
