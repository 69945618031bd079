/*
 * Renders list rows through two MenuItemGroup rows: the inherited one for ordinary rendering and a
 * second "delegate" row used when the owning SimpleList is animated and rendering is lazy. In that
 * mode the row at the list view's current index is filled through the delegate, whose chosen text
 * cell is highlighted and gets a timed animation. The renderer also remembers that cell's bounds.
 * isActive later copies those bounds into the owner's focus rectangle, shifted by the owner's
 * offsets. onFocusGained and onFocusLost attach this object as a listener to at most one Display
 * at a time.
 */
package unnamed;

public final class AnimatedMenu extends MenuItemGroup implements FocusListener, Focusable {
	private MenuItemGroup delegate;

	private TextItem focusedItem;

	private int lastIndex;

	private long deadline;

	private Region cursor;

	private Display focusHolder;

	private SimpleList owner2;

	private void focusItem(Object sel) {
		if (sel instanceof Integer && itemsOf(delegate)[((Integer)sel).intValue() - 1] instanceof TextItem) {
			// sel is a 1-based cell index; a non-Integer, or a cell that is not a text item, leaves
			// focusedItem null.
			this.focusedItem = (TextItem)itemsOf(delegate)[((Integer)sel).intValue() - 1];
			this.focusedItem.setHighlighted(true);
			this.focusedItem.setEnabled(true);
		}
	}

	/**
	 * sel is the 1-based cell that is highlighted and animated in the delegate row. If it matches
	 * no text cell, no cell animates and the focus callbacks return at once.
	 */
	public AnimatedMenu(SimpleList region, int count, Object sel) {
		super(region, count);
		owner2 = region;
		lastIndex = -1;
		delegate = new MenuItemGroup(region, count);
		delegate.setEnabled(true);
		focusItem(sel);
	}

	public AnimatedMenu(SimpleList region, Bundle args, Object sel) {
		super(region, args);
		owner2 = region;
		lastIndex = -1;
		delegate = new MenuItemGroup(region, args);
		delegate.setEnabled(true);
		focusItem(sel);
	}

	public final void setArgs(Bundle args) {
		super.setArgs(args);
		delegate.setArgs(args);
	}

	public final void setData(Bundle args) {
		super.setData(args);
		delegate.setArgs(args);
	}

	public final void setAttribute(String key, Bundle value) {
		super.setAttribute(key, value);
		delegate.setAttribute(key, value);
	}

	public final ActionFactory getRendererComponent(ListView owner, Object data, int delta, boolean lazy) {
		// Calls that are not lazy, and owners that are not animated, use the plain rendering of
		// the inherited row.
		if (! lazy || ! owner2.isAnimated())
			return super.getRendererComponent(owner, data, delta, lazy);
		// Rows other than the view's current index get the delegate's container with the cells as
		// last filled, without refilling them.
		if (delta != owner.getIndex())
			return containerOf(delegate);
		
		ActionFactory view = delegate.getRendererComponent(owner, data, delta, lazy);		
		// The animation restarts only when the rendered index changes and the cell's length is
		// nonzero. lastIndex is -1 after construction and after onFocusGained, so the next render
		// always restarts it.
		if (this.focusedItem != null && this.lastIndex != delta && this.focusedItem.getLength() != 0) {
			this.lastIndex = delta;
			this.deadline = System.currentTimeMillis() + 500L;
			containerOf(delegate).layout();
			this.focusedItem.setOffset(0);
			
			this.focusedItem.startAnimation(80L, 500L);
			
			// The bounds are read after layout(), so they reflect the row just filled.
			this.cursor = containerOf(delegate).getBounds();
		}
		return view;
	}

	public final boolean isActive() {
		// Always returns false. Once the 500 ms deadline has passed while the cell is still
		// animating, it sets the owner's focus rectangle to the cached bounds plus the owner's
		// offsets.
		if (System.currentTimeMillis() > this.deadline && this.focusedItem.isAnimating()) {			
			owner2.setFocusRect(cursor.getLeft() + owner2.getOffsetX(), cursor.getTop() + owner2.getOffsetY(), cursor.getSize().getWidth(), cursor.getSize().getHeight());
			return false;
		}
		return false;
	}

	public final void handleEvent(CanvasWrapper g) {
	}

	public final void onFocusGained(ActionFactory item) {
		if (focusedItem == null)
			return;
		
		Display d;
		if ((d = item.getDisplay()) != null) {
			// Releases the display already held first, so the listener is never registered on two
			// displays.
			if (focusHolder != null) 
				onFocusLost(item);
			
			d.addListener(this);
			focusHolder = d;
			lastIndex = -1;
		}
	}

	public final void onFocusLost(ActionFactory item) {
		if (focusedItem == null)
			return;
		
		if (focusHolder != null) {
			focusHolder.removeListener(this);
			focusHolder = null;
		}
	}
}
