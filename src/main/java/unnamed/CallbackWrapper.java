package unnamed;

/**
 * A command handler registered by a script with regCallback: the closure gets the command's data.
 */
final class CallbackWrapper extends Responder {
  private final Closure closure;

  CallbackWrapper(ImageLoader loader, Object closure) {
    // A value that is not a Closure throws ClassCastException here.
    this.closure = (Closure)closure;
  }

  public final void run() {
    // The closure gets one argument, the data stored under "_d".
    EventBus.getContext().execute(closure, new Object[] { getStoredData("_d") });
  }
}
