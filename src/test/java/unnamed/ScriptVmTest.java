package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Compiled chunks run through the MIDlet's FunctionContext. */
public class ScriptVmTest {
	@Test
	public void runsClosuresLoopsTablesListsAndLibraries() throws Exception {
		Object[] r = Emulator.run("vm/job");
		assertEquals(new Integer(16), r[0]);
		assertEquals(new Integer(55), r[1]);
		assertEquals(new Integer(9), r[2]);
		assertEquals(new Integer(4), r[3]);
		assertEquals(new Integer(15), r[4]);
		assertEquals("ELLba", r[5]);
		assertEquals(new Integer(9 + 2 + 3 + 2), r[6]);
		assertEquals("a%20b", r[7]);
	}

	@Test
	public void reportsAScriptErrorWithItsPlace() throws Exception {
		assertNull(Emulator.run("vm/error"));
		String where = FunctionContext.describe();
		assertTrue(where, where.indexOf("error.lua:2") >= 0);
	}
}
