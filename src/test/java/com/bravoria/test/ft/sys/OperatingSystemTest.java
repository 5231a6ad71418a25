/*
 * Exercises OperatingSystem's process launching. A quoted command line is split into arguments,
 * run in a given working directory, and its exit code is read after wait. Variables set with
 * setenv reach child processes and stop reaching them after unsetenv. A program that cannot start
 * reports an error message and exit code -1, and waitWithTimeout returns false while the process
 * still runs.
 */
package com.bravoria.test.ft.sys;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class OperatingSystemTest
{
	@Test
	public void quotedCommandLineRunsAndGivesItsExitCode() throws Exception
	{
		File dir = Files.createTempDirectory("os").toFile();
		// The double-quoted part reaches sh as one argument, so the redirection and the exit run
		// inside the shell. The two blanks between one and two collapse because echo gets them as
		// separate words, which writes "one two".
		OSProcessInformation p = OperatingSystem.exec("sh -c \"echo one  two > out.txt; exit 3\"", dir.getPath(), false);
		assertNull(p.errorMessage);
		assertTrue(OperatingSystem.wait(p));
		assertEquals(3, p.exitCode);
		assertEquals("one two", new String(Files.readAllBytes(new File(dir, "out.txt").toPath())).trim());
	}

	@Test
	public void splitsOnBlanksOutsideDoubleQuotes()
	{
		// Worked example: quotes group blanks and are themselves dropped, and x"y z" joins into
		// the single token xy z. An empty pair "" yields an empty string, while leading or doubled
		// blanks yield no tokens at all.
		assertEquals(Arrays.asList("javac", "-classpath", "a b:c", "xy z", ""),
			Arrays.asList(OperatingSystem.splitCommandLine("  javac -classpath \"a b:c\"  x\"y z\" \"\"")));
		assertEquals(0, OperatingSystem.splitCommandLine("   ").length);
	}

	@Test
	public void variablesSetInTheSessionReachTheProgram()
	{
		OperatingSystem.setenv("FT_OS_TEST", "5");
		assertEquals("5", OperatingSystem.getenv("FT_OS_TEST"));
		OSProcessInformation p = OperatingSystem.exec("sh -c \"exit $FT_OS_TEST\"", null);
		assertTrue(OperatingSystem.wait(p));
		assertEquals(5, p.exitCode);
		OperatingSystem.unsetenv("FT_OS_TEST");
		assertNull(OperatingSystem.getenv("FT_OS_TEST"));
		// With the variable unset, the shell falls back to its default 7, so the exit code shows
		// that unsetenv removed it from later children.
		p = OperatingSystem.exec("sh -c \"exit ${FT_OS_TEST:-7}\"", null);
		assertTrue(OperatingSystem.wait(p));
		assertEquals(7, p.exitCode);
	}

	@Test
	public void programThatCannotStartOrDoesNotEndInTime()
	{
		OSProcessInformation p = OperatingSystem.exec("/no/such/program arg", null);
		assertNotNull(p.errorMessage);
		assertEquals(-1, p.exitCode);
		assertFalse(OperatingSystem.wait(p));

		p = OperatingSystem.exec("sleep 5", null);
		// 100 ms is far shorter than the 5 second sleep, so the wait gives up and the process
		// stays alive until it is destroyed below.
		assertFalse(OperatingSystem.waitWithTimeout(p, 100));
		assertTrue(OperatingSystem.isAlive(p));
		ProcessHandle.of(p.processId).get().destroy();
		assertTrue(OperatingSystem.waitWithTimeout(p, 5000));
		assertFalse(OperatingSystem.isAlive(p));
	}
}
