/*
 * Tests the file stores from two sides: scripts under lwafile/ run through the Emulator against a
 * static HTTP server in a child process, and direct calls on HttpFileStore, RecordFileStore and
 * RotatingFileCache. The server process and its base URL are static and set once before all tests,
 * and the caching test kills and restarts the server, which changes the port held in base. Record
 * stores keep their contents between tests, so tests that count entries either reset their store
 * or use a name no other test uses. Script results come back as an array and are checked by
 * position.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** LwaFile (HttpFileStore over RecordFileStore) against stubs/StaticHttpServer.java. */
public class LwaFileTest {
	/**
	 * Child process running the stub server; destroyed after all tests, and also midway through
	 * the caching test, which then starts a fresh one.
	 */
	private static Process server;
	private static String base;

	@BeforeClass
	public static void startServer() throws Exception {
		// Relative to the working directory; the files are written before the server starts, so it
		// can serve them from its first request.
		File www = new File("target/lwafile-www");
		www.mkdirs();
		write(new File(www, "a.txt"), "hello world\n");
		// Holds the path /a.txt, next to the name it is kept under.
		write(new File(www, "old.txt.redirect"), "/a.txt\n");
		// A 3 by 2 PNG; the images the script loads are each checked to be 3 pixels wide.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", new File(www, "i.png"));
		// Runs the stub's source file directly with this JDK's java launcher, asking for port 0;
		// stderr is merged into stdout so the single reader below sees all output.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StaticHttpServer.java", "0",
				www.getPath()).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		base = "http://127.0.0.1:" + out.readLine().substring("listening ".length());
		Emulator.start();
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	/**
	 * FileWriter uses the platform charset; only ASCII text is written here.
	 */
	private static void write(File file, String text) throws Exception {
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
	}

	@Test
	public void scriptJobs() throws Exception {
		Object[] r = Emulator.run("lwafile/jobs", new Object[] { base });
		assertEquals("hello", r[0]);
		assertEquals(Boolean.TRUE, r[1]);
		int life1 = ((Integer) r[2]).intValue(), life2 = ((Integer) r[3]).intValue();
		// One day is 86400 seconds; the lower bounds leave ten seconds of slack for time passing
		// between the script's save and this check, and life2 is held to about 100 seconds the
		// same way.
		assertTrue("" + life1, life1 > 86390 && life1 <= 86400);
		assertTrue("" + life2, life2 > 90 && life2 <= 100);
		assertEquals(Boolean.TRUE, r[4]);
		assertEquals("hello world\n", r[5]);
		assertEquals(Boolean.TRUE, r[6]);
		// The store keys a URL as "/" followed by the URL's hashCode, the same rule the caching
		// test builds by hand.
		assertEquals("/" + (base + "/a.txt").hashCode(), r[7]);
		assertTrue((String) r[8], ((String) r[8]).startsWith("/"));
		assertEquals("&x=1%202&y=z", sortPairs((String) r[9]));
		assertEquals("hello world\n", r[10]);
		assertEquals("resource text\n", r[11]);
		// Four images, r[12] to r[15] inclusive.
		for (int i = 12; i <= 15; i++) {
			assertEquals("image " + i, 3, ((Bitmap) r[i]).getWidth());
		}
		assertEquals("lwa", r[16]);
		assertEquals(new Integer(3), r[17]);
		assertEquals("default", r[18]);
		assertEquals("a/", r[19]);
		assertEquals(Boolean.TRUE, r[20]);
	}

	@Test
	public void aVietnameseTextIsReadBackUnchanged() throws Exception {
		assertEquals("Tiếng Việt", Emulator.run("lwafile/text")[0]);
	}

	@Test
	public void aMissingStreamIsNilAndTheScriptGoesOn() throws Exception {
		Object[] r = Emulator.run("lwafile/missing");
		assertNotNull(r);
		assertEquals(Boolean.TRUE, r[0]);
	}

	/** The post body's pairs come in table order; sorted for the comparison. */
	private static String sortPairs(String body) {
		// substring(1) drops the leading '&' before splitting; for example "&y=z&x=1%202" gives
		// ["y=z", "x=1%202"], sorted to ["x=1%202", "y=z"] and joined back as "&x=1%202&y=z".
		String[] pairs = body.substring(1).split("&");
		java.util.Arrays.sort(pairs);
		return "&" + String.join("&", pairs);
	}

	@Test
	public void aFreshResponseIsCachedForTheServersLifetimeAndReadBackFromTheStore() throws Exception {
		HttpFileStore store = new HttpFileStore();
		String url = base + "/a.txt?cache=60";
		InputStream first = store.openStream(url, -1, false);
		// The stream and the connection are both closed before the store is checked, so the entry
		// is looked for only after the read has finished.
		first.close();
		store.closeConnection();
		String key = "/" + url.hashCode();
		assertTrue(store.exists(key));
		// getTime gives an absolute time in seconds; subtracting now leaves the remaining life,
		// which the cache=60 query should set to at most 60 seconds.
		int life = store.getTime(key) - SerializableRecord.currentTimeSeconds();
		assertTrue("" + life, life > 50 && life <= 60);
		// waitFor makes sure the process has ended, so the second open below cannot reach the
		// network and must be answered from the store.
		server.destroy();
		server.waitFor();
		DataInputStream again = new DataInputStream(store.openStream(url, -1, false));
		// 12 bytes is the length of "hello world\n".
		byte[] text = new byte[12];
		again.readFully(text);
		assertEquals("hello world\n", new String(text));
		// Starts a new server for the tests that follow; base now holds the new port.
		startServer();
	}

	@Test
	public void aFileIsSplitIntoRecordsAndJoinedAgain() throws Exception {
		FileStore store = RecordFileStore.getNamed("chunks");
		// 320000 bytes with the value i * 7 cut to a byte, so the bytes vary and any chunk joined
		// in the wrong order or place makes the comparison fail.
		byte[] data = new byte[320000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 7);
		}
		// The last argument is the lifetime in seconds, checked below to lie between 5 and 10.
		store.saveEntry("big", new ByteArrayCopier(data), true, 10);
		DataInputStream in = (DataInputStream) store.openStream("big");
		byte[] back = new byte[data.length];
		in.readFully(back);
		// After readFully, a read of -1 shows no extra bytes follow the joined chunks.
		assertEquals(-1, in.read());
		assertTrue(java.util.Arrays.equals(data, back));
		int life = store.expiryOf("big") - SerializableRecord.currentTimeSeconds();
		assertTrue("" + life, life > 5 && life <= 10);
		store.delete("big");
		assertFalse(store.exists("big"));
	}

	@Test
	public void theIndexIsReadBackFromTheMetaStore() throws Exception {
		FileStore store = RecordFileStore.getNamed("index");
		// reset clears what earlier runs left, so the size checked below is exactly the two
		// entries saved here.
		store.reset();
		store.saveObject("dir/one", "first");
		store.saveEntry("dir/sub/two", new ByteArrayCopier(new byte[] { 1, 2 }), true, 0);
		// a new instance reads the index from RMS
		java.lang.reflect.Constructor make = RecordFileStore.class.getDeclaredConstructor(String.class, String.class);
		make.setAccessible(true);
		FileStore reread = (FileStore) make.newInstance("index", "index");
		assertTrue(reread != store);
		assertEquals(2, reread.size());
		assertEquals("first", reread.loadObject("dir/one"));
		// a lifetime of 0 means 100 days
		assertEquals(store.expiryOf("dir/sub/two"), reread.expiryOf("dir/sub/two"));
		assertTrue(reread.expiryOf("dir/sub/two") > SerializableRecord.currentTimeSeconds() + 99 * 86400);
		// list("dir/") yields the direct children: the file "dir/one" and the folder "dir/sub/"
		// with its trailing slash, not "dir/sub/two" itself.
		java.util.Enumeration e = reread.list("dir/");
		java.util.Vector names = new java.util.Vector();
		while (e.hasMoreElements()) {
			names.addElement(e.nextElement());
		}
		assertEquals(2, names.size());
		assertTrue(names.contains("dir/one") && names.contains("dir/sub/"));
	}

	@Test
	public void downloadAndDeleteTellWhetherTheyDidTheirWork() throws Exception {
		Object[] r = Emulator.run("lwafile/results", new Object[] { base });
		assertEquals("true false true false", r[0] + " " + r[1] + " " + r[2] + " " + r[3]);
	}

	@Test
	public void aNamedStoreIsOneStoreUnderEveryPushedName() throws Exception {
		FileStore first = RecordFileStore.getNamed("shared");
		// A name pushed between the two getNamed calls does not give a separate store: saves
		// through either instance are read back through the other.
		RecordFileStore.push("other");
		FileStore second = RecordFileStore.getNamed("shared");
		RecordFileStore.pop();
		first.saveObject("one", "1");
		second.saveObject("two", "2");
		assertEquals("1", second.loadObject("one"));
		assertEquals("2", first.loadObject("two"));
	}

	@Test
	public void aMetaStoreWhoseIndexIsCutShortIsAnEmptyStoreThatSaves() throws Exception {
		// A record store whose only record is four bytes long; getNamed("cut") must treat this
		// cut-short index as empty and still save.
		javax.microedition.rms.RecordStore meta = javax.microedition.rms.RecordStore.openRecordStore("dcut1", true);
		meta.addRecord(new byte[] { 0, 0, 0, 1 }, 0, 4);
		meta.closeRecordStore();
		FileStore store = RecordFileStore.getNamed("cut");
		assertEquals(0, store.size());
		store.saveObject("one", "1");
		assertEquals("1", store.loadObject("one"));
	}

	@Test
	public void missingAndEmptyFilesFail() throws Exception {
		FileStore store = RecordFileStore.getNamed("errors");
		// A missing name gives -1 for expiry and null for an object, while delete, openStream and
		// an empty save throw FormatException.
		assertEquals(-1, store.expiryOf("none"));
		assertNull(store.loadObject("none"));
		try {
			store.delete("none");
			// Reached only if delete did not throw.
			assertTrue(false);
		} catch (FormatException expected) {
		}
		try {
			store.openStream("none");
			assertTrue(false);
		} catch (Exception expected) {
			assertTrue(expected instanceof FormatException);
		}
		try {
			store.saveEntry("empty", new ByteArrayCopier(new byte[0]), true, 10);
			assertTrue(false);
		} catch (FormatException expected) {
		}
		// The failed empty save leaves no entry behind.
		assertFalse(store.exists("empty"));
	}

	@Test
	public void theRotatingCacheMovesOnWhenAStoreIsFullAndEmptiesTheNextFullOne() throws Exception {
		// Three stores, rot0 to rot2, of two entries each: k0 and k1 go to rot0, k2 and k3 to
		// rot1, and k4 to rot2, giving sizes 2, 2, 1. Then k5 fills rot2, and k6 finds the next
		// store, rot0, full, empties it and goes there, so rot0 holds 1 and k0 is gone while k2
		// stays.
		RotatingFileCache cache = new RotatingFileCache("rot", 3, 2);
		// flush clears what earlier runs left in the three stores.
		cache.flush();
		for (int i = 0; i < 5; i++) {
			cache.putString("k" + i, "v" + i);
		}
		assertEquals(2, RecordFileStore.getNamed("rot0").size());
		assertEquals(2, RecordFileStore.getNamed("rot1").size());
		assertEquals(1, RecordFileStore.getNamed("rot2").size());
		cache.putString("k5", "v5");
		cache.putString("k6", "v6");
		assertEquals(1, RecordFileStore.getNamed("rot0").size());
		assertFalse(cache.exists("k0"));
		assertTrue(cache.exists("k2") && cache.exists("k6"));
		byte[] value = new byte[2];
		new DataInputStream(cache.getStream("k6")).readFully(value);
		assertEquals("v6", new String(value));
	}

	@Test
	public void anImageThatFailsToDecodeStillClosesTheConnection() throws Exception {
		// Written after the server started; the stub serves it as a plain file, which decodes to
		// no image.
		write(new File("target/lwafile-www", "bad.png"), "not an image\n");
		Object[] r = Emulator.run("lwafile/badimage", new Object[] { base });
		assertNull(r[0]);
		// Reads the private connection field of the HttpFileStore the script returns as r[1]; null
		// there means the connection was closed after the failed decode.
		java.lang.reflect.Field connection = HttpFileStore.class.getDeclaredField("connection");
		connection.setAccessible(true);
		assertNull(connection.get(r[1]));
	}
}
