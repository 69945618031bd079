package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * The answer to a thumbnail ask of an IndexListScreen: the image replaces the "" marker in the
 * owner's thumbnail cache and the list is repainted. On failure the marker stays.
 */
final class ThumbCallback extends CachingStream {
  private final IndexListScreen owner;
  private final Object key;
  private final ListView screen;

  ThumbCallback(IndexListScreen owner, RotatingFileCache fileCache, Object key, ListView screen) {
    super(fileCache);
    this.owner = owner;
    this.key = key;
    this.screen = screen;
  }

  public final void run() {
    InputStream stream = openStream();
    // With no stream, nothing is decoded and the "" marker stays in the cache.
    if (stream == null) {
      return;
    }
    try {
      Bitmap bitmap = Bitmap.decode(stream);
      stream.close();
      // Data that does not decode leaves the marker and asks for no repaint.
      if (bitmap != null) {
        owner.thumbCache.put(key, bitmap);
        screen.repaint();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
