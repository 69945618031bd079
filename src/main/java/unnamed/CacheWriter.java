package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Copies a response stream into a cache store under the given key on its own thread, then closes
 * the stream.
 */
final class CacheWriter
  implements Runnable {
  private final HttpFileStore store;
  private final String key;
  private final InputStream input;
  private final int timeout;

  CacheWriter(HttpFileStore store, String key, InputStream input, int timeout) {
    this.store = store;
    this.key = key;
    this.input = input;
    this.timeout = timeout;
  }

  public final void run() {
    // Close errors are ignored because the copy has already finished.
    store.putStream(key, input, timeout, 0);
    try {
      input.close();
      return;
    } catch (IOException e) {
      return;
    }
  }
}
