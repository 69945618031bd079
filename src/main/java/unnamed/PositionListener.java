package unnamed;

/**
 * Hears a selection change of a SelectableList: the new index, then the old one.
 */
public interface PositionListener {
	/**
	 * The new index comes first, then the old one.
	 */
	void onPosition(int newIndex, int oldIndex);
}
