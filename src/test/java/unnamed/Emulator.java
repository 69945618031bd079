package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;

/**
 * Test support: starts LwaMIDlet once in MicroEmulator's headless runtime (MIDlet classes on the
 * system class loader, RMS in memory) with the example's start chunk, and runs test chunks
 * (src/test/resources/NAME.lua, compiled by luac5.1 into target/test-classes) on the engine's
 * event thread in the MIDlet's own script context.
 */
final class Emulator {
	/**
	 * Set once and never reset, so every test class in the JVM shares one MIDlet, one script
	 * context and one set of globals.
	 */
	private static boolean started;

	static synchronized FunctionContext start() throws Exception {
		if (!started) {
			started = true;
			// Set before the emulator starts so that no AWT window is needed.
			System.setProperty("java.awt.headless", "true");
			File jad = File.createTempFile("test", ".jad");
			FileWriter out = new FileWriter(jad);
			// The JAD's Start-URL names the example's start chunk, which the MIDlet runs first.
			out.write("MIDlet-1: Lwa, , unnamed.LwaMIDlet\nMIDlet-Name: Lwa\nMIDlet-Vendor: unnamed\n"
					+ "MIDlet-Version: 1.0\nStart-URL: res:///start.luac\n");
			out.close();
			org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory",
					"unnamed.LwaMIDlet", "--propertiesjad", jad.getPath() });
			// Waits up to 20 s for both the context and the engine's "current" property. After
			// that it gives whatever the context is, which may be null.
			long end = System.currentTimeMillis() + 20000;
			while ((EventBus.getContext() == null || Engine.getInstance().getProperty("current") == null)
					&& System.currentTimeMillis() < end)
				Thread.sleep(50);
		}
		return EventBus.getContext();
	}

	static HashRegistry globals() throws Exception {
		return start().getRegistry();
	}

	/** Runs a compiled test chunk on the event thread and gives its results (null after an error). */
	static Object[] run(String name, final Object[] args) throws Exception {
		final FunctionContext context = start();
		InputStream in = new FileInputStream("target/test-classes/" + name + ".luac");
		final Closure chunk = Deserializer.load(in, context.getRegistry());
		in.close();
		// A one-element array lets the Runnable hand back the results. invokeAndWait returns only
		// after run ends, so results[0] is read after it is set.
		final Object[][] results = new Object[1][];
		Engine.getInstance().invokeAndWait(new Runnable() {
			public void run() {
				results[0] = context.execute(chunk, args);
			}
		});
		return results[0];
	}

	static Object[] run(String name) throws Exception {
		return run(name, null);
	}

	/** Waits until global name is set, for work that ends on another thread; gives its value. */
	static Object await(String name, long millis) throws Exception {
		HashRegistry globals = globals();
		long end = System.currentTimeMillis() + millis;
		while (globals.getProperty(name) == null && System.currentTimeMillis() < end)
			Thread.sleep(20);
		return globals.getProperty(name);
	}
}
