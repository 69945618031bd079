/*
 * Checks the start chunk and the system built-ins through scripts under system/. Methods run in
 * name order, so a_ runs first and y_ and z_, which restart and replace the FunctionContext and
 * globals, run last. Probe is a Function passed into scripts that records, under its first
 * argument, whether it was called on the event thread; tests poll it because the calls can come
 * from other threads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

import javax.wireless.messaging.TextMessage;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start (LwaMIDlet) and the system built-ins, run from scripts. restart runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SystemTest {
	/** Notes, per argument, whether it was called on the event thread. */
	static final class Probe implements Function {
		/**
		 * A Hashtable, whose methods are synchronized, written by whichever thread calls and read
		 * by the test thread.
		 */
		final Hashtable onEventThread = new Hashtable();

		public int call(ActionContext ctx, int argCount) {
			onEventThread.put(ctx.getArg(0), Engine.getInstance().isEventThread() ? Boolean.TRUE : Boolean.FALSE);
			return 0;
		}

		/**
		 * Polls up to 250 times 20 ms, about 5 seconds, and returns null if the key never arrives.
		 */
		Object await(String key) throws InterruptedException {
			for (int i = 0; i < 250 && !onEventThread.containsKey(key); i++)
				Thread.sleep(20);
			return onEventThread.get(key);
		}
	}

	@Test
	public void a_startRunsTheStartChunkWithEveryModuleRegistered() throws Exception {
		assertEquals("Hello", Emulator.run("system/start")[0]);
		String[] names = { "Display", "AMPConnection", "LwaFile", "Button", "Command", "TextArea", "SimpleList",
				"MediaComponent", "CommonTransitions", "StdRenderer", "_", "$", "System", "loadImage", "Image",
				"Form", "Object", "Pair" };
		for (int i = 0; i < names.length; i++)
			assertNotNull(names[i], Emulator.globals().getProperty(names[i]));
	}

	@Test
	public void b_valueBuiltins() throws Exception {
		// Times taken before and after the run allow for the clock turning over a second in
		// between; the script's date must equal one of them.
		String before = now();
		Object[] r = Emulator.run("system/values");
		String after = now(), date = (String) r[0];
		assertTrue(date, date.equals(before) || date.equals(after));
		// Characters 11 to 16 of "yyyy-MM-dd HH:mm:ss" are the "HH:mm" part.
		assertTrue((String) r[1], date.substring(11, 16).equals(r[1]) || after.substring(11, 16).equals(r[1]));
		long now = System.currentTimeMillis() / 1000;
		// r[2] must be within 2 seconds of the current epoch time in seconds, and r[3] no smaller
		// than r[2].
		assertTrue(Math.abs(now - ((Integer) r[2]).intValue()) <= 2 && ((Integer) r[3]).intValue() >= ((Integer) r[2]).intValue());
		// The millisecond clock is cut to int to match the script's value, so the two are compared
		// on the low 32 bits.
		assertTrue(Math.abs((int) System.currentTimeMillis() - ((Integer) r[4]).intValue()) < 5000);
		assertTrue(((Integer) r[5]).intValue() >= ((Integer) r[6]).intValue() && ((Integer) r[6]).intValue() > 0);
		assertEquals(new Integer(2), r[7]);
		assertEquals("audio/x-wav", r[8]);
	}

	@Test
	public void c_callableBuiltins() throws Exception {
		Probe probe = new Probe();
		// The count of messages already sent; the new message is the one at that index.
		int sent = org.microemu.cldc.sms.Connection.SENT.size();
		Object[] r = Emulator.run("system/calls", new Object[] { probe });
		// The "queued" call ran on the event thread and the "own" call did not.
		assertEquals(Boolean.TRUE, probe.await("queued"));
		assertEquals(Boolean.FALSE, probe.await("own"));
		assertEquals(Boolean.TRUE, Emulator.await("smsSent", 5000));
		TextMessage message = (TextMessage) org.microemu.cldc.sms.Connection.SENT.elementAt(sent);
		assertEquals("sms://5551234", message.getAddress());
		assertEquals("hello sms", message.getPayloadText());
		assertTrue(r[0].toString(), ((Integer) r[0]).intValue() >= 120);
		assertEquals(Boolean.TRUE, r[1]);
		assertEquals(System.getProperty("java.version"), r[2]);
		assertTrue(r[3] instanceof Boolean);
		assertTrue("1".equals(r[4]) || "0".equals(r[4]));
		assertEquals("a%2db%5fc%2ed%7e%0a", r[5]);
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", r[6]);
		assertEquals("900150983cd24fb0d6963f7d28e17f72", r[7]);
		assertEquals("57edf4a22be3c955ac49da2e2107b67a", r[8]);
		assertEquals(Boolean.TRUE, r[9]);
		assertEquals(Boolean.TRUE, Emulator.await("sceneRan", 5000));
		// Encoding works on UTF-8 bytes: é is the two bytes c3 a9 and 中 the three bytes e4 b8 ad,
		// written as lowercase hex.
		assertEquals("%c3%a9%e4%b8%ad", ScriptFunctions.urlEncode("\u00e9\u4e2d"));
	}

	@Test
	public void d_wrongArgumentCountsGiveNothing() throws Exception {
		Object[] r = Emulator.run("system/wrong");
		// Each of the nine built-ins called with a wrong number of arguments gives 0, and the
		// script still reaches its end and returns "done".
		for (int i = 0; i < 9; i++)
			assertEquals("built-in " + i, new Integer(0), r[i]);
		assertEquals("done", r[9]);
	}

	@Test
	public void e_syncWaitsForTheEventQueueAndWakesTheLock() throws Exception {
		Object lock = new Object();
		Probe probe = new Probe();
		long start = System.currentTimeMillis();
		// The lock is held while the script is started, and wait releases it so the script side
		// can notify; waking in under 4 seconds shows a notify, not the 5-second timeout.
		synchronized (lock) {
			Emulator.run("system/sync", new Object[] { lock, probe });
			lock.wait(5000);
		}
		assertTrue(System.currentTimeMillis() - start < 4000);
		// The "synced" call did not run on the event thread.
		assertEquals(Boolean.FALSE, probe.await("synced"));
	}

	@Test
	public void f_aSceneThatIsNoChunkClosesTheProgressAndShowsTheError() throws Exception {
		Display under = Engine.getInstance().getDisplay().getCurrent();
		Emulator.run("system/noscene");
		// Polls up to about 5 seconds for the progress dialog to close.
		for (int i = 0; i < 250 && ProgressScreen.currentDialog != null; i++)
			Thread.sleep(20);
		assertNull(ProgressScreen.currentDialog);
		Thread.sleep(200);
		Display error = Engine.getInstance().getDisplay().getCurrent();
		assertEquals("Error", error.getTitle().getText());
		// The error screen's parent is the screen that was current before, the one it returns to.
		assertSame(under, error.getParentDisplayable());
		ComponentsTest.key(-5); // OK
	}

	@Test
	public void y_errorScreenClosesBackAndRestarts() throws Exception {
		// The FunctionContext returned here is kept to detect the restart.
		FunctionContext old = Emulator.start();
		Display under = Engine.getInstance().getDisplay().getCurrent();
		showError();
		ComponentsTest.key(-7); // Close
		assertSame(under, Engine.getInstance().getDisplay().getCurrent());
		showError();
		ComponentsTest.key(-6); // Restart
		// Restart swaps the context; polls up to about 10 seconds for the change.
		for (int i = 0; i < 500 && EventBus.getContext() == old; i++)
			Thread.sleep(20);
		assertNotSame(old, EventBus.getContext());
	}

	private static void showError() throws Exception {
		// A one-element array lets the anonymous Runnable hand back the screen it creates.
		final CommandScreen[] error = new CommandScreen[1];
		// invokeAndWait creates and shows the screen on the event thread and returns only after
		// that.
		Engine.getInstance().invokeAndWait(new Runnable() {
			public void run() {
				error[0] = new CommandScreen("Error", "Start chunk: not found");
				error[0].show();
			}
		});
		Thread.sleep(200);
		assertSame(error[0], Engine.getInstance().getDisplay().getCurrent());
	}

	@Test
	public void z_restartRunsTheStartChunkAgainWithFreshGlobals() throws Exception {
		FunctionContext old = Emulator.start();
		Object oldForm = Engine.getInstance().getProperty("current");
		Emulator.run("system/restart");
		long end = System.currentTimeMillis() + 10000;
		// Waits, at most 10 seconds, until both the context and the "current" form have been
		// replaced.
		while ((EventBus.getContext() == old || Engine.getInstance().getProperty("current") == oldForm)
				&& System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertNotSame(old, EventBus.getContext());
		assertNotSame(oldForm, Engine.getInstance().getProperty("current"));
		// The marker global set before the restart is gone with the old globals.
		assertNull(Emulator.globals().getProperty("marker"));
		assertEquals("Hello", Emulator.run("system/start")[0]);
	}

	private static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The date built-in is expected to report GMT+7 time, the zone this comparison uses.
		format.setTimeZone(TimeZone.getTimeZone("GMT+7"));
		return format.format(new Date());
	}
}
