package unnamed;

/**
 * Hears a data change of a SelectableList: the kind of change and the index it touched.
 */
public interface UpdateListener {
	/**
	 * index is the position in the list that the change touched.
	 */
	void onUpdate(int status, int index);
}
