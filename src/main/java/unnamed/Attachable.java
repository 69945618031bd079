package unnamed;

/**
 * Cell renderer of a list view: gives the component that draws one row, and the component drawn
 * behind the focused row. A renderer that is also a FocusListener is told when the list gains and
 * loses focus (ListView.attach adds it as a focus listener).
 */
public interface Attachable {
	/**
	 * Returns the component drawing the row value at index; focused is true for the selected row
	 * of a focused list.
	 */
	ActionFactory getRendererComponent(ListView list, Object value, int index, boolean focused);

	/**
	 * Returns the component drawn behind the selected row, or null for none.
	 */
	ActionFactory getFocusComponent(ListView list);
}
