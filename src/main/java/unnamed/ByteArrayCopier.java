package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A record whose content is a byte array.
 */
final class ByteArrayCopier extends SerializableRecord {
  private final byte[] data;

  ByteArrayCopier(byte[] data) {
    this.data = data;
  }

  public final void writeTo(DataOutputStream out) throws IOException {
    // Only the raw bytes are written, with no length before them.
    out.write(data);
  }
}
