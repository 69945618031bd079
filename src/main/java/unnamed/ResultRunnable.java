package unnamed;

/**
 * The work of the thread built-in: runs the closure through the script context.
 */
final class ResultRunnable implements Runnable {
	private final Closure closure;

	ResultRunnable(ScriptFunctions owner, Closure closure) {
		this.closure = closure;
	}

	public final void run() {
		// The script context is fetched when the task runs, not when it is made.
		EventBus.getContext().execute(closure);
	}
}
