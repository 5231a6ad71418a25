package com.bravoria.test.util.regex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A regular expression (java.util.regex syntax). matches finds the expression anywhere in the
 * text (anchor it with ^ and $ to match all of it); getMatch gives the groups of the last match.
 */
public class Regex
{
	/** Flag: letters match whatever their case. */
	public static final int MATCH_CASEINDEPENDENT = 1;
	/** Flag: ^ and $ match at line ends too. */
	public static final int MATCH_MULTILINE = 2;

	private Pattern pattern;
	private Matcher lastMatch = null;

	/**
	 * @param caseSensitive false: letters match whatever their case
	 */
	public Regex(String expression, boolean caseSensitive) throws RegexSyntaxException
	{
		try
		{
			pattern = Pattern.compile(expression, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE);
		}
		catch (PatternSyntaxException e)
		{
			throw new RegexSyntaxException(e.getMessage());
		}
	}

	/**
	 * @param flags MATCH_CASEINDEPENDENT, MATCH_MULTILINE or both; a wrong expression throws
	 * PatternSyntaxException
	 */
	public Regex(String expression, int flags)
	{
		int f = 0;
		if ((flags & MATCH_CASEINDEPENDENT) != 0)
			f |= Pattern.CASE_INSENSITIVE;
		if ((flags & MATCH_MULTILINE) != 0)
			f |= Pattern.MULTILINE;
		pattern = Pattern.compile(expression, f);
	}

	public boolean matches(String text)
	{
		if (text == null)
			return false;
		Matcher m = pattern.matcher(text);
		if (m.find())
		{
			lastMatch = m;
			return true;
		}
		lastMatch = null;
		return false;
	}

	/**
	 * Group <code>n</code> of the last match (0: all the matched text), or null.
	 */
	public String getMatch(int n)
	{
		if (lastMatch == null || n > lastMatch.groupCount())
			return null;
		return lastMatch.group(n);
	}

	public String getPattern()
	{
		return pattern.pattern();
	}

	public String toString()
	{
		return pattern.pattern();
	}
}
