/*
 * Holds a message as a table of named fields and turns it into a length-prefixed byte stream, a
 * readable line or a hash signature. The keys _ask, _answer, _error and _id decide whether it is a
 * question, answer or error. fromBundle builds a message from a Bundle and flattens nested bundles
 * into JSON text.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class AmpMessage extends Hashtable {

  public byte type;
  public long timestamp;

  /**
   * Counter shared by every message, added to the clock in getOrCreateAsk so that two asks made in
   * the same millisecond still differ.
   */
  private static int sequence;

  /**
   * Big-endian two-byte form that keeps only the low 16 bits; 300 gives {1, 44}, which
   * bytesToShort turns back into 1*256+44 = 300.
   */
  private static final byte[] shortToBytes(int i) {
    return new byte[]{ (byte)(i >>> 8), (byte)(i) };
  }
  public static final int bytesToShort(byte[] data) {
    return (((int)data[0] & 0xff) << 8) + ((int)data[1] & 0xff);
  }

  // each entry is written as key length, key, value length, value;
  // two zero bytes end the list
  public final byte[] toBytes() throws IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();

    Enumeration keys = keys();
    while (keys.hasMoreElements()) {
      String s = (String)keys.nextElement();
      // The key length counts the bytes written.
      byte[] k = s.getBytes();
      bos.write(shortToBytes(k.length));
      bos.write(k);

      Object o = get(s);
      if (o instanceof String) {
        byte[] b = ((String)o).getBytes("utf-8");
        bos.write(shortToBytes(b.length));
        bos.write(b);
      }else if (o instanceof byte[]) {
        byte[] b = (byte[])o;
        bos.write(shortToBytes(b.length));
        bos.write(b);
      }else {
        byte[] b = o.toString().getBytes("utf-8");
        bos.write(shortToBytes(b.length));
        bos.write(b);
      }
    }
    bos.write(0);
    bos.write(0);

    return bos.toByteArray();
  }

  /**
   * Accepts three shapes: a question with _ask and _id but no _answer or _error; an answer with
   * _answer and neither _ask nor _error, whatever _id is; or an error with _error and neither _ask
   * nor _answer. Anything else, including an empty message, is rejected.
   */
  public final boolean isWellFormed() {
    boolean hasAsk = containsKey("_ask");
    boolean hasAnswer = containsKey("_answer");
    boolean hasError = containsKey("_error");
    boolean hasId = containsKey("_id");

    if (hasAsk && hasId && !hasAnswer && !hasError) {
      return true;
    }else if (!hasAsk && hasAnswer && !hasError) {
      return true;
    }else if (!hasAsk && !hasAnswer && hasError) {
      return true;
    }

    return false;
  }

  public final AmpMessage with(Object key, Object value) {
    put(key, value);
    return this;
  }

  public final String toString() {
    StringBuffer sb = new StringBuffer();
    Enumeration keys = keys();
    while (keys.hasMoreElements()) {
      Object key =  keys.nextElement();
      Object value = get(key);

      if (value != null) {
        sb.append(key);
        sb.append(':');
        if (value instanceof String) {
          sb.append((String)value);
        }else if (value instanceof byte[]) {
          byte[] data = (byte[])value;
          // Arrays of at most 200 bytes are shown as text unless they hold two or more bytes and
          // start with 27; all others appear only as their length.
          if (data.length <= 200 && (data.length <= 1 || data[0] != 27)) {
            sb.append(new String(data));
          }else {
            sb.append("bytes: ");
            sb.append(data.length);
            sb.append(" bytes");
          }
        }else {
          sb.append(value);
        }

        sb.append('|');
      }
    }

    return sb.toString();
  }

  public final String signature() {
    StringBuffer sb = new StringBuffer();
    Enumeration keys = keys();
    while (keys.hasMoreElements()) {
      Object key =  keys.nextElement();
      Object value = get(key);

      // _ask is left out, so messages that differ only in their ask value get the same signature.
      if (!"_ask".equals(key)) {
        sb.append(key);
        sb.append(value);
      }
    }

    return "/" + Md5.hash(sb.toString());
  }

  public final String getOrCreateAsk() {
    String ask = (String)get("_ask");
    if (ask == null) {
      // With a clock reading of 1000 and the counter at 0, the ask becomes "1001".
      ask = Long.toString(System.currentTimeMillis() + (++sequence));
      put("_ask", ask);
    }

    return ask;
  }

  public static AmpMessage fromBundle(Bundle bundle) {
    AmpMessage parameters = new AmpMessage();
    if (bundle != null) {
      Object key = null;
      while (true) {
        key = bundle.next(key);
        if (key == null) {
          break;
        }
        
        Object value = bundle.getProperty(key);
        // next(null) starts the walk over the keys and a null key ends it; nested bundles are
        // stored as JSON text and null values are skipped.
        if (value instanceof Bundle) {
          StringBuffer jsonBuffer = new StringBuffer();
          ScriptFunctions.appendJson(jsonBuffer, value);

          parameters.put(key, jsonBuffer.toString());
        }else if (value != null) {
          parameters.put(key, value);
        }
      }
    }

    return parameters;
  }
}
