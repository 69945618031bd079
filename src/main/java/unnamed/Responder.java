package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Handles one message from the server: the answer to an ask, or a command. The registry sets
 * message, calls prepare() and then run(). The payload travels in the "_d" field.
 */
public abstract class Responder implements Runnable {
  /**
   * Set by the registry before prepare(); openStream and getStoredData read it.
   */
  public AmpMessage message = null;

  /**
   * Called when the message has arrived, before run(); nothing to do by default.
   */
  public void prepare() {
  }

  /**
   * The payload as a stream, or null when the message has none.
   */
  public InputStream openStream() {
    byte[] data;
    if ((data = (byte[])message.get("_d")) == null) {
      return null;
    }
    return new ByteArrayInputStream(data);
  }

  /**
   * A field of the message as text, or null when it is missing.
   */
  public Object getStoredData(Object key) {
    Object value = message.get(key);
    if (value instanceof byte[]) {
      try {
        // Byte arrays are decoded as UTF-8. Other values come back as they are, and so do the raw
        // bytes if UTF-8 is unsupported.
        return new String((byte[])value, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
    return value;
  }
}
