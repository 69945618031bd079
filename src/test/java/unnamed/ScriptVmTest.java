/*
 * Runs the compiled scripts under vm/ through the Emulator and checks their results by position.
 * When a script fails, run returns null and FunctionContext.describe() gives text naming the
 * script file and line, which the error tests search for.
 */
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
		assertEquals(new Integer(9 + 2), r[6]);
	}

	@Test
	public void keepsTheRulesOfResultsArithmeticAndUpvalues() throws Exception {
		Object[] r = Emulator.run("vm/rules");
		Object[] expected = { new Integer(3), new Integer(2), new Integer(3), new Integer(-3), new Integer(2),
				new Integer(-2), new Integer(1024), new Integer(40), new Integer(6), new Integer(7), new Integer(55),
				new Integer(55), "n12" };
		for (int i = 0; i < expected.length; i++)
			assertEquals("result " + (i + 1), expected[i], r[i]);
	}

	@Test
	public void stopsAChunkAtARuntimeErrorAndGoesOn() throws Exception {
		// Cases 1 to 3 each fail at errors.lua line which + 1 and give null; case 0 then runs to
		// the end, showing that the scripts still run after an error.
		for (int which = 1; which <= 3; which++) {
			assertNull(Emulator.run("vm/errors", new Object[] { new Integer(which) }));
			assertTrue(FunctionContext.describe(), FunctionContext.describe().indexOf("errors.lua:" + (which + 1)) >= 0);
		}
		assertEquals("ok", Emulator.run("vm/errors", new Object[] { new Integer(0) })[0]);
	}

	@Test
	public void reportsAScriptErrorWithItsPlace() throws Exception {
		assertNull(Emulator.run("vm/error"));
		String where = FunctionContext.describe();
		assertTrue(where, where.indexOf("error.lua:2") >= 0);
	}
}
