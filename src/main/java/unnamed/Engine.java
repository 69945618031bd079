/*
 * Runs a single shared UI engine. start builds the platform surface once, copies its screen
 * metrics into Display's static fields and starts a thread named EDT, which isEventThread treats
 * as the event thread. Platform input calls such as keyPressed and pointerPressed become small int
 * arrays queued under the shared lock. pumpEvents drains that queue into the current view,
 * repaints, fires key-repeat and long-press timers and runs runnables queued by invokeLater.
 * setCurrent switches views and queues enter and exit transitions, which pumpEvents plays one
 * frame per call before any input is handled.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

public final class Engine extends AttributeHolder implements Bundle, Dispatcher
{
	/**
	 * Maps incoming key codes to replacement codes in postEvent. start seeds 8 to -7 and 10 to -5,
	 * and the keymap property replaces the whole table.
	 */
	private static Hashtable keyMap = new Hashtable();
	/**
	 * Numbered key codes, read and emptied through the keylog property.
	 */
	private Vector keyLog = new Vector();
	private static int keyLogCounter = 0;

	private Surface display;
	private CanvasWrapper renderer;
	private Thread eventThread;
	/**
	 * Filled under the lock by invokeLater and emptied by runPendingRunnables.
	 */
	private Vector pendingRunnables = new Vector();
	/**
	 * Created lazily in setCurrent. The head is the transition being played, and while the list is
	 * non-empty pumpEvents plays it instead of handling input.
	 */
	private Vector pendingTransitions;
	private final static Engine instance = new Engine();
	/**
	 * When positive, processTransition waits this many milliseconds after each transition frame.
	 * The default of -1 means no wait.
	 */
	private static int waitTimeout = -1;
	private boolean paused = false;
	private int frameInterval = 20;
	private boolean touchSupported;
	private boolean sizeChanging;

	// Synchronization
	public final static Object lock = new Object();
	/**
	 * Each entry is an int array whose element 0 is an EVENT_ kind and whose remaining elements
	 * are its arguments. postEvent appends entries under the lock, and pumpEvents takes them in
	 * order.
	 */
	private Vector eventQueue = new Vector();

	/**
	 * dragging is set by a press and cleared by any drag or release. A press that stays still past
	 * longPressDelay fires pointerLongPressed.
	 */
	private boolean dragging;
	private int dragX;
	private int dragY;
	private boolean keyRepeatActive;
	private boolean longPressPending;
	private long pressTime;
	/**
	 * Long press fires after 800 ms held. The first key repeat comes repeatInterval (800 ms) after
	 * the press, and later repeats come every repeatPeriod (10 ms).
	 */
	private int longPressDelay = 800;
	private long nextRepeatTime;
	private int repeatKey;
	private int repeatInterval = 800;
	private int repeatPeriod = 10;

	/**
	 * A ring buffer of the last sampleCapacity pointer positions with their times, used by
	 * getDragVelocity.
	 */
	private int sampleCapacity;
	private float[] xSamples;
	private float[] ySamples;
	private long[] sampleTimes;
	private int sampleHead;
	private int sampleCount;
	/**
	 * Time spent on the last pumpEvents pass, subtracted from frameInterval to size the next wait.
	 */
	private long lastFrameDuration;
	/**
	 * The last two pressed key codes. keyReleased only posts releases that match one of them.
	 */
	private int prevKey;
	private int lastKey;

	// Timer support
	Timer timer;
	/**
	 * Scheduled TimerTaskWrapper objects keyed by their task key.
	 */
	Hashtable timerTasks = new Hashtable(2);

	/**
	 * EVENT_CANCEL_REPEAT and EVENT_SHOW are posted, but pumpEvents' switch has no case for them,
	 * so they leave the queue without a call.
	 */
	private static final int EVENT_POINTER_PRESS = 1;
	private static final int EVENT_POINTER_HELD = 2;
	private static final int EVENT_POINTER_RELEASE = 3;
	private static final int EVENT_SOFTKEY_PRESS = 4;
	private static final int EVENT_SOFTKEY_RELEASE = 5;
	private static final int EVENT_SIZE = 7;
	private static final int EVENT_POINTER_MOVE = 8;
	private static final int EVENT_CANCEL_REPEAT = 9;
	private static final int EVENT_SHOW = 10;
	private static final int EVENT_POINTER_REPEAT = 11;

	private static final byte PROP_WIDTH = 0;
	private static final byte PROP_HEIGHT = 1;
	private static final byte PROP_CURRENT = 2;
	private static final byte PROP_CANVAS = 3;
	private static final byte PROP_GRAPHICS = 4;
	private static final byte PROP_KEYMAP = 5;
	private static final byte PROP_KEYLOG = 6;
	private static final byte PROP_VIBRATE = 7;
	private static final byte PROP_BACKLIGHT = 8;
	private static final byte PROP_TIMER = 9;
	private static final byte PROP_TELEX = 10;

	private static Hashtable fieldIds;

	/**
	 * Maps property names to the PROP_ ids switched on in getProperty and setProperty.
	 */
	static
	{
		fieldIds = new Hashtable(16);
		fieldIds.put("width", new Byte(PROP_WIDTH));
		fieldIds.put("height", new Byte(PROP_HEIGHT));
		fieldIds.put("current", new Byte(PROP_CURRENT));
		fieldIds.put("canvas", new Byte(PROP_CANVAS));
		fieldIds.put("graphics", new Byte(PROP_GRAPHICS));
		fieldIds.put("keymap", new Byte(PROP_KEYMAP));
		fieldIds.put("keylog", new Byte(PROP_KEYLOG));
		fieldIds.put("vibrate", new Byte(PROP_VIBRATE));
		fieldIds.put("flashBacklight", new Byte(PROP_BACKLIGHT));
		fieldIds.put("timer", new Byte(PROP_TIMER));
		fieldIds.put("telex", new Byte(PROP_TELEX));
	}

	private Engine()
	{
	}

	public static void start(Object value)
	{
		// Acts only while no display exists, so later calls are ignored until eventLoop clears the
		// display.
		if (instance.display == null)
		{
			instance.running = true;

			Surface d = instance.display = WidgetFactory.create();
			Surface.bindLock(Engine.lock);
			d.attach(value);
			instance.renderer = new CanvasWrapper(d.getGraphics());
			d.setRenderer(instance.renderer);

			Display.screenWidth = d.getScreenInfo(0)[0];
			Display.screenHeight = d.getScreenInfo(1)[0];
			if (d.getScreenInfo(1).length > 1)
			{
				Display.screenExtra = d.getScreenInfo(1)[1];
			}
			Display.colorCount = d.getColorCount();
			Display.bitsPerPixel = d.getBitsPerPixel();
			Display.defaultRepeatKey = d.getRepeatKey();

			keyMap.put(new Integer(8), new Integer(-7));
			keyMap.put(new Integer(10), new Integer(-5));
			instance.getWidth();
			instance.getHeight();
			int state = instance.display.getDisplayState();

			instance.sampleCapacity = 10;
			instance.xSamples = new float[instance.sampleCapacity];
			instance.ySamples = new float[instance.sampleCapacity];
			instance.sampleTimes = new long[instance.sampleCapacity];
			if (state > 65536)
			{
				Runtime.getRuntime().totalMemory();
			}

			// The event thread is created once and raised one step above normal priority.
			if (instance.eventThread == null)
			{
				instance.touchSupported = instance.display.supportsTouch();
				instance.eventThread =
					new Thread(new EventTask(null, 3), "EDT");
				instance.eventThread.setPriority(Thread.NORM_PRIORITY + 1);
				instance.eventThread.start();
			}
		}
	}

	public static Engine getInstance()
	{
		return instance;
	}

	final Surface getDisplay()
	{
		return display;
	}

	public final void vibrate(int i)
	{
		display.vibrate(i);
	}

	public final boolean isEventThread()
	{
		if (eventThread == Thread.currentThread())
		{
			return true;
		}
		return false;
	}

	final void fireKey(int key)
	{
		display.fireKey(key);
	}

	public final void invokeLater(Runnable runnable)
	{
		// notify wakes the event thread if it is sleeping in eventLoop or pumpEvents.
		synchronized (Engine.lock)
		{
			pendingRunnables.addElement(runnable);
			Engine.lock.notify();
		}
	}

	public final void invokeAndWait(Runnable runnable)
	{
		EventTask et = new EventTask(runnable, 0);
		invokeLater(et);
		// wait releases the lock, so the thread that runs the task can take it. The 50 ms timeout
		// re-checks isDone even if a notify is missed.
		synchronized (Engine.lock)
		{
			while (!et.isDone())
			{
				try
				{
					Engine.lock.wait(50);
				}
				catch (InterruptedException ie)
				{
				}
			}
		}
	}

	final void drainEvents()
	{
		// Only the event thread pumps; calls from other threads return at once.
		if (!isEventThread())
		{
			return;
		}

		// Pumps until input, runnables and a pending long press are gone, then keeps pumping until
		// every queued transition has finished.
		while (!isQueueIdle())
		{
			pumpEvents();
		}

		if (pendingTransitions != null)
		{
			while (pendingTransitions.size() > 0)
			{
				pumpEvents();
			}
		}
	}

	private static void hideDisplayable(Display d)
	{
		if (d != null)
		{
			d.onTransitionEnd();
		}
	}

	/**
	 * Plays one step of the head transition. Once it is inactive it is removed and its from view
	 * gets onTransitionEnd. If another transition follows, that one is prepared; if none is left,
	 * the to view is ended too and shown, but only when the from view is still the current or top
	 * view, or there was none. An active transition instead draws a frame through handleEvent and
	 * flushes it.
	 */
	private void processTransition()
	{
		Focusable f = (Focusable)pendingTransitions.elementAt(0);
		if (!f.isActive())
		{
			pendingTransitions.removeElementAt(0);
			if (f instanceof TransitionEvent)
			{
				Display from =
					(Display)((TransitionEvent)f).getFromView();
				hideDisplayable(from);
				if (pendingTransitions.size() > 0)
				{
					f = (Focusable)pendingTransitions.elementAt(0);
					if (f instanceof TransitionEvent)
					{
						((TransitionEvent)f).prepare();
						return;
					}
				}
				else
				{
					Display to =
						(Display)((TransitionEvent)f).getToView();
					hideDisplayable(to);
					if ((from == null) || (from == display.getCurrent())
						|| (from == getTopDisplayable()))
					{
						showCurrent(to);
					}
					((TransitionEvent)f).reset();
					return;
				}
				return;
			}
		}

		f.handleEvent(renderer);
		display.flush();
		if (waitTimeout > 0)
		{
			try
			{
				synchronized (Engine.lock)
				{
					Engine.lock.wait(waitTimeout);
				}
			}
			catch (InterruptedException exc)
			{
				exc.printStackTrace();
			}
		}
	}

	private boolean running = false;

	final void eventLoop()
	{
		// Wait until something is shown, then pump events while running.
		try
		{
			// Until a view is current, the thread sleeps only when canSleep allows it, and on each
			// wake plays a transition or runs queued runnables, since setCurrent arrives as one of
			// them.
			synchronized (Engine.lock)
			{
				while (display.getCurrent() == null)
				{
					if (canSleep())
					{
						Engine.lock.wait();
					}

					if ((pendingTransitions != null)
						&& (pendingTransitions.size() > 0))
					{
						processTransition();
					}
					else
					{
						runPendingRunnables();
					}
				}
			}
		}
		catch (Throwable thr2)
		{
			thr2.printStackTrace();
			ActionAdapter.showAlert("Error",
				"Internal error: " + thr2.toString() + " "
					+ FunctionContext.describe(), "OK", null);
		}

		// Errors inside a pass are reported as an alert and the loop carries on. The fields are
		// cleared after the loop so start can build a new display.
		while (running)
		{
			try
			{
				synchronized (Engine.lock)
				{
					if (canSleep())
					{
						Engine.lock.wait();
					}
				}

				pumpEvents();
			}
			catch (Throwable thr)
			{
				thr.printStackTrace();
				ActionAdapter.showAlert("Error", "Internal error: "
					+ thr.toString() + " " + FunctionContext.describe(),
					"OK", null);
			}
		}

		// stop it.
		instance.display = null;
		instance.renderer = null;
		instance.eventThread = null;
	}

	private void pumpEvents()
	{
		try
		{
			// Transitions take priority: one frame is played and the pass ends before any input is
			// read.
			if ((pendingTransitions != null)
				&& (pendingTransitions.size() != 0))
			{
				processTransition();
				return;
			}

			synchronized (Engine.lock)
			{
				// With frameInterval 20 the wait is never under 30 ms. For example, a 5 ms frame
				// gives max(30, 15) = 30. A notify ends the wait early.
				Engine.lock.wait(Math.max(30L,
					frameInterval - lastFrameDuration));
			}
		}
		catch (Exception se)
		{
			se.printStackTrace();
		}

		long start = System.currentTimeMillis();

		while (eventQueue.size() > 0)
		{
			int[] event = (int[])eventQueue.elementAt(0);
			eventQueue.removeElementAt(0);

			// Input goes to the view findDisplayable picks. With no view, the event is dropped.
			Display d = findDisplayable(true);
			if (d != null)
			{
				switch (event[0])
				{
					case EVENT_POINTER_PRESS:
						// A new press restarts the velocity samples, so drags are measured from
						// this press.
						sampleCount = 0;
						d.pointerPressed(extractSamples(1, event),
							extractSamples(2, event));
						break;

					case EVENT_POINTER_HELD:
						recordSample(event);
						d.pointerDragged(extractSamples(1, event),
							extractSamples(2, event));
						break;

					case EVENT_POINTER_RELEASE:
						recordSample(event);
						d.pointerReleased(extractSamples(1, event),
							extractSamples(2, event));
						break;

					case EVENT_SOFTKEY_PRESS:
						d.keyPressed(event[1]);
						break;

					case EVENT_SOFTKEY_RELEASE:
						d.keyReleased(event[1]);
						break;

					case EVENT_SIZE:
						d.setSize(event[1], event[2]);
						break;

					case EVENT_POINTER_MOVE:
						recordSample(event);
						d.pointerMoved(extractSamples(1, event),
							extractSamples(2, event));
						break;

					case EVENT_POINTER_REPEAT:
						d.pointerRepeat(extractSamples(1, event),
							extractSamples(2, event));
						break;
				}
			}
		}

		// Repaint, then run key repeat and long press timers.
		renderer.setTarget(display.getGraphics());
		display.update();
		Display c = display.getCurrent();
		try
		{
			// Exceptions from the view's idle hook are ignored so the repeat timers and runnables
			// below still run.
			c.idle();
		}
		catch (Exception exc)
		{
		}

		long now = System.currentTimeMillis();
		// A held key repeats first repeatInterval after the press, then every repeatPeriod. It
		// repeats at most once per pass, and each pass waits at least 30 ms.
		if (keyRepeatActive && (nextRepeatTime <= now))
		{
			c.keyRepeat(repeatKey);
			nextRepeatTime = now + repeatPeriod;
		}

		// Long press fires once per press, since the flag is cleared here.
		if (longPressPending && ((pressTime + longPressDelay) <= now))
		{
			longPressPending = false;
			c.keyLongPress(repeatKey);
		}

		if (dragging && (longPressDelay <= (now - pressTime)))
		{
			dragging = false;
			c.pointerLongPressed(dragX, dragY);
		}

		runPendingRunnables();
		lastFrameDuration = System.currentTimeMillis() - start;
	}

	private boolean isRunnableQueueEmpty()
	{
		if (pendingRunnables.size() == 0)
		{
			return true;
		}
		return false;
	}

	public static void setAlertText(TextItem alert, String text)
	{
		alert.setText(text);
		alert.repaint();
	}

	/**
	 * Takes a snapshot, then removes only the snapshot's count from the front under the lock, so
	 * runnables added in the meantime stay for the next pass. The tasks run outside the lock, and
	 * the final notify wakes invokeAndWait callers.
	 */
	private void runPendingRunnables()
	{
		int length = pendingRunnables.size();
		if (length > 0)
		{
			Runnable[] tasks = new Runnable[length];
			for (int i = 0; i < length; i++)
			{
				tasks[i] = ((Runnable)pendingRunnables.elementAt(i));
			}

			synchronized (Engine.lock)
			{
				if (length != pendingRunnables.size())
				{
					for (int i = 0; i < length; i++)
					{
						pendingRunnables.removeElementAt(0);
					}
				}
				else
				{
					pendingRunnables.removeAllElements();
				}
			}

			for (int i = 0; i < length; i++)
			{
				tasks[i].run();
			}

			synchronized (Engine.lock)
			{
				Engine.lock.notify();
			}
		}
	}

	static void wakeEventThread()
	{
		synchronized (Engine.lock)
		{
			Engine.lock.notify();
		}
	}

	public final void callSerially(Runnable runnable)
	{
		// On the event thread the task is queued and events are pumped in a nested loop until it
		// is done; an error it recorded is rethrown here. On other threads the runnable runs
		// directly.
		if (isEventThread())
		{
			EventTask et = new EventTask(runnable, 1);
			EventTask.enqueue(et);
			synchronized (Engine.lock)
			{
				try
				{
					Engine.lock.wait(2L);
				}
				catch (InterruptedException ie)
				{
					ie.printStackTrace();
				}
			}
			while (!et.isDone())
			{
				pumpEvents();
			}

			if (et.getError() != null)
			{
				throw et.getError();
			}

			return;
		}

		runnable.run();
	}

	public final boolean isTouchSupported()
	{
		return touchSupported;
	}

	/**
	 * Off the event thread, the switch is re-posted as an EventTask. On it, the old view is
	 * deactivated, the new one activated and re-laid out if its size differs from the screen's.
	 * Under the lock, the target of the last queued transition counts as the previous view. An
	 * overlay previous view plays its exit transition reversed back to its parent, which then
	 * counts as previous. Exit and enter transitions are queued if present. Otherwise an idle
	 * transition keeps d behind pending ones, or d is shown at once.
	 */
	final void setCurrent(Display d, boolean forceLayout)
	{
		if (eventThread == null)
		{
			throw new IllegalStateException(
				"Initialize must be invoked before setCurrent!");
		}

		if (!isEventThread())
		{
			invokeLater(new EventTask(d, null, forceLayout));
			return;
		}

		Display previousDisplayable = display.getCurrent();
		if ((previousDisplayable != null) && previousDisplayable.isActive())
		{
			previousDisplayable.deactivate();
		}

		if (!d.isActive())
		{
			d.activate();
		}

		if ((d.getWidth() != getWidth()) || (d.getHeight() != getHeight()))
		{
			d.setNeedsLayout(true);
			d.layout();
		}

		synchronized (Engine.lock)
		{
			boolean transitionSet = false;

			if (pendingTransitions != null)
			{
				if (pendingTransitions.size() > 0)
				{
					Object o =
						pendingTransitions
							.elementAt(pendingTransitions.size() - 1);

					if (o instanceof TransitionEvent)
					{
						previousDisplayable =
							(Display)((TransitionEvent)o).getToView();
						display.setDisplay(previousDisplayable);
					}
				}
			}

			if (previousDisplayable != null)
			{
				// An overlay is replaced by its parent
				if ((previousDisplayable instanceof ActionAdapter)
					&& ((ActionAdapter)previousDisplayable).isOverlay())
				{
					TransitionEvent te =
						previousDisplayable.getExitTransition();

					if ((te != null)
						&& (((ActionAdapter)previousDisplayable)
							.getParentDisplayable() != null))
					{
						startTransition(
							te.withDirection(false),
							previousDisplayable,
							((ActionAdapter)previousDisplayable)
								.getParentDisplayable());
					}

					previousDisplayable =
						((ActionAdapter)previousDisplayable)
							.getParentDisplayable();
					display.setDisplay(previousDisplayable);
				}

				if ((d != previousDisplayable)
					&& ((((previousDisplayable != null)
						&& null != previousDisplayable
							.getExitTransition())) || (d
						.getEnterTransition() != null)))
				{
					if (pendingTransitions == null)
					{
						pendingTransitions = new Vector();
					}

					if ((previousDisplayable != null)
						&& !((d instanceof ActionAdapter) && ((ActionAdapter)d).isOverlay()))
					{
						TransitionEvent te =
							previousDisplayable.getExitTransition();
						if ((previousDisplayable != null) && (te != null))
						{
							startTransition(te.withDirection(forceLayout),
								previousDisplayable, d);
							transitionSet = true;
						}
					}

					if ((previousDisplayable != null)
						&& !((previousDisplayable instanceof ActionAdapter)
							&& ((ActionAdapter)previousDisplayable).isOverlay())
						&& (d.getEnterTransition() != null))
					{
						TransitionEvent te = d.getEnterTransition();
						startTransition(te.withDirection(forceLayout),
							previousDisplayable, d);
						transitionSet = true;
					}
				}
			}

			// Wakes the event thread so queued transitions start playing.
			Engine.lock.notify();

			if (!transitionSet)
			{
				if ((pendingTransitions != null)
					&& (pendingTransitions.size() != 0))
				{
					startTransition(Transition.createIdle(),
						previousDisplayable, d);
				}
				else
				{
					showCurrent(d);
				}
			}
		}
	}

	/**
	 * Only a transition that lands at the head of an empty queue is prepared here. Later ones are
	 * prepared by processTransition when they reach the head.
	 */
	private void startTransition(TransitionEvent toStart,
		Display previousDisplayable, Display d)
	{
		d.setShown(true);
		toStart.init(previousDisplayable, d);
		pendingTransitions.addElement(toStart);
		if (pendingTransitions.size() == 1)
		{
			toStart.prepare();
		}
	}

	private void showCurrent(Display d)
	{
		Display previousDisplayable = display.getCurrent();

		if (previousDisplayable != null)
		{
			previousDisplayable.setShown(false);
		}

		display.setDisplay(d);
		d.setShown(true);
		display.show();

		int width = d.getWidth();
		int height = d.getHeight();
		// On the event thread a size mismatch is fixed with setSize; otherwise the view is just
		// repainted.
		if (isEventThread()
			&& ((width != display.getWidth()) || (height != display.getHeight())))
		{
			d.setSize(display.getWidth(), display.getHeight());
		}
		else
		{
			runEvent(d);
		}

		// Clearing the key history stops releases of keys pressed before the switch from reaching
		// the new view.
		prevKey = 0;
		lastKey = 0;
	}

	public static void setWaitTimeout(int ms)
	{
		waitTimeout = ms;
	}

	public final void editText(ActionFactory target, int maxSize, int constraint, String text)
	{
		// Repeat and long-press state is cleared before handing over to the platform editor, so no
		// timer fires on a key held into the editor.
		sizeChanging = true;
		keyRepeatActive = false;
		longPressPending = false;
		prevKey = 0;
		lastKey = 0;
		display.editText(target, maxSize, constraint, text);
		sizeChanging = false;
	}

	/**
	 * The key code (element 1) of a key event is logged and remapped through keyMap. The log holds
	 * at most 31 entries, numbered by a shared counter.
	 */
	private void postEvent(int[] eventData)
	{
		if ((eventData[0] == EVENT_SOFTKEY_PRESS) || (eventData[0] == EVENT_SOFTKEY_RELEASE))
		{
			Integer key = new Integer(eventData[1]);
			Integer replacement = (Integer)keyMap.get(key);
			while (keyLog.size() > 30)
			{
				keyLog.removeElementAt(0);
			}
			// The original code is logged, before remapping. The counter is static and keeps
			// counting after the log is read.
			keyLog.addElement(++keyLogCounter + ":" + key.toString());
			if (replacement != null)
			{
				eventData[1] = replacement.intValue();
			}
		}

		synchronized (Engine.lock)
		{
			eventQueue.addElement(eventData);
			Engine.lock.notify();
		}
	}

	/**
	 * One point packs as {id, x, y}; several points interleave. For example, x {1,2} and y {5,6}
	 * give {id,1,5,2,6}, which extractSamples at offset 1 and 2 splits back.
	 */
	private static int[] packArgs(int[] x, int[] y, int id)
	{
		if (x.length == 1)
		{
			return new int[]{id, x[0], y[0]};
		}

		int[] a = new int[1 + (x.length << 1)];
		a[0] = id;
		int index = 1;
		for (int i = 0; i < x.length; i++)
		{
			a[index++] = x[i];
			a[(index++)] = y[i];
		}
		return a;
	}

	private static int[] packEvent(int key, boolean pressed)
	{
		if (pressed)
		{
			return new int[]{EVENT_SOFTKEY_PRESS, key};
		}
		return new int[]{EVENT_SOFTKEY_RELEASE, key};
	}

	public final void keyPressed(int keyCode)
	{
		if (display.getCurrent() == null)
		{
			return;
		}

		postEvent(packEvent(keyCode, true));
		// Repeat and long press apply to non-negative codes, game keys and the platform's repeat
		// key. Other negative codes get neither.
		keyRepeatActive = keyCode >= 0
			|| getGameKey(keyCode) > 0
			|| keyCode == display.getRepeatKey();
		longPressPending = keyRepeatActive;

		long now = System.currentTimeMillis();
		pressTime = now;
		repeatKey = keyCode;
		nextRepeatTime = now + repeatInterval;
		prevKey = lastKey;
		lastKey = keyCode;
	}

	public final void keyReleased(int keyCode)
	{
		keyRepeatActive = false;
		longPressPending = false;

		if (display.getCurrent() == null)
		{
			return;
		}

		// A release is posted only if it matches one of the last two presses. After showCurrent
		// resets both, releasing key 50 pressed earlier is dropped.
		if (keyCode == lastKey)
		{
			lastKey = 0;
		}
		else if (keyCode == prevKey)
		{
			prevKey = 0;
		}
		else
		{
			return;
		}

		postEvent(packEvent(keyCode, false));
	}

	public final void pointerPressed(int[] x, int[] y)
	{
		if (display.getCurrent() == null)
		{
			return;
		}

		// Long-press timing starts from the first point.
		dragging = true;
		pressTime = System.currentTimeMillis();
		dragX = x[0];
		dragY = y[0];
		postEvent(packArgs(x, y, EVENT_POINTER_PRESS));
	}

	public final void pointerDragged(int[] x, int[] y)
	{
		// Any drag cancels a pending pointer long press.
		dragging = false;
		if (display.getCurrent() == null)
		{
			return;
		}
		postEvent(packArgs(x, y, EVENT_POINTER_HELD));
	}

	public final void pointerReleased(int[] x, int[] y)
	{
		if (display.getCurrent() == null)
		{
			return;
		}
		dragging = false;
		postEvent(packArgs(x, y, EVENT_POINTER_RELEASE));
	}

	public final void sizeChangedEvent(int width, int height)
	{
		ActionFactory current = display.getCurrent();
		if (current == null)
		{
			return;
		}

		// The event is posted only when the size differs from the current view's.
		if ((width != current.getWidth())
			|| (height != current.getHeight()))
		{
			postEvent(new int[]{EVENT_SIZE, width, height});
		}
	}

	public final void stopRepeat()
	{
		keyRepeatActive = false;
		longPressPending = false;
		dragging = false;
		postEvent(new int[]{EVENT_CANCEL_REPEAT});
	}

	public final void showNotify()
	{
		postEvent(new int[]{EVENT_SHOW});
	}

	private boolean isQueueIdle()
	{
		synchronized (Engine.lock)
		{
			// A held key with a pending long press counts as busy, so drainEvents pumps until the
			// long press fires or the key is released.
			if ((eventQueue.size() > 0) || !isRunnableQueueEmpty()
				|| (keyRepeatActive && longPressPending))
			{
				return false;
			}
			return true;
		}
	}

	private void recordSample(int[] event)
	{
		// Only the first point of a multi-point event is recorded. sampleHead is the next slot to
		// write, which is the oldest sample once all 10 slots are full.
		xSamples[sampleHead] = extractSamples(1, event)[0];
		ySamples[sampleHead] = extractSamples(2, event)[0];
		sampleTimes[sampleHead] = System.currentTimeMillis();

		if (sampleCount < sampleCapacity)
		{
			sampleCount++;
		}

		sampleHead++;
		if (sampleHead >= sampleCapacity)
		{
			sampleHead = 0;
		}
	}

	private static int[] extractSamples(int offset, int[] sampleArray)
	{
		int[] output = new int[sampleArray.length / 2];
		int so = 0;
		for (int i = offset; i < sampleArray.length; i += 2)
		{
			output[so] = sampleArray[i];
			so++;
		}

		return output;
	}

	private boolean canSleep()
	{
		Display c = display.getCurrent();
		// The loop sleeps only when nothing is pending. A held key or press keeps it polling so
		// the repeat and long-press timers can fire.
		if (((c != null) && c.isBusy()) || ((pendingTransitions != null)
			&& (pendingTransitions.size() != 0))
			|| ((c != null) && (eventQueue.size() != 0)) || display.hasPendingUpdate()
			|| !isRunnableQueueEmpty() || keyRepeatActive || dragging)
		{
			return false;
		}
		return true;
	}

	final Display peekDisplayable()
	{
		return findDisplayable(false);
	}

	private Display findDisplayable(boolean lookForTransitions)
	{
		Display result = null;
		if (pendingTransitions != null)
		{
			int ptCount = pendingTransitions.size();
			// The last queued transition's target wins, so input goes to the view that will be
			// showing.
			for (int i = 0; i < ptCount; i++)
			{
				Object o = pendingTransitions.elementAt(i);
				if (o instanceof TransitionEvent)
				{
					result = (Display)((TransitionEvent)o).getToView();
				}
			}
		}

		if (result == null)
		{
			// For dispatch, a popup defers to the view under it. Otherwise getTopDisplayable
			// decides.
			if (lookForTransitions)
			{
				Display c = display.getCurrent();
				if ((c instanceof ActionAdapter)
					&& ((ActionAdapter)c).isPopup())
				{
					result = getTopDisplayable();
				}
				else
				{
					result = c;
				}
			}
			else
			{
				result = getTopDisplayable();
			}
		}

		return result;
	}

	public final Display getTopDisplayable()
	{
		Display c = display.getCurrent();
		if ((c != null) && (c instanceof ActionAdapter))
		{
			// Overlays and popups report their parent. Without one, they report the first queued
			// transition's target, or themselves if none is queued. If the transition list was
			// never created, they report null.
			if (((ActionAdapter)c).isOverlay()
				|| ((ActionAdapter)c).isPopup())
			{
				Display parent = c.getParentDisplayable();
				if (parent != null)
				{
					return parent;
				}

				if (pendingTransitions != null)
				{
					int ptCount = pendingTransitions.size();
					for (int i = 0; i < ptCount; i++)
					{
						Object o = pendingTransitions.elementAt(i);
						if (o instanceof TransitionEvent)
						{
							return (Display)((TransitionEvent)o)
								.getToView();
						}
					}

					return c;
				}
				else
				{
					return null;
				}
			}
		}
		return c;
	}

	public final int getDisplayState()
	{
		return display.getDisplayState();
	}

	public final int getWidth()
	{
		return display != null ? display.getWidth() : 0;
	}

	public final int getHeight()
	{
		return display != null ? display.getHeight() : 0;
	}

	final void runEvent(Focusable d)
	{
		display.repaint(d);
	}

	public final int getGameKey(int keyCode)
	{
		return display.getGameAction(keyCode);
	}

	public final boolean isPaused()
	{
		return paused;
	}

	public final void setPaused(boolean pause)
	{
		paused = pause;
		return;
	}

	public final boolean isDoubleBuffered()
	{
		return false;
	}

	public final int getKeyState()
	{
		return display.getKeyState();
	}

	public final float getDragVelocity(boolean y)
	{
		// The ring buffer state is passed as is; the display does the averaging.
		float rate = y
			? display.averageSamples(ySamples, sampleTimes, sampleHead,
				sampleCount)
			: display.averageSamples(xSamples, sampleTimes, sampleHead,
				sampleCount);
		return rate;
	}

	public final boolean isPaintOnly()
	{
		return false;
	}

	public final String getAppProperty(String name)
	{
		return name;
	}

	public final int getIntProperty(String name, int defaultVal)
	{
		return defaultVal;
	}

	public final boolean isPrintable(char ch)
	{
		return Surface.isPrintable(ch);
	}

	/**
	 * Hands the text edited in the platform's editor to its component on the event thread.
	 */
	static void submit(Object target, String text)
	{
		instance.invokeLater(new EventTask(target, text));
	}

	// Text conversion: with the "telex" property set, text typed the Vietnamese Telex way
	// ("vieejt") is shown converted ("vi\u1ec7t") by the bitmap fonts.
	private TelexDecoder telex;

	public final boolean isTextConversionEnabled()
	{
		return telex != null;
	}

	/**
	 * A Telex key letter (a, d, e, o, w and the tone keys s, f, r, x, j) may change the letter
	 * before it.
	 */
	public final boolean needsConversion(char ch)
	{
		// The character is looked up in upper case.
		return TelexDecoder.KEYS.indexOf(Character.toUpperCase(ch)) >= 0;
	}

	/**
	 * Decodes the text pair by pair from the left. When a pair merges into one letter the same
	 * position is decoded again, so "ee" then "j" gives one letter with both marks.
	 */
	public final String convertText(String text)
	{
		int at = 1;
		while (at <= text.length())
		{
			int length = text.length();
			text = telex.decodeAt(text, at);
			if (text.length() == length)
			{
				at++;
			}
		}
		return text;
	}

	/**
	 * Exposes the singleton as "instance" inside a "Display" registry entry of the context.
	 */
	public static void registerWith(FunctionContext context)
	{
		HashRegistry registry = new HashRegistry();
		registry.put("instance", instance);
		context.getRegistry().put("Display", registry);
	}

	public final Object getProperty(Object key)
	{
		Object id = fieldIds.get(key);
		if (!(id instanceof Byte))
		{
			// Names outside fieldIds are handled by the superclass.
			return id != null ? id : super.getProperty(key);
		}

		// Known names without a case here (keymap, vibrate, flashBacklight, timer) read as null.
		switch (((Byte)id).byteValue())
		{
			case PROP_HEIGHT:
				return new Integer(getHeight());

			case PROP_WIDTH:
				return new Integer(getWidth());

			case PROP_CURRENT:
				return getTopDisplayable();

			case PROP_CANVAS:
				return display;

			case PROP_GRAPHICS:
				return display.getGraphics();

			case PROP_TELEX:
				return telex != null ? Boolean.TRUE : Boolean.FALSE;

			case PROP_KEYLOG:
				StringBuffer sb = new StringBuffer();
				// Reading the log also empties it. Entries are joined by CRLF.
				synchronized (keyLog)
				{
					for (int i = 0; i < keyLog.size(); i++)
					{
						sb.append(keyLog.elementAt(i));
						sb.append("\r\n");
					}
					keyLog.removeAllElements();
				}
				return sb.toString();
		}

		return null;
	}

	public final void setProperty(Object key, Object val)
	{
		Object id = fieldIds.get(key);
		if (!(id instanceof Byte))
		{
			// Names outside fieldIds go to the superclass.
			if (id == null)
			{
				super.setProperty(key, val);
			}
			return;
		}

		switch (((Byte)id).byteValue())
		{
			case PROP_CURRENT:
				// forceLayout is true here, and setCurrent also uses it as the direction of the
				// queued transitions.
				setCurrent((Display)val, true);
				break;

			case PROP_VIBRATE:
				vibrate(((Integer)val).intValue());
				break;

			case PROP_BACKLIGHT:
				display.setBacklight(((Integer)val).intValue());
				break;

			case PROP_TELEX:
				telex = Boolean.TRUE.equals(val) ? new TelexDecoder() : null;
				break;

			case PROP_KEYMAP:
				Bundle bnd = (Bundle)val;
				Object akey = null;
				keyMap.clear();
				// next(previous key) walks the bundle starting from null. Pairs whose key or value
				// does not parse as an integer, such as "8" to "x", are skipped.
				while ((akey = bnd.next(akey)) != null)
				{
					try
					{
						Integer ikey =
							Integer.valueOf(akey.toString());
						Integer ival =
							Integer.valueOf(
								bnd.getProperty(akey).toString());
						keyMap.put(ikey, ival);
					}
					catch (Exception exc)
					{
					}
				}
				break;

			case PROP_TIMER:
				if (val == null)
				{
					// A null value stops the whole timer, with every task on it.
					if (timer != null)
					{
						timer.cancel();
						timer = null;
					}
				}
				else
				{
					TimerTaskWrapper ttw = new TimerTaskWrapper(this, (Bundle)val);
					// A task with a key, a task and a nonzero period is scheduled, replacing any
					// earlier task under the same key. Mode 0 with a key cancels that key; the timer
					// runs on, since media components schedule their progress on it too.
					if ((ttw.key == null) || (ttw.mode != 0))
					{
						if ((ttw.key != null) && (ttw.task != null))
						{
							if (ttw.period != 0)
							{
								if (timer == null)
								{
									timer = new Timer();
								}

								if (timerTasks.containsKey(ttw.key))
								{
									TimerTaskWrapper ixt =
										(TimerTaskWrapper)timerTasks
											.get(ttw.key);
									ixt.cancel();
									timerTasks.remove(ixt.key);
								}

								timerTasks.put(ttw.key, ttw);
								timer.schedule(ttw, ttw.delay, ttw.period);
							}
						}
					}
					else if (timerTasks.containsKey(ttw.key))
					{
						TimerTaskWrapper ixt =
							(TimerTaskWrapper)timerTasks.get(ttw.key);
						if (ixt != null)
						{
							ixt.cancel();
							timerTasks.remove(ixt.key);
						}
					}
				}

				break;
		}
	}

	public final int handleEvent(int eventType, ActionContext eventArgs, int param)
	{
		int result = 0;
		return result;
	}
}
