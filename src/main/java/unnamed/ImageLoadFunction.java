/*
 * Loads a Bitmap from the first script argument and pushes it, returning 1. With no arguments, an
 * unsupported argument or any exception, nothing is pushed and 0 is returned. A String source is
 * read through a file store, while an InputStream is decoded directly and then closed.
 */
package unnamed;

import java.io.InputStream;

/**
 * Internal script function that loads an image from a URL or a stream.
 */
final class ImageLoadFunction
        implements Function {
  public final int call(ActionContext tx, final int argCount) {


    try {
      if (argCount > 0) {
        // The default cache time is 86400 (24 × 3600), replaced only by an Integer third argument.
        // A second argument that is not an HttpFileStore is ignored.
        int cacheDuration = 24 * 3600;
        HttpFileStore store = null;
        if (argCount >= 2) {
          Object storeObject = tx.getArg(1);
          if (storeObject instanceof HttpFileStore) {
            store = (HttpFileStore) storeObject;
          }
        }
        if (argCount >= 3) {
          Object durationObject = tx.getArg(2);
          if (durationObject instanceof Integer) {
            cacheDuration = ((Integer) durationObject).intValue();
          }
        }
        final Object arg = tx.getArg(0);
        if (arg instanceof String) {
          if (store == null) {
            // Without a store argument, each call builds its own RotatingFileCache.
            store = new RotatingFileCache("cacheimg", 4, 4);
          }
          InputStream is = store.openStream((String) arg, cacheDuration, false);
          Bitmap image;
          try {
            image = Bitmap.decode(is);
          } finally {
            store.closeConnection();
          }
          tx.push(image);
          return 1;
        } else if (arg instanceof InputStream) {
          final Bitmap image;
          try {
            image = Bitmap.decode((InputStream) arg);
          } finally {
            ((InputStream) arg).close();
          }
          tx.push(image);
          return 1;
        }
      }

    } catch (Exception ex) {
      return 0;
    }
    return 0;
  }
}
