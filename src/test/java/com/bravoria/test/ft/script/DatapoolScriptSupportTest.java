/*
 * Exercises DatapoolScriptSupport with no datapool and with a two-record datapool file in a
 * temporary folder, reading variable n as a string and as an int. The iteration test shows the
 * order the calls need: dpInitialization loads the file, dpInitialize starts iterating the
 * datapool that getDatapool returns, and dpNext then advances record by record until dpDone.
 */
package com.bravoria.test.ft.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.hyades.execution.runtime.datapool.DatapoolException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The script datapool API: no datapool, iteration to the end, a missing file.
 */
public class DatapoolScriptSupportTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final Class ITERATOR = com.bravoria.test.ft.datapool.impl.DatapoolSequentialIterator.class;

	@Test
	public void withoutDatapoolThereIsNoRecord()
	{
		DatapoolScriptSupport dss = new DatapoolScriptSupport();
		assertNull(dss.dpCurrent());
		assertTrue(dss.dpDone());
		// With nothing loaded, dpNext does not throw; only reading a value does.
		dss.dpNext();
		try
		{
			dss.dpString("name");
			fail("read a value");
		}
		catch (DatapoolException e)
		{
		}
	}

	@Test
	public void iteratesToTheEndAndRejectsMissingFile() throws Exception
	{
		File f = tmp.newFile("dp.rftdp");
		// One variable n and one equivalence class whose two records hold 1 and 2.
		Files.write(f.toPath(), ("<Datapool name=\"dp\" default=\"0\"><Variable name=\"n\"/><EquivalenceClass name=\"E\">"
			+ "<Record><Cell>1</Cell></Record><Record><Cell>2</Cell></Record></EquivalenceClass></Datapool>")
			.getBytes(StandardCharsets.UTF_8));
		DatapoolScriptSupport dss = new DatapoolScriptSupport();
		dss.dpInitialization(f, -1, null);
		dss.dpInitialize(dss.getDatapool(), -1, 0);
		assertEquals("1", dss.dpString("n"));
		dss.dpNext();
		// The same cell can be read as text or converted to an int, here the 2 of the second
		// record.
		assertEquals(2, dss.dpInt("n"));
		dss.dpNext();
		// After the second dpNext both records are used up, so dpDone is true and there is no
		// current record.
		assertTrue(dss.dpDone());
		assertNull(dss.dpCurrent());
		try
		{
			dss.dpInitialization(new File(tmp.getRoot(), "none.rftdp"), -1, null);
			fail("loaded a missing datapool");
		}
		catch (DatapoolException e)
		{
		}
	}
}
