package unnamed;

/**
 * Something drawn over time (a screen, a transition, an animated component): isActive tells
 * whether it is still running or has changed, handleEvent paints it.
 */
public interface Focusable {
	boolean isActive();

	void handleEvent(CanvasWrapper g);
}
