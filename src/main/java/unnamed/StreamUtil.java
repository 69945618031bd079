package unnamed;

import java.io.IOException;

/**
 * The openResources built-in: opens a chunk through a file store (http://, res:// or a stored
 * name) and runs it as the new root scene, loading on a thread of its own.
 */
final class StreamUtil {
  /**
   * Returns the started loader task; throws when the chunk cannot be opened.
   */
  static LoaderTask open(HttpFileStore store, String url) throws IOException {
    LoaderState state = new LoaderState();
    state.startTime = System.currentTimeMillis();
    state.stream = store.openStream(url, -1, false);
    if (state.stream == null) {
      // A null stream throws before any thread is started.
      throw new IOException("cannot open " + url);
    }
    LoaderTask task = new LoaderTask(state, store);
    // The load runs on its own thread, and the caller returns at once.
    new Thread(task).start();
    return task;
  }
}
