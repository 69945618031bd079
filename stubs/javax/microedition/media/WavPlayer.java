/*
 * Stand-in player for sampled audio (WAV, AU) under MicroEmulator, made by the stand-in Manager.
 * It keeps the states of JSR 135 (UNREALIZED, REALIZED, PREFETCHED, STARTED, CLOSED) and the
 * duration from the audio's header. Its output is the host's sound device (a javax.sound Clip)
 * when there is one; without one the output is a plain stand-in: the media time runs on the
 * clock while started, nothing is heard, and "media: <type> plays silently" is printed once.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

final class WavPlayer implements Player {
	private final byte[] data;

	private final String type;

	private final long duration;

	private int state = UNREALIZED;

	private Clip clip;

	/** Media time when the clock was last started or set, and when that was (ms). */
	private long timeBase;

	private long startedAt;

	WavPlayer(InputStream stream, String type) throws IOException, MediaException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = stream.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		this.data = out.toByteArray();
		this.type = type;
		try {
			AudioInputStream audio = open();
			this.duration = (long) (audio.getFrameLength() * 1000000L / audio.getFormat().getFrameRate());
			audio.close();
		} catch (Exception e) {
			throw new MediaException("cannot read " + type + ": " + e);
		}
	}

	private AudioInputStream open() throws Exception {
		return AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
	}

	private void check() {
		if (state == CLOSED) {
			throw new IllegalStateException("player closed");
		}
	}

	public void realize() throws MediaException {
		check();
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	/** Takes the sound device, if the host has one. */
	public void prefetch() throws MediaException {
		check();
		realize();
		if (state == REALIZED) {
			try {
				Clip c = AudioSystem.getClip();
				c.open(open());
				clip = c;
			} catch (Exception e) {
				System.out.println("media: " + type + " plays silently (no sound device: " + e.getMessage() + ")");
			}
			state = PREFETCHED;
		}
	}

	public void start() throws MediaException {
		check();
		prefetch();
		if (state == STARTED) {
			return;
		}
		if (getMediaTime() >= duration) {
			setMediaTime(0);
		}
		startedAt = System.currentTimeMillis();
		if (clip != null) {
			clip.start();
		}
		state = STARTED;
	}

	public void stop() throws MediaException {
		check();
		if (state == STARTED) {
			timeBase = getMediaTime();
			if (clip != null) {
				clip.stop();
			}
			state = PREFETCHED;
		}
	}

	public void deallocate() {
		check();
		try {
			stop();
		} catch (MediaException e) {
		}
		if (state == PREFETCHED) {
			if (clip != null) {
				clip.close();
				clip = null;
			}
			state = REALIZED;
		}
	}

	public void close() {
		if (state == CLOSED) {
			return;
		}
		deallocate();
		state = CLOSED;
	}

	public long setMediaTime(long now) throws MediaException {
		check();
		if (state == UNREALIZED) {
			throw new IllegalStateException("player not realized");
		}
		now = Math.max(0, Math.min(now, duration));
		timeBase = now;
		startedAt = System.currentTimeMillis();
		if (clip != null) {
			clip.setMicrosecondPosition(now);
		}
		return now;
	}

	/** While started, the media time ends the playing at the end of the media. */
	public long getMediaTime() {
		check();
		if (clip != null) {
			return clip.getMicrosecondPosition();
		}
		if (state != STARTED) {
			return timeBase;
		}
		long time = timeBase + (System.currentTimeMillis() - startedAt) * 1000L;
		if (time >= duration) {
			timeBase = duration;
			state = PREFETCHED;
			return duration;
		}
		return time;
	}

	public int getState() {
		if (state == STARTED) {
			getMediaTime();
		}
		return state;
	}

	public long getDuration() {
		check();
		return duration;
	}

	public String getContentType() {
		check();
		return type;
	}

	/**
	 * The count is ignored here. JSR 135 sets how many times the media plays and throws
	 * IllegalArgumentException for 0.
	 */
	public void setLoopCount(int count) {
		check();
	}

	/** The runtime adds no listeners (it polls the media time), so none are kept. */
	public void addPlayerListener(PlayerListener listener) {
		check();
	}

	public void removePlayerListener(PlayerListener listener) {
		check();
	}

	public Control[] getControls() {
		check();
		return new Control[0];
	}

	/**
	 * Gives null even for a null name, where JSR 135 throws IllegalArgumentException.
	 */
	public Control getControl(String name) {
		check();
		return null;
	}
}
