/*
 * Checks the display layer from Java against display scripts run in the shared emulator, and one
 * case in a separate JVM under MicroEmulator's own class loader. Input goes in through
 * DefaultSurface's static entry points; results come back as chunk return values, as globals
 * polled by waitFor, or through a Probe display that logs what the engine forwards to the current
 * screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/** The display layer driven from scripts: screens, transitions, input, keymap, key log, timer, device. */
public class DisplayTest {
	/**
	 * Polls up to 150 times at 20 ms, about 3 seconds, then returns the global whatever it holds,
	 * so a mismatch shows its actual value in the caller's assertEquals.
	 */
	private static Object waitFor(String name, Object value) throws Exception {
		HashRegistry globals = Emulator.globals();
		for (int i = 0; i < 150 && !value.equals(globals.getProperty(name)); i++)
			Thread.sleep(20);
		return globals.getProperty(name);
	}

	private static void key(int code) {
		DefaultSurface.onKeyPressed(null, code);
		DefaultSurface.onKeyReleased(null, code);
	}

	@Test
	public void showsFormsThroughASlideAndTakesKeysPointerAndDeviceCalls() throws Exception {
		// Wraps the device in a proxy that records the vibrate argument and passes every call on;
		// the real device is put back in finally once the script has run.
		final Device device = DeviceFactory.getDevice();
		final int[] vibrated = new int[1];
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
				new Class[] { Device.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("vibrate"))
							vibrated[0] = ((Integer) args[0]).intValue();
						return method.invoke(device, args);
					}
				}));
		Object[] r;
		try {
			r = Emulator.run("display/job");
		} finally {
			DeviceFactory.setDevice(device);
		}
		Engine engine = Engine.getInstance();
		assertEquals(new Integer(engine.getWidth()), r[0]);
		assertEquals(new Integer(engine.getHeight()), r[1]);
		assertTrue(engine.getWidth() > 0 && engine.getHeight() > 0);
		assertEquals(Boolean.TRUE, r[2]);
		assertEquals("the slide runs before B is current", Boolean.TRUE, r[3]);
		assertEquals(100, vibrated[0]);
		HashRegistry globals = Emulator.globals();
		Object form = globals.getProperty("formB");
		for (int i = 0; i < 100 && engine.getProperty("current") != form; i++)
			Thread.sleep(20);
		assertSame(form, engine.getProperty("current"));

		// key 10 is fire by the default keymap; the focused button takes it
		((Display) form).setFocused((ActionFactory) globals.getProperty("pressMe"));
		key(10);
		assertEquals(new Integer(1), waitFor("clicks", new Integer(1)));

		// a pointer press and release on the button, at x 10, which the keymap does not touch
		ActionFactory button = (ActionFactory) globals.getProperty("pressMe");
		int x = 10, y = 0;
		// Scans down column 10 for the first y where the form finds the button.
		while (y < engine.getHeight() && ((Display) form).getComponentAt(x, y) != button)
			y++;
		DefaultSurface.onPointerPressed(null, x, y);
		DefaultSurface.onPointerReleased(null, x, y);
		assertEquals(new Integer(2), waitFor("clicks", new Integer(2)));

		// a keymap set from a script replaces the defaults; the key log holds the keys as typed
		r = Emulator.run("display/keymap");
		// r[0] is the script's key log, which must end with key 10 followed by a CRLF.
		assertTrue((String) r[0], ((String) r[0]).endsWith(":10\r\n"));
		assertEquals("", r[1]);
		key(10);
		key(49);
		// Under the new keymap only one of keys 10 and 49 presses the button, so clicks reach 3
		// and still holds 3 after 200 ms more.
		assertEquals(new Integer(3), waitFor("clicks", new Integer(3)));
		Thread.sleep(200);
		assertEquals(new Integer(3), globals.getProperty("clicks"));
	}

	@Test
	public void timerTaskRunsAtItsPeriodUntilCancelled() throws Exception {
		long start = System.currentTimeMillis();
		Emulator.run("display/timer");
		// The timer stops after three ticks, and at least 80 ms must have passed over them; 300 ms
		// later ticks is still 3 and never is unset.
		assertEquals(new Integer(3), Emulator.await("stopped", 3000));
		assertTrue(System.currentTimeMillis() - start >= 80);
		Thread.sleep(300);
		assertEquals(new Integer(3), Emulator.globals().getProperty("ticks"));
		assertNull(Emulator.globals().getProperty("never"));
		// Once cancelled, no timer task is left in the engine.
		assertEquals(0, Engine.getInstance().timerTasks.size());
	}

	/**
	 * The README's way, in a JVM of its own: MicroEmulator's own MIDlet class loader, which puts its
	 * Timer and TimerTask in place of java.util's, runs display/stop.lua as the start chunk.
	 */
	@Test
	public void timerTaskStopsUnderTheMidletClassLoader() throws Exception {
		File jad = File.createTempFile("stop", ".jad"), log = File.createTempFile("stop", ".log");
		FileWriter out = new FileWriter(jad);
		out.write("MIDlet-1: Lwa, , unnamed.LwaMIDlet\nMIDlet-Name: Lwa\nMIDlet-Vendor: unnamed\n"
				+ "MIDlet-Version: 1.0\nStart-URL: res:///display/stop.luac\n");
		out.close();
		String emulator = new File(Headless.class.getProtectionDomain().getCodeSource().getLocation().toURI())
				.getPath();
		// Runs Headless in a new JVM with the app classes from target/test-classes, a JAD whose
		// start URL points at display/stop.luac, and all output sent to the log file.
		Process run = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				"target/classes" + File.pathSeparator + emulator, Headless.class.getName(), "--appclasspath",
				"target/test-classes", "--quit", "unnamed.LwaMIDlet", "--propertiesjad", jad.getPath())
				.redirectErrorStream(true).redirectOutput(log).start();
		run.waitFor(30, TimeUnit.SECONDS);
		run.destroy();
		BufferedReader printed = new BufferedReader(new FileReader(log));
		String line;
		// Skips to the first line printed with the sms prefix, which carries the tick count.
		while ((line = printed.readLine()) != null && !line.startsWith("sms to 0: "))
			;
		printed.close();
		assertEquals("sms to 0: ticks 3", line);
	}

	/** Records what the engine hands the current screen. */
	static final class Probe extends Display {
		final StringBuffer log = new StringBuffer();

		/**
		 * Logs a key's repeat only the first time, so the result does not depend on how many
		 * repeats fit in the hold.
		 */
		public void keyRepeat(int keyCode) {
			if (log.toString().indexOf("r" + keyCode) < 0)
				log.append("r" + keyCode + " ");
		}

		public void keyLongPress(int keyCode) {
			log.append("l" + keyCode + " ");
		}

		public void pointerLongPressed(int x, int y) {
			log.append("p" + x + " ");
		}
	}

	/**
	 * A negative x means a key hold, otherwise a pointer hold at y 20. The log is sampled after
	 * 500 ms and again after 1100 ms and the release, so text before the bar marks events that
	 * arrived too early.
	 */
	private static String hold(Probe probe, int key, int x, boolean drag) throws Exception {
		probe.log.setLength(0);
		if (x < 0)
			DefaultSurface.onKeyPressed(null, key);
		else
			DefaultSurface.onPointerPressed(null, x, 20);
		if (drag)
			DefaultSurface.onPointerDragged(null, x + 5, 20);
		Thread.sleep(500);
		String early = probe.log.toString();
		Thread.sleep(600);
		if (x < 0)
			DefaultSurface.onKeyReleased(null, key);
		else
			DefaultSurface.onPointerReleased(null, x, 20);
		Thread.sleep(100);
		return early + "|" + probe.log;
	}

	@Test
	public void heldKeysRepeatAndLongPressAfterTheirDelay() throws Exception {
		Emulator.start();
		Engine engine = Engine.getInstance();
		Object before = engine.getProperty("current");
		Probe probe = new Probe();
		engine.setProperty("current", probe);
		try {
			for (int i = 0; i < 100 && engine.getProperty("current") != probe; i++)
				Thread.sleep(20);
			// Nothing in the first 500 ms, then by 1.1 s one repeat and one long press of key 53.
			assertEquals("|r53 l53 ", hold(probe, 53, -1, false));
			// a soft key (negative, no game action) neither repeats nor long-presses
			assertEquals("|", hold(probe, -6, -1, false));
			assertEquals("|p30 ", hold(probe, 0, 30, false));
			assertEquals("a drag cancels the long press", "|", hold(probe, 0, 30, true));
			// Velocity is negative because the release at x 30 lies left of the drag to 35.
			assertTrue("dragged right, released left of it", engine.getDragVelocity(false) < 0);
		} finally {
			engine.setProperty("current", before);
		}
	}
}
