package unnamed;

/**
 * A screen change the engine animates: it is given the outgoing and incoming screens (init),
 * prepared when it reaches the head of the engine's queue, stepped (isActive) and painted
 * (handleEvent) once a frame while active, and reset when the incoming screen is shown.
 */
public abstract class TransitionEvent implements Focusable {
	private Display from;
	private Display to;

	public final void init(Display from, Display to) {
		this.from = from;
		this.to = to;
	}

	/**
	 * Display is handed out as an ActionFactory.
	 */
	public final ActionFactory getFromView() {
		return from;
	}

	public final ActionFactory getToView() {
		return to;
	}

	/** Drops the screens. */
	public void reset() {
		// From here getFromView and getToView return null until init is called again.
		from = null;
		to = null;
	}

	public abstract void prepare();

	/** A fresh transition with the same settings, forward flipped when invert is set. */
	public abstract TransitionEvent withDirection(boolean invert);
}
