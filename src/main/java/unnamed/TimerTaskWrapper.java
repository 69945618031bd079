package unnamed;

import java.util.TimerTask;

/**
 * A task of the engine's timer, from the bundle a script sets as Display.instance.timer:
 * key (names the task), task (the closure to run), delay and period (ms), mode (0 cancels the
 * task of that key; absent means schedule). Each run calls the closure on the event thread.
 */
public final class TimerTaskWrapper extends TimerTask {
	Object key;
	Closure task;
	long delay;
	long period;
	/**
	 * Starts at 1, so a spec with no mode schedules the task.
	 */
	int mode = 1;
	private Engine engine;

	public TimerTaskWrapper(Engine engine, Bundle spec) {
		this.engine = engine;
		key = spec.getProperty("key");
		Object value = spec.getProperty("task");
		if (value instanceof Closure) {
			task = (Closure) value;
		}
		// An absent delay or period stays 0.
		if ((value = spec.getProperty("delay")) != null) {
			delay = FunctionContext.toInt(value);
		}
		if ((value = spec.getProperty("period")) != null) {
			period = FunctionContext.toInt(value);
		}
		if ((value = spec.getProperty("mode")) != null) {
			mode = FunctionContext.toInt(value);
		}
	}

	/**
	 * On the timer's thread this posts itself to the event thread, where the closure runs. A task no
	 * longer under its key does nothing: MicroEmulator's TimerTask cannot cancel a repeating task once
	 * it has run.
	 */
	public final void run() {
		// This runs on both threads, so a task cancelled after it was posted still does nothing on
		// the event thread.
		if (engine.timerTasks.get(key) != this) {
			return;
		}
		// The posted second run arrives on the event thread and passes this test.
		if (!engine.isEventThread()) {
			engine.invokeLater(this);
			return;
		}
		EventBus.getContext().execute(task);
	}
}
