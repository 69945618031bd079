package unnamed;

/**
 * The answer to a socketGet ask: the closure gets the answer's data, from the server or from the
 * cache, or runs with no result for an _error answer.
 */
final class SocketGetCallback extends CachingStream {
  private final Closure callback;

  SocketGetCallback(HttpFileStore owner, HttpFileStore fileStore, Closure callback) {
    super(fileStore);
    this.callback = callback;
  }

  public final void run() {
    FunctionContext context = EventBus.getContext();
    // Any _error field fails the callback, whatever its value.
    if (message != null && message.containsKey("_error")) {
      context.fail(callback);
    } else {
      // Byte data reaches the closure decoded as UTF-8 text.
      context.complete(callback, new Object[] { getStoredData("_d") });
    }
  }
}
