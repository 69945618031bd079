/*
 * Stand-in for MicroEmulator 2.0.4's javax.microedition.media.Manager, whose createPlayer(String)
 * always returns null and whose sampled-audio player reports no state or duration. This one
 * opens the locator through Connector (http://...) and plays sampled audio (WAV, AU) with
 * WavPlayer, the only media the runtime plays. It must come before
 * the MicroEmulator jar on the classpath (it replaces the class of the same name).
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.InputConnection;

import org.microemu.MIDletBridge;

public final class Manager {
	/**
	 * Ignores the protocol, unlike JSR 135, which lists that protocol's types, or all types for
	 * null.
	 */
	public static String[] getSupportedContentTypes(String protocol) {
		return new String[] { "audio/x-wav", "audio/basic" };
	}

	/** The content type comes from the connection, or else from the locator's file extension. */
	public static Player createPlayer(String locator) throws IOException, MediaException {
		InputConnection connection = (InputConnection) Connector.open(locator);
		try {
			String type = connection instanceof ContentConnection ? ((ContentConnection) connection).getType() : null;
			if (type == null || !isSupported(type)) {
				type = typeOf(locator);
			}
			InputStream in = connection.openInputStream();
			try {
				Player player = new WavPlayer(in, type);
				MIDletBridge.addMediaPlayer(player);
				return player;
			} finally {
				in.close();
			}
		} finally {
			connection.close();
		}
	}

	private static boolean isSupported(String type) {
		String[] types = getSupportedContentTypes(null);
		for (int i = 0; i < types.length; i++) {
			if (types[i].equals(type)) {
				return true;
			}
		}
		return false;
	}

	private static String typeOf(String locator) {
		String name = locator.toLowerCase();
		if (name.endsWith(".au")) {
			return "audio/basic";
		}
		return "audio/x-wav";
	}
}
