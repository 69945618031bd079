package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * A stream that ends after the given length (a response's content length); a negative length
 * means unknown, and then the inner stream decides.
 */
final class SizedInputStream extends InputStream {
  private final InputStream in;
  /**
   * A negative value is never decremented, so the stream is unlimited; at 0 the stream ends.
   */
  private int remaining;

  SizedInputStream(InputStream in, int length) {
    this.in = in;
    this.remaining = length;
  }

  public final int read() throws IOException {
    if (remaining == 0) {
      return -1;
    }
    int b = in.read();
    // The inner stream's end (-1) uses up none of the length.
    if (b >= 0 && remaining > 0) {
      remaining--;
    }
    return b;
  }

  public final int read(byte[] b, int off, int len) throws IOException {
    if (remaining == 0) {
      return -1;
    }
    // No read goes past the length. For example, with 10 left, a 4096-byte request reads at most
    // 10.
    if (remaining > 0 && len > remaining) {
      len = remaining;
    }
    int n = in.read(b, off, len);
    if (n > 0 && remaining > 0) {
      remaining -= n;
    }
    return n;
  }

  public final void close() throws IOException {
    in.close();
  }
}
