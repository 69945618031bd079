/*
 * Holds an ordered item Vector and a selected index. Registered PositionListener observers are
 * told about each selection change with the old and new index.
 */
package unnamed;

import java.util.Vector;

public class SelectableList {
	private Vector items;

	private HandlerList listeners = new HandlerList();

	private HandlerList observers = new HandlerList();

	private int selectedIndex = 0;

	public Object getItem(int index) {
		// Any index outside 0..size-1 gives null instead of throwing.
		if (index < size() && index >= 0)
			return items.elementAt(index);
		
		return null;
	}

	public int size() {
		return items.size();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * The index is not range-checked. Observers fire even when the index does not change.
	 */
	public void setSelectedIndex(int index) {
		int oldIndex = this.selectedIndex;

		this.selectedIndex = index;

		observers.fireEvent(oldIndex, this.selectedIndex);
	}

	public void addListener(UpdateListener listener) {
		listeners.addListener(listener);
	}

	public void removeListener(UpdateListener listener) {
		listeners.removeListener(listener);
	}

	public void addObserver(PositionListener observer) {
		observers.addListener(observer);
	}

	public void removeObserver(PositionListener observer) {
		observers.removeListener(observer);
	}

	public SelectableList() {
		items = new Vector();
	}

	/**
	 * The given Vector is stored, not copied, so later changes to it show through.
	 */
	public SelectableList(Vector value) {
		items = value;
	}
}
