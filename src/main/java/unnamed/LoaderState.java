package unnamed;

import java.io.InputStream;

/**
 * What a LoaderTask works on: the chunk stream, when it is already open, and the time the load
 * began.
 */
final class LoaderState {
  /**
   * Null while the chunk stream is not yet open.
   */
  InputStream stream;
  long startTime;
  /**
   * The store the chunk is read through; cleared with the stream when the load is done.
   */
  HttpFileStore cache;
}
