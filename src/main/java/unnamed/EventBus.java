package unnamed;

import java.util.Vector;

/**
 * Runs script functions and posted work on the engine's event thread, and holds the running
 * script context.
 */
public final class EventBus implements Runnable {
	private static final EventBus instance = new EventBus();

	/**
	 * This must be set before any posted call runs, since run uses it without a check.
	 */
	private static FunctionContext context;

	/**
	 * Calls posted and not yet run, oldest first, each as { function, arguments }.
	 */
	private final Vector pending = new Vector();

	private EventBus() {
	}

	public static EventBus getInstance() {
		return instance;
	}

	public static FunctionContext getContext() {
		return context;
	}

	public static void setContext(FunctionContext ctx) {
		context = ctx;
	}

	/**
	 * Runs the task later on the event thread.
	 */
	public static void post(Runnable task) {
		Engine.getInstance().invokeLater(task);
	}

	/**
	 * Queues a call of fn (a Closure or a Function) with args on the event thread and returns at
	 * once; remove(fn) drops the calls not yet run.
	 */
	public final void post(Object fn, Object[] args) {
		synchronized (pending) {
			// The call is queued before it is scheduled. Each run takes the oldest call, so calls
			// run in the order posted.
			pending.addElement(new Object[] { fn, args });
		}
		Engine.getInstance().invokeLater(this);
	}

	/**
	 * Runs the oldest queued call; each post schedules one run, and a run finds nothing when its
	 * call was removed.
	 */
	public final void run() {
		Object[] next;
		synchronized (pending) {
			if (pending.isEmpty())
				return;
			// First in, first out.
			next = (Object[]) pending.elementAt(0);
			pending.removeElementAt(0);
		}
		// A nil handler (no function set) has nothing to run.
		if (next[0] != null)
			context.call(next[0], (Object[]) next[1]);
	}

	/**
	 * Drops the queued calls of fn that have not run yet.
	 */
	public final void remove(Object fn) {
		synchronized (pending) {
			// Runs backward so removals do not skip entries. Matching is by identity.
			for (int i = pending.size() - 1; i >= 0; --i)
				if (((Object[]) pending.elementAt(i))[0] == fn)
					pending.removeElementAt(i);
		}
	}

	/**
	 * Runs fn with args on the event thread and returns when it is done: directly when called on
	 * the event thread, otherwise through the engine's queue.
	 */
	public final void invoke(final Closure fn, final Object[] args) {
		Engine engine = Engine.getInstance();
		// On the event thread the call runs directly, since waiting there for the queue would wait
		// on the thread that runs it.
		if (engine.isEventThread()) {
			context.execute(fn, args);
			return;
		}
		engine.invokeAndWait(new Runnable() {
			public void run() {
				context.execute(fn, args);
			}
		});
	}

	/**
	 * Waits until the event thread has run everything queued before this call. The caller holds
	 * lock's monitor (the sync built-in does); the wait releases it while the event thread runs
	 * the queue. On the event thread itself there is nothing to wait for.
	 */
	public final void awaitQueue(final Object lock) {
		Engine engine = Engine.getInstance();
		if (engine.isEventThread())
			return;
		// An array so the inner runnable can set the flag.
		final boolean[] reached = new boolean[1];
		engine.invokeLater(new Runnable() {
			public void run() {
				synchronized (lock) {
					// The flag is set under the lock, so the waiting thread sees it when it wakes.
					reached[0] = true;
					lock.notifyAll();
				}
			}
		});
		// The loop guards against wakeups from other notifies. An interrupt is ignored and the
		// wait goes on.
		while (!reached[0]) {
			try {
				// Throws IllegalMonitorStateException unless the caller holds lock.
				lock.wait();
			} catch (InterruptedException e) {
			}
		}
	}
}
