package unnamed;

/**
 * A focus target that reports whether it is active and receives events.
 */
public interface Focusable {
	boolean isActive();

	void handleEvent(Event event);
}
