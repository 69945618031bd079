package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Responder that can hand back a cached stream and copy a fresh response into the cache store.
 */
public abstract class CachingStream extends Responder {

  public InputStream cachedStream = null;
  public HttpFileStore cacheStore = null;
  public String cacheKey = null;

  public CachingStream(HttpFileStore store) {
    cacheStore = store;
  }

  /**
   * Start caching the packet when the answer carries a "cache" header
   */
  public final void prepare() {
    if (message == null) {
      return;
    }
    Object cacheTag = message.get("cache");
    if (cacheTag != null) {
      // The "cache" header holds the timeout as decimal text in bytes; bad text throws
      // NumberFormatException.
      int timeout = Integer.parseInt((new String((byte[]) cacheTag)));
      final InputStream input = super.openStream();
      new Thread(new CacheWriter(cacheStore, cacheKey, input, timeout)).start();
    }
  }

  public final InputStream openStream() {
    if (cachedStream != null) {
      return cachedStream;
    }
    return super.openStream();
  }

  /**
   * Reading "_d" drains and closes the cached stream, so a second read falls through to the
   * superclass.
   */
  public final Object getStoredData(Object key) {
    if (cachedStream != null && "_d".equals(key)) {
      try {
        byte[] buffer = new byte[cachedStream
                .available()];
        cachedStream.read(buffer);
        cachedStream.close();
        cachedStream = null;
        return new String(buffer, "UTF-8");
      } catch (IOException ex) {
        ex.printStackTrace();
      }
      return null;
    }

    return super.getStoredData(key);
  }

}
