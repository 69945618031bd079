/*
 * Drives a MediaComponent from the scripts under media/, with a three-second silent WAV served by
 * a static HTTP server in a child process that each test starts and the @After method destroys.
 * Progress is observed through the script global progressCalls, a count that grows while the
 * player reports progress and must stop growing once the player is released. Play, pause and
 * release run as separate scripts against the same player, so their order in the first test
 * matters.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.Test;

/** MediaComponent from a script, playing a WAV served by stubs/StaticHttpServer on loopback. */
public class MediaTest {
	private Process server;

	@After
	public void stopServer() {
		if (server != null)
			server.destroy();
	}

	/** Writes 3 s of 8 kHz 8-bit mono WAV silence and serves its folder; gives its URL. */
	private String serveWav() throws Exception {
		// createTempFile gives a unique name; deleting the file and making a directory under that
		// name gives a fresh folder for the server.
		File dir = File.createTempFile("media", "");
		dir.delete();
		dir.mkdir();
		// 8000 Hz, 8 bits, mono, signed, little-endian: one byte per frame, so 24000 zero bytes
		// last 24000 / 8000 = 3 seconds, the 3000 ms duration the play script reports.
		AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[24000]), format, 24000),
				AudioFileFormat.Type.WAVE, new File(dir, "tone.wav"));
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// stderr is not merged here, so the first stdout line is expected to be "listening
		// <port>".
		server = new ProcessBuilder(java, "stubs/StaticHttpServer.java", "0", dir.getPath()).start();
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		return "http://127.0.0.1:" + line.substring("listening ".length()) + "/tone.wav";
	}

	private static int calls() throws Exception {
		// null until the script's progress callback first runs.
		Object n = Emulator.globals().getProperty("progressCalls");
		return n == null ? 0 : ((Integer) n).intValue();
	}

	@Test
	public void playsPausesResumesAndReleases() throws Exception {
		Object[] r = Emulator.run("media/play", new Object[] { serveWav() });
		assertEquals(new Integer(3000), r[0]);
		assertEquals(Boolean.TRUE, r[1]);
		assertEquals(Boolean.FALSE, r[2]);
		assertEquals(Boolean.FALSE, r[3]);
		assertTrue(Emulator.await("progressCalls", 3000) != null);
		Thread.sleep(600);
		assertTrue(calls() >= 2);

		r = Emulator.run("media/pause", new Object[] { Boolean.TRUE });
		assertEquals(Boolean.TRUE, r[0]);
		int pausedAt = ((Integer) r[1]).intValue();
		// The pause comes after at least 600 ms of playing and before the 3000 ms end.
		assertTrue(r[1].toString(), pausedAt > 300 && pausedAt < 3000);
		Thread.sleep(700);
		r = Emulator.run("media/pause", new Object[] { Boolean.FALSE });
		assertEquals(Boolean.FALSE, r[0]);
		// After 700 ms paused, the position stays within 100 ms of where it stopped.
		assertTrue(Math.abs(((Integer) r[1]).intValue() - pausedAt) < 100);
		int resumedCalls = calls();
		Thread.sleep(700);
		assertTrue(calls() > resumedCalls);
		// Calling pause with FALSE again serves only to read the position, which must have moved
		// more than 400 ms past the pause point.
		r = Emulator.run("media/pause", new Object[] { Boolean.FALSE });
		assertTrue(((Integer) r[1]).intValue() > pausedAt + 400);

		r = Emulator.run("media/release");
		assertEquals(Boolean.FALSE, r[0]);
		assertNull(r[1]);
		assertEquals(new Integer(0), r[2]);
		assertEquals(new Integer(0), r[3]);
		Thread.sleep(200);
		assertEquals(new Integer(0), Emulator.globals().getProperty("lastTime"));
		assertEquals(new Integer(0), Emulator.globals().getProperty("lastDuration"));
		// No progress calls may arrive in the 700 ms after release.
		int released = calls();
		Thread.sleep(700);
		assertEquals(released, calls());
	}

	@Test
	public void progressGoesOnAfterTheLastScriptTimerTaskEnds() throws Exception {
		Emulator.run("media/play", new Object[] { serveWav() });
		Emulator.run("display/timer");
		Thread.sleep(400);
		// The progress count must keep growing after the timer script's work and the clearing of
		// the "stopped" global.
		Emulator.globals().setProperty("stopped", null);
		int ended = calls();
		Thread.sleep(700);
		assertTrue(calls() > ended);
		Emulator.run("media/release");
	}

	@Test
	public void rulesWithoutAPlayer() throws Exception {
		Object[] r = Emulator.run("media/rules");
		assertNull(r[0]);
		assertEquals(Boolean.FALSE, r[1]);
		assertEquals(new Integer(0), r[2]);
		assertEquals(new Integer(2500), r[3]);
		assertEquals(new Integer(-1), r[4]);
	}

	@Test
	public void aSecondUrlClosesThePlayerItReplaces() throws Exception {
		String url = serveWav();
		MediaComponent m = (MediaComponent) Emulator.run("media/url", new Object[] { url })[0];
		// The first player is kept so the test can see it closed once a second URL is set on the
		// same component.
		javax.microedition.media.Player first = (javax.microedition.media.Player) MediaComponent.getPlayer(m);
		Emulator.run("media/url", new Object[] { url, m });
		assertEquals(javax.microedition.media.Player.CLOSED, first.getState());
	}
}
