package unnamed;

/**
 * Hears the changes of a VisualStyle: the name of the changed property and the style.
 */
public interface NamedListener {
	/**
	 * May come through PendingDispatcher on the event thread.
	 */
	void onNamedEvent(String name, VisualStyle source);
}
