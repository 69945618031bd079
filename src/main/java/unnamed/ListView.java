package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * List view: draws the rows of a SelectableList through a renderer (Attachable), one row under
 * the other, with the renderer's focus component behind the selected row. Up/down keys and the
 * pointer move the selection, which is kept in view by scrolling; the fire key and a tap on the
 * selected row click it. Script handlers: onSelect(list, index) when the selection moves,
 * onClick(list, index) on a click; indexes are 1-based.
 */
public class ListView extends ActionFactory {
	private SelectableList model;

	private Attachable renderer;

	/** Relays the model's selection and data changes to this list. */
	private final EventForwarder forwarder = new EventForwarder(this);

	/** Vertical scroll of the rows inside the list, in pixels. */
	private int scrollY;

	/** Row pressed by the pointer, clicked when the pointer is released on it. */
	private int pressedIndex = -1;

	private Closure onSelect;

	private Closure onClick;

	public ListView() {
		setFocusable(true);
		// The list moves its own selection with up and down; the keys it leaves to super go on
		// to the screen.
		setConsumed(true);
		setUiid("List");
	}

	/**
	 * Builds the renderer and the model when the list makes them itself (SimpleList builds them
	 * from its data); returns the built list. A plain list is built already.
	 */
	public ListView buildComponent() {
		return this;
	}

	/**
	 * Sets the row renderer. A renderer that is a FocusListener hears the list's focus changes, and
	 * hears at once that the list has the focus when it has.
	 */
	public final void attach(Attachable r) {
		// The old renderer stops hearing focus changes before it is replaced, so it is not left
		// listening.
		if (renderer instanceof FocusListener) {
			removeFocusListener((FocusListener) renderer);
		}
		renderer = r;
		if (r instanceof FocusListener) {
			addFocusListener((FocusListener) r);
			// A renderer set while the list already has the focus would otherwise miss the gain
			// and draw the selected row unfocused.
			if (hasFocus()) {
				((FocusListener) r).onFocusGained(this);
			}
		}
		invalidateLayout();
		repaint();
	}

	/**
	 * Sets the rows; the list follows the model's selection and data changes.
	 */
	public final void attach(SelectableList m) {
		// The old model's listener and observer are removed so its changes stop reaching this
		// list.
		if (model != null) {
			model.removeListener(forwarder);
			model.removeObserver(forwarder);
		}
		model = m;
		// m must not be null; a model can be replaced but not cleared.
		m.addListener(forwarder);
		m.addObserver(forwarder);
		// A new model starts at its top; the old offset could leave its rows out of view.
		scrollY = 0;
		invalidateLayout();
		repaint();
	}

	/**
	 * The renderer; a ListRenderer is made when none was set.
	 */
	public final Attachable getRenderer() {
		if (renderer == null) {
			attach(new ListRenderer());
		}
		return renderer;
	}

	public final SelectableList getModel() {
		return model;
	}

	public final int size() {
		return model == null ? 0 : model.size();
	}

	/**
	 * The selected row, 0-based.
	 */
	public final int getIndex() {
		return model == null ? -1 : model.getSelectedIndex();
	}

	public final void setIndex(int index) {
		// A missing model, an out-of-range index or the same index is ignored, so the model hears
		// only real changes and a -1 from the pointer does nothing.
		if (model != null && index >= 0 && index < model.size() && index != model.getSelectedIndex()) {
			model.setSelectedIndex(index);
		}
	}

	/**
	 * True while the selected row is drawn in its focused form, that is while the list has the
	 * focus: renderers animate that row only then.
	 */
	public final boolean isAnimated() {
		return hasFocus();
	}

	/**
	 * Asks for a repaint of the screen; the given area holds the focused row.
	 */
	public final void setFocusRect(int x, int y, int width, int height) {
		repaint();
	}

	/**
	 * Selection change from the model: the selected row is scrolled into view, the list
	 * repainted and onSelect fired.
	 */
	final void selectionChanged(int newIndex, int oldIndex) {
		int index = getIndex();
		scrollToRow(index);
		repaint();
		if (onSelect != null && index >= 0) {
			// Scripts count rows from 1, so row 0 is posted as 1.
			EventBus.getInstance().post(onSelect, new Object[] { this, new Integer(index + 1) });
		}
	}

	/**
	 * Data change from the model: the list is laid out again.
	 */
	final void dataChanged(int status, int index) {
		invalidateLayout();
	}

	/**
	 * Height of one row: the preferred height of the renderer's component for the first row.
	 */
	private int getRowHeight() {
		if (size() == 0) {
			return 0;
		}
		// Every row gets this one height; e.g. a 20-pixel cell with a 24-pixel focus component
		// makes every row 24 pixels.
		ActionFactory cell = getRenderer().getRendererComponent(this, model.getItem(0), 0, false);
		int h = cell.getPreferredHeight();
		ActionFactory focus = renderer.getFocusComponent(this);
		if (focus != null && focus.getPreferredHeight() > h) {
			h = focus.getPreferredHeight();
		}
		return h;
	}

	/**
	 * Widest renderer component by all rows' height.
	 */
	protected Dimension calcPreferredSize() {
		// Runs first so a list that builds its own model and renderer has them before it is
		// measured.
		buildComponent();
		VisualStyle style = getStyle();
		int count = size();
		int width = 0;
		for (int i = 0; i < count; i++) {
			int w = getRenderer().getRendererComponent(this, model.getItem(i), i, false).getPreferredWidth();
			if (w > width) {
				width = w;
			}
		}
		// e.g. 5 rows of 24 pixels with 2 pixels of top and bottom padding gives a height of 124.
		return new Dimension(width + style.getPaddingAt(LEFT) + style.getPaddingAt(RIGHT),
			count * getRowHeight() + style.getPaddingAt(TOP) + style.getPaddingAt(BOTTOM));
	}

	/**
	 * Height the rows can use inside the padding.
	 */
	private int getViewHeight() {
		return getHeight() - getStyle().getPaddingAt(TOP) - getStyle().getPaddingAt(BOTTOM);
	}

	/**
	 * Scrolls so that the row is fully in view, inside the list and in the scrolling parent.
	 */
	private void scrollToRow(int index) {
		int rowHeight = getRowHeight();
		if (index < 0 || rowHeight == 0) {
			return;
		}
		// e.g. rows of 20, view 50, scrollY 0, index 3: top is 60 and 80 > 50, so scrollY becomes
		// 30.
		int top = index * rowHeight;
		int view = getViewHeight();
		if (top < scrollY) {
			scrollY = top;
		} else if (top + rowHeight > scrollY + view) {
			scrollY = top + rowHeight - view;
		}
		if (scrollY < 0) {
			scrollY = 0;
		}
		// The row's area, in list coordinates, goes to the scrolling parent so it brings the row
		// on screen too.
		scrollTo(new Region(0, getStyle().getPaddingAt(TOP) + top - scrollY, getWidth(), rowHeight), this);
	}

	/**
	 * Draws the visible rows; the selected row of a focused list gets the focus component behind
	 * it and is rendered focused. Row components get bounds relative to the list, so a row's
	 * bounds plus getOffsetX()/getOffsetY() (the list's screen position) are its screen area.
	 */
	public void paint(CanvasWrapper g) {
		buildComponent();
		int count = size();
		if (count == 0) {
			return;
		}
		Attachable r = getRenderer();
		VisualStyle style = getStyle();
		int left = style.getPaddingAt(LEFT);
		int top = style.getPaddingAt(TOP);
		int width = getWidth() - style.getPaddingAt(LEFT) - style.getPaddingAt(RIGHT);
		int view = getViewHeight();
		int rowHeight = getRowHeight();
		if (rowHeight <= 0) {
			return;
		}
		// The caller's clip is saved because clipRect only narrows it; it is restored and the
		// translation undone at the end.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		g.translate(getX(), getY());
		g.clipRect(left, top, width, view);
		int selected = getIndex();
		boolean focused = hasFocus();
		// Starts at the first row the scroll reaches; e.g. scrollY 30 with 20-pixel rows starts at
		// row 1, drawn 10 pixels above top.
		for (int i = scrollY / rowHeight; i < count; i++) {
			int y = top + i * rowHeight - scrollY;
			if (y >= top + view) {
				break;
			}
			boolean rowFocused = focused && i == selected;
			if (rowFocused) {
				// Painted before the cell so the cell is drawn over it.
				ActionFactory focus = r.getFocusComponent(this);
				if (focus != null) {
					focus.setX(left);
					focus.setY(y);
					focus.setWidth(width);
					focus.setHeight(rowHeight);
					focus.paintComponent(g);
				}
			}
			ActionFactory cell = r.getRendererComponent(this, model.getItem(i), i, rowFocused);
			cell.setX(left);
			cell.setY(y);
			cell.setWidth(width);
			cell.setHeight(rowHeight);
			// Laid out after its bounds are set, for each row, because one cell may be handed back
			// for several rows.
			cell.layout();
			cell.paintComponent(g);
		}
		g.translate(-getX(), -getY());
		g.setClip(clipX, clipY, clipW, clipH);
	}

	/**
	 * Up and down move the selection; the key is left to the parent at the first and last row.
	 * Fire clicks the selected row.
	 */
	public void keyPressed(int keyCode) {
		int action = Engine.getInstance().getGameKey(keyCode);
		int index = getIndex();
		// With no selection, DOWN selects row 0; up at the first row, down at the last and fire
		// with no selection go to super.
		if (action == Canvas.UP && index > 0) {
			setIndex(index - 1);
		} else if (action == Canvas.DOWN && index < size() - 1) {
			setIndex(index + 1);
		} else if (action == Canvas.FIRE && index >= 0) {
			click(index);
		} else {
			super.keyPressed(keyCode);
		}
	}

	/**
	 * Row under the pointer, or -1.
	 */
	private int rowAt(int x, int y) {
		int rowHeight = getRowHeight();
		if (rowHeight <= 0) {
			return -1;
		}
		// The pointer is in screen coordinates; getOffsetY is the list's top on screen.
		int dy = y - getOffsetY() - getStyle().getPaddingAt(TOP);
		if (dy < 0) {
			return -1;
		}
		// e.g. dy 45, scrollY 30 and rows of 20 give row 3.
		int row = (dy + scrollY) / rowHeight;
		return row < size() ? row : -1;
	}

	public void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);
		pressedIndex = rowAt(x, y);
		setIndex(pressedIndex);
	}

	public void pointerReleased(int x, int y) {
		super.pointerReleased(x, y);
		int row = rowAt(x, y);
		// A click needs the press and the release on the same row; moving to another row before
		// release drops it.
		if (row >= 0 && row == pressedIndex) {
			click(row);
		}
		pressedIndex = -1;
	}

	private void click(int index) {
		if (onClick != null) {
			EventBus.getInstance().post(onClick, new Object[] { this, new Integer(index + 1) });
		}
	}

	/**
	 * Script properties: renderer (an Attachable, or a table with getListCellRendererComponent),
	 * onSelect, onClick.
	 */
	public void setProperty(Object key, Object value) {
		if ("renderer".equals(key)) {
			if (value instanceof Attachable) {
				attach((Attachable) value);
			} else if (value instanceof Bundle) {
				// A script table becomes a renderer through CellRendererProxy; any other value
				// leaves the renderer as it was.
				attach(new CellRendererProxy((Bundle) value));
			}
		} else if ("onSelect".equals(key)) {
			// nil clears the handler; a value that is not a Closure fails the cast.
			onSelect = (Closure) value;
		} else if ("onClick".equals(key)) {
			onClick = (Closure) value;
		} else {
			super.setProperty(key, value);
		}
	}

	public Object getProperty(Object key) {
		if ("renderer".equals(key)) {
			return renderer;
		} else if ("onSelect".equals(key)) {
			return onSelect;
		} else if ("onClick".equals(key)) {
			return onClick;
		}
		return super.getProperty(key);
	}
}
