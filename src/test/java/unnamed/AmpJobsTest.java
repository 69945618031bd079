/*
 * Runs Lua job scripts through the emulator against a separate Java server process that prints one
 * line per request it receives, then checks those lines or the globals the scripts set. Each test
 * starts its own server on a free port, reads the port from the server's first output line, passes
 * it to the chunk as an argument, and destroys the process in finally so a failing assert does not
 * leave it running.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Vector;

import org.junit.Test;

/** The AMPConnection jobs (amp/jobs.lua) against the stand-in server stubs/AmpServer.java. */
public class AmpJobsTest {
	/** The lines the server printed that contain text. */
	private static int count(Vector lines, String text) {
		// Counts lines that contain the text anywhere, not whole-line matches, so a line holding
		// it twice counts once and a pattern such as &cache=60&t=cached matches lines from several
		// jobs.
		int n = 0;
		for (int i = 0; i < lines.size(); i++)
			if (((String) lines.elementAt(i)).indexOf(text) >= 0)
				n++;
		return n;
	}

	/** Starts stubs/AmpServer.java on a free port over the folder; its first line is "listening PORT". */
	static Process server(String folder) throws Exception {
		return new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"stubs/AmpServer.java", "0", folder).redirectErrorStream(true).start();
	}

	@Test
	public void connectsAsksRunsChunksTakesCommandsAndCaches() throws Exception {
		Process server = server("target/test-classes/amp");
		try {
			final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
			String port = out.readLine().substring("listening ".length());
			final Vector lines = new Vector();
			// A reader thread drains the server's output into the Vector while the script runs;
			// Vector's synchronized methods let the test thread count it at the same time.
			new Thread() {
				public void run() {
					try {
						for (String line; (line = out.readLine()) != null;)
							lines.addElement(line);
					} catch (Exception ignored) {
					}
				}
			}.start();
			Emulator.run("amp/jobs", new Object[] { port });
			// Waits up to 30 seconds for the scene job, then one second more so requests still in
			// flight reach the log before the counts are taken.
			long end = System.currentTimeMillis() + 30000;
			while (count(lines, "job=scene&") == 0 && System.currentTimeMillis() < end)
				Thread.sleep(50);
			Thread.sleep(1000);
			// The whole log is each assertion's message, so a failing count shows every line the
			// server printed.
			String all = lines.toString();
			assertEquals(all, 1, count(lines, "job=connected&value=yes"));
			assertEquals(all, 1, count(lines, "job=get&value=a=1"));
			assertEquals(all, 1, count(lines, "job=run&value=ran arg"));
			assertEquals(all, 1, count(lines, "job=news&value=hello"));
			assertEquals(all, 1, count(lines, "job=A&value=delay=500&t=A"));
			assertEquals(all, 0, count(lines, "t=B")); // dropped by clear
			assertEquals(all, 1, count(lines, "job=cache1&value=cache=60&t=cached"));
			assertEquals(all, 1, count(lines, "job=cache2&value=cache=60&t=cached"));
			assertEquals(all, 1, count(lines, "&cache=60&t=cached")); // asked once, then from the cache
			assertEquals(all, 0, count(lines, "job=late&")); // past its timeOut
			assertEquals(all, 1, count(lines, "job=scene&value=replaced"));
		} finally {
			server.destroy();
		}
	}

	@Test
	public void aVietnameseTextComesBackUnchangedInTheAnswer() throws Exception {
		Process server = server("target/test-classes/amp");
		try {
			String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			Emulator.run("amp/text", new Object[] { port.substring("listening ".length()) });
			assertEquals("v=Tiếng Việt", Emulator.await("ampText", 10000));
		} finally {
			server.destroy();
		}
	}

	@Test
	public void answersAreReadAfterAFailedConnectAndAfterASecondConnect() throws Exception {
		Process server = server("target/test-classes/amp");
		try {
			String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			// Binds a free port and closes it at once, so a connect to that port is refused; the
			// script gets the live port first and the closed one second.
			ServerSocket closed = new ServerSocket(0);
			closed.close();
			Emulator.run("amp/connect", new Object[] { port.substring("listening ".length()), "" + closed.getLocalPort() });
			assertEquals("q=1", Emulator.await("ampConnect", 10000));
		} finally {
			server.destroy();
		}
	}
}
