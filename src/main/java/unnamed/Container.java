package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds child components and lays them out with its Spacer (a box layout): one under the other
 * (axis 2, the default) or side by side (axis 1). A scrollable container moves its content
 * vertically to keep the focused child in view.
 */
public class Container extends ActionFactory {
	private Vector children = new Vector();

	private Spacer layout;

	private boolean scrollable;

	private int contentHeight;

	private int scrollOffset;

	private static final byte CALL_ADD = 20;

	private static Hashtable propertyIds = new Hashtable(8);

	static {
		propertyIds.put("add", new Byte(CALL_ADD));
	}

	public Container() {
		this(new Spacer(2));
	}

	public Container(Spacer layout) {
		this.layout = layout;
		setUiid("Container");
	}

	public final void setLayout(Spacer layout) {
		this.layout = layout;
		invalidateLayout();
	}

	public final void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public final boolean isScrollable() {
		return scrollable;
	}

	// children

	public void add(ActionFactory child) {
		insert(children.size(), child);
	}

	public void insert(int index, ActionFactory child) {
		// A child has one parent, so it is taken out of its old container before it is added here.
		if (child.parent != null) {
			child.parent.remove(child);
		}
		child.parent = this;
		children.insertElementAt(child, index);
		// Only a shown container updates the new child's layout at once.
		if (isShown()) {
			child.updateLayout();
		}
		invalidateLayout();
	}

	public void remove(ActionFactory child) {
		if (children.removeElement(child)) {
			child.hideComponent();
			Display d = getDisplay();
			if (d != null) {
				d.onRemoved(child);
			}
			child.parent = null;
			invalidateLayout();
		}
	}

	public void removeAll() {
		// Removing from the end keeps the Vector from shifting the remaining elements.
		while (children.size() > 0) {
			remove((ActionFactory) children.elementAt(children.size() - 1));
		}
	}

	public int getChildCount() {
		return children.size();
	}

	public ActionFactory getChildAt(int index) {
		return (ActionFactory) children.elementAt(index);
	}

	public final int indexOf(ActionFactory child) {
		return children.indexOf(child);
	}

	void updateLayout() {
		super.updateLayout();
		for (int i = 0; i < children.size(); i++) {
			((ActionFactory) children.elementAt(i)).updateLayout();
		}
	}

	void hideComponent() {
		super.hideComponent();
		for (int i = 0; i < children.size(); i++) {
			((ActionFactory) children.elementAt(i)).hideComponent();
		}
	}

	// layout

	public final void setNeedsLayout(boolean needsLayout) {
		if (needsLayout) {
			setDirty(true);
		}
	}

	/**
	 * Places the visible children inside the padding by the box layout: each child gets its
	 * preferred size on the layout's axis and the whole inner size on the other one. Children are
	 * laid out in turn.
	 */
	public void layout() {
		VisualStyle s = getStyle();
		int left = s.getPaddingOriented(false, LEFT);
		int top = s.getPaddingOriented(false, TOP);
		int innerW = getWidth() - left - s.getPaddingOriented(false, RIGHT);
		int innerH = getHeight() - top - s.getPaddingOriented(false, BOTTOM);
		int pos = layout.isHorizontal() ? left : top;
		int count = children.size();
		// A horizontal box too narrow for its children takes the difference from the widest one.
		int over = -innerW;
		ActionFactory widest = null;
		for (int i = 0; i < count; i++) {
			ActionFactory c = (ActionFactory) children.elementAt(i);
			if (c.isVisible()) {
				over += c.getPreferredWidth();
				// On equal widths the first child stays the widest.
				widest = widest == null || c.getPreferredWidth() > widest.getPreferredWidth() ? c : widest;
			}
		}
		for (int i = 0; i < count; i++) {
			ActionFactory c = (ActionFactory) children.elementAt(i);
			if (!c.isVisible()) {
				continue;
			}
			VisualStyle cs = c.getStyle();
			int ml = cs.getMarginOriented(false, LEFT);
			int mr = cs.getMarginOriented(false, RIGHT);
			int mt = cs.getMarginOriented(false, TOP);
			int mb = cs.getMarginOriented(false, BOTTOM);
			Dimension pref = c.getPreferredSize();
			if (layout.isHorizontal()) {
				int w = c == widest && over > 0 ? Math.max(0, pref.getWidth() - over) : pref.getWidth();
				c.setX(pos + ml);
				c.setY(top + mt);
				c.setWidth(w);
				c.setHeight(Math.max(0, innerH - mt - mb));
				pos += ml + w + mr;
			} else {
				c.setX(left + ml);
				c.setY(pos + mt);
				c.setWidth(Math.max(0, innerW - ml - mr));
				c.setHeight(pref.getHeight());
				pos += mt + pref.getHeight() + mb;
			}
			c.layout();
		}
		// In a horizontal box the last child takes the width left over.
		if (layout.isHorizontal() && count > 0) {
			ActionFactory last = (ActionFactory) children.elementAt(count - 1);
			int right = left + innerW - last.getStyle().getMarginOriented(false, RIGHT);
			if (last.isVisible() && last.getX() + last.getWidth() < right) {
				last.setWidth(right - last.getX());
				last.layout();
			}
		}
		// pos already includes the top padding, so adding the bottom padding gives the full
		// content height.
		contentHeight = layout.isHorizontal() ? getHeight() : pos + s.getPaddingOriented(false, BOTTOM);
		// Content that has shrunk pulls the scroll offset back into range.
		if (scrollOffset > Math.max(0, contentHeight - getHeight())) {
			scrollOffset = Math.max(0, contentHeight - getHeight());
		}
	}

	/** Preferred size of the box: the sum on the axis, the largest child across it. */
	protected Dimension calcPreferredSize() {
		VisualStyle s = getStyle();
		int w = 0;
		int h = 0;
		for (int i = 0; i < children.size(); i++) {
			ActionFactory c = (ActionFactory) children.elementAt(i);
			if (!c.isVisible()) {
				continue;
			}
			int cw = c.getPreferredWidth();
			int ch = c.getPreferredHeight();
			if (layout.isHorizontal()) {
				w += cw;
				h = Math.max(h, ch);
			} else {
				h += ch;
				w = Math.max(w, cw);
			}
		}
		return new Dimension(w + s.getPaddingOriented(false, LEFT) + s.getPaddingOriented(false, RIGHT),
			h + s.getPaddingOriented(false, TOP) + s.getPaddingOriented(false, BOTTOM));
	}

	// scrolling

	public int getScrollY() {
		return scrollable ? scrollOffset : 0;
	}

	/** Scrolls this container when it can, then passes the area up. */
	public void scrollTo(Region area, ActionFactory target) {
		if (scrollable && !layout.isHorizontal()) {
			// The area's top is taken relative to the visible top; adding the offset gives its
			// place in the content.
			int top = area.getTop() + scrollOffset;
			int bottom = top + area.getSize().getHeight();
			int old = scrollOffset;
			if (bottom > scrollOffset + getHeight()) {
				scrollOffset = bottom - getHeight();
			}
			// The top is checked after the bottom, so an area taller than the view shows its top.
			if (top < scrollOffset) {
				scrollOffset = top;
			}
			scrollOffset = Math.max(0, Math.min(scrollOffset, Math.max(0, contentHeight - getHeight())));
			if (old != scrollOffset) {
				repaint();
			}
			// A container that scrolls stops here and does not pass the area to its parent.
			return;
		}
		super.scrollTo(area, target);
	}

	// painting

	/** Draws the children, translated to this container's origin and clipped to it. */
	public void paint(CanvasWrapper g) {
		int tx = getX();
		// Content moves up by the scroll offset.
		int ty = getY() - getScrollY();
		g.translate(tx, ty);
		int count = children.size();
		for (int i = 0; i < count; i++) {
			ActionFactory c = (ActionFactory) children.elementAt(i);
			c.paintComponent(g);
		}
		g.translate(-tx, -ty);
	}

	/** The deepest visible child at the screen point, or this container. */
	public ActionFactory getComponentAt(int px, int py) {
		// The last child is checked first because it is painted on top.
		for (int i = children.size() - 1; i >= 0; i--) {
			ActionFactory c = (ActionFactory) children.elementAt(i);
			if (c.isVisible() && c.contains(px, py)) {
				if (c instanceof Container) {
					return ((Container) c).getComponentAt(px, py);
				}
				return c;
			}
		}
		return this;
	}

	/** Adds the focusable components in this container, depth first, to the vector. */
	void collectFocusable(Vector out) {
		for (int i = 0; i < children.size(); i++) {
			ActionFactory c = (ActionFactory) children.elementAt(i);
			if (!c.isVisible()) {
				continue;
			}
			if (c.isFocusable()) {
				out.addElement(c);
			}
			if (c instanceof Container) {
				((Container) c).collectFocusable(out);
			}
		}
	}

	// script interface

	public void setProperty(Object key, Object value) {
		// Names in propertyIds, such as "add", cannot be set; the value is ignored.
		if (propertyIds.get(key) == null) {
			super.setProperty(key, value);
		}
	}

	public Object getProperty(Object key) {
		Object id = propertyIds.get(key);
		if (!(id instanceof Byte)) {
			return id != null ? id : super.getProperty(key);
		}
		// A method name yields a LazyValue that calls handleEvent with its id.
		return new LazyValue(this, ((Byte) id).byteValue());
	}

	public int handleEvent(int id, ActionContext ctx, int argCount) {
		switch (id) {
			case CALL_ADD:
				// add(c, ...) or add(self, c, ...) as called with a colon
				for (int i = 0; i < argCount; i++) {
					Object o = ctx.getArg(i);
					// Skipping this container lets add(self, c) called with a colon add only c,
					// and never adds the container to itself.
					if (o instanceof ActionFactory && o != this) {
						add((ActionFactory) o);
					}
				}
				return 0;
		}
		return super.handleEvent(id, ctx, argCount);
	}
}
