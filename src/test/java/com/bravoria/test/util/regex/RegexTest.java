/*
 * Covers Regex matching with groups and case flags, and syntax errors raised as
 * RegexSyntaxException. Two exception helpers are also tested: trimStackTrace cuts a wrapped
 * exception's trace down to its script frames, and WrappedException reports the wrapped class and
 * message and rethrows with a context description.
 */
package com.bravoria.test.util.regex;

import static org.junit.Assert.*;

import org.junit.Test;

import com.bravoria.test.ft.RationalTestException;
import com.bravoria.test.ft.WrappedException;
import com.bravoria.test.ft.script.RationalTestScript;

public class RegexTest
{
	@Test
	public void scriptStackTraceIsTrimmedToTheScriptFrames()
	{
		// The full trace holds this test method's frame along with the wrapped exception's line
		// and constructor frames, which trimming must drop.
		String trace = RationalTestException.stackTraceString(new WrappedException(new IllegalStateException("x")));
		assertTrue(trace.contains("\tat com.bravoria.test.util.regex.RegexTest.scriptStackTraceIsTrimmedToTheScriptFrames(RegexTest.java:"));
		// The trimmed text must start at this method's frame and contain no <init> frame or
		// IllegalStateException line.
		String trimmed = RationalTestScript.trimStackTrace(trace);
		assertTrue(trimmed, trimmed.startsWith("\tat com.bravoria.test.util.regex.RegexTest.scriptStackTraceIsTrimmedToTheScriptFrames("));
		assertFalse(trimmed, trimmed.contains("<init>") || trimmed.contains("IllegalStateException"));
	}

	@Test
	public void matchesFindsAndKeepsGroups() throws Exception
	{
		// The pattern is found after the leading blanks and group 1 captures a.b.c. Upper-case AT
		// does not match, and after a failed match the group reads as null.
		Regex r = new Regex("at\\s+([a-z.]+)\\(", true);
		assertTrue(r.matches("    at a.b.c(F.java:1)"));
		assertEquals("a.b.c", r.getMatch(1));
		assertFalse(r.matches("AT a.b("));
		assertNull(r.getMatch(1));
		// With MATCH_CASEINDEPENDENT, ^java matches JavaW.exe, but the anchor still refuses xjava.
		Regex i = new Regex("^java.*", Regex.MATCH_CASEINDEPENDENT);
		assertTrue(i.matches("JavaW.exe"));
		assertFalse(i.matches("xjava"));
	}

	@Test(expected = RegexSyntaxException.class)
	public void badExpressionIsASyntaxError() throws Exception
	{
		// The group is never closed, so construction must fail.
		new Regex("at (", true);
	}

	@Test
	public void wrappedExceptionReportsWhatItWraps()
	{
		WrappedException w = new WrappedException(new IllegalStateException("inner"));
		assertEquals("java.lang.IllegalStateException", RationalTestException.className(w));
		assertEquals("inner", w.getNestedExceptionMessage());
		w.setContextDescription("Method click on button");
		// The caught WrappedException must still carry the context description set just before
		// throwIt.
		try
		{
			w.throwIt();
			fail();
		}
		catch (WrappedException e)
		{
			assertEquals("Method click on button", e.getContextDescription());
		}
	}
}
