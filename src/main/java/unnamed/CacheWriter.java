package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Copies a response stream into the owner's cache store on its own thread, then closes the stream.
 */
final class CacheWriter
  implements Runnable {
  private CachingStream owner;
  private final InputStream input;
  private final int timeout;

  CacheWriter(CachingStream owner, InputStream input, int timeout) {
    this.owner = owner;
    this.input = input;
    this.timeout = timeout;
  }

  public final void run() {
    // Close errors are ignored because the copy has already finished.
    owner.cacheStore.putStream(owner.cacheKey, input, timeout, 0);
    try {
      input.close();
      return;
    } catch (IOException e) {
      return;
    }
  }
}
