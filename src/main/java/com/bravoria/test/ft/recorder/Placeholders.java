package com.bravoria.test.ft.recorder;

/**
 * Fills in a description pattern. <code>%source:name%</code> is replaced by what the resolver
 * gives for it ("" when nothing). Text between two '^' is optional: it is left out when every
 * placeholder in it comes out empty. For example "%map:role%^: %map:.mode%^" gives "Dialog: open",
 * or "Dialog" when the object has no ".mode".
 */
public class Placeholders
{
	/**
	 * Gives the text of a placeholder, or null when it has none.
	 */
	public interface IResolver
	{
		public String resolve(String source, String name);
	}

	private IResolver resolver;

	public Placeholders(IResolver resolver)
	{
		this.resolver = resolver;
	}

	public String process(String pattern)
	{
		if (pattern == null)
			return null;
		StringBuffer result = new StringBuffer();
		StringBuffer segment = new StringBuffer();
		boolean optional = false;
		boolean anyValue = false;
		int i = 0;
		while (i < pattern.length())
		{
			char c = pattern.charAt(i);
			if (c == '^')
			{
				if (!optional || anyValue)
					result.append(segment);
				segment.setLength(0);
				optional = !optional;
				anyValue = false;
				i++;
				continue;
			}
			int end = c == '%' ? pattern.indexOf('%', i + 1) : -1;
			int colon = end < 0 ? -1 : pattern.indexOf(':', i + 1);
			if (end < 0 || colon < 0 || colon > end)
			{
				segment.append(c);
				i++;
				continue;
			}
			String value = resolver.resolve(pattern.substring(i + 1, colon), pattern.substring(colon + 1, end));
			if (value != null && value.length() > 0)
			{
				segment.append(value);
				anyValue = true;
			}
			i = end + 1;
		}
		if (!optional || anyValue)
			result.append(segment);
		return result.toString();
	}
}
