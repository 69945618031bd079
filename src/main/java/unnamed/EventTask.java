package unnamed;

/**
 * Work for the engine's event thread, by mode: 0 runs a posted runnable and reports done (for
 * invokeAndWait); 1 runs a runnable on its own thread, keeping its error, while the event thread
 * pumps (for callSerially); 2 shows a screen (setCurrent from another thread); 3 is the event loop
 * itself; 4 hands edited text to its component (Engine.submit).
 */
public final class EventTask implements Runnable {
	/**
	 * Modes 0 and 1 have no constant and fall through to the runnable.
	 */
	private static final int MODE_SHOW = 2;
	private static final int MODE_LOOP = 3;
	private static final int MODE_SUBMIT = 4;

	private Runnable runnable;
	private int mode;
	private Display screen;
	private boolean forceLayout;
	private Object target;
	private String text;
	/**
	 * volatile because another thread polls isDone.
	 */
	private volatile boolean done;
	private RuntimeException error;

	public EventTask(Runnable runnable, int mode) {
		this.runnable = runnable;
		this.mode = mode;
	}

	/** Shows the screen on the event thread; the middle argument is always null. */
	public EventTask(Display screen, Object none, boolean forceLayout) {
		this.mode = MODE_SHOW;
		this.screen = screen;
		this.forceLayout = forceLayout;
	}

	/** Sets the edited text of a text component on the event thread. */
	public EventTask(Object target, String text) {
		this.mode = MODE_SUBMIT;
		this.target = target;
		this.text = text;
	}

	/** Runs a mode 1 task on a thread of its own. */
	static void enqueue(EventTask task) {
		// A new thread for each task.
		new Thread(task).start();
	}

	public final boolean isDone() {
		return done;
	}

	public final RuntimeException getError() {
		return error;
	}

	public final void run() {
		switch (mode) {
			case MODE_LOOP:
				Engine.getInstance().eventLoop();
				return;
			case MODE_SHOW:
				Engine.getInstance().setCurrent(screen, forceLayout);
				return;
			case MODE_SUBMIT:
				((TextArea) target).setTextAndRefresh(text);
				((TextArea) target).notifyListeners();
				return;
		}
		try {
			runnable.run();
		} catch (RuntimeException e) {
			// Mode 0 rethrows on the event thread. Mode 1 keeps the error for getError, since
			// nothing catches it on its own thread.
			if (mode != 1) {
				throw e;
			}
			error = e;
		} finally {
			// This runs on error too, so a thread waiting for done is always woken.
			done = true;
			Engine.wakeEventThread();
		}
	}
}
