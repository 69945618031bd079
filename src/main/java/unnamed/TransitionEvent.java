package unnamed;

/**
 * A screen change the engine animates: it is given the outgoing and incoming screens (init),
 * started when it reaches the head of the engine's queue, stepped and painted once a frame while
 * active, and finished when the incoming screen is shown.
 */
public abstract class TransitionEvent implements Focusable {
	private Display from;
	private Display to;

	public final void init(Display from, Display to) {
		this.from = from;
		this.to = to;
	}

	public final Display getFrom() {
		return from;
	}

	public final Display getTo() {
		return to;
	}

	public final ActionFactory getFromView() {
		return from;
	}

	public final ActionFactory getToView() {
		return to;
	}

	public final void start() {
		prepare();
	}

	public final void finish() {
		reset();
	}

	/** Drops the screens. */
	public void reset() {
		from = null;
		to = null;
	}

	/** Focusable: active while the motion has frames left; each call moves it on. */
	public final boolean isActive() {
		return step();
	}

	/** Focusable: paints the current frame. */
	public final void handleEvent(CanvasWrapper g) {
		paint(g);
	}

	public abstract void prepare();

	public abstract boolean step();

	public abstract void paint(CanvasWrapper g);

	/** A fresh transition with the same settings, forward flipped when invert is set. */
	public abstract TransitionEvent withDirection(boolean invert);
}
