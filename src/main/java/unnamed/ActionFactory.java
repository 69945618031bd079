package unnamed;

import java.util.Hashtable;

/**
 * The component base. Bounds are relative to the parent container; getOffsetX/getOffsetY give the
 * screen position. paint(g) draws the content with g translated to the parent's origin, so a
 * component draws itself at getX(), getY(). Styles come from the toolkit by UIID; the focused
 * component uses its selected style. Script properties are mapped to byte ids below
 * propertyKeyBase; callables come back through handleEvent.
 */
public class ActionFactory extends AttributeHolder implements Bundle, Dispatcher, Focusable, NamedListener {
	// Sides as used by VisualStyle's oriented padding and margin.
	static final int TOP = 0;
	static final int LEFT = 1;
	static final int BOTTOM = 2;
	static final int RIGHT = 3;

	private int x;
	private int y;
	private int width;
	private int height;

	Container parent;

	private String uiid = "Component";
	private VisualStyle style;
	private VisualStyle selectedStyle;

	private boolean focusable;
	private boolean focused;
	private boolean visible = true;
	private boolean enabled = true;
	private boolean shown;
	private boolean consumed;
	private boolean dragged;
	private boolean borderVisible = true;
	private boolean cursorVisible = true;
	private boolean smoothScroll;
	private boolean cellRenderer;

	private Dimension preferredSize;
	private boolean dirty = true;
	private int widthHint;
	private int heightHint;

	private int scrollX;
	private int scrollY;

	private String title;

	private HandlerList focusListeners;

	/** Set by the base keyPressed: the key was not used, so the screen may move the focus. */
	boolean keyIgnored;

	/** The script closure told about focus changes (property onFocus). */
	Object onFocus;

	private static final byte PROP_X = 1;
	private static final byte PROP_Y = 2;
	private static final byte PROP_WIDTH = 3;
	private static final byte PROP_HEIGHT = 4;
	private static final byte PROP_VISIBLE = 5;
	private static final byte PROP_FOCUSABLE = 6;
	private static final byte PROP_STYLE = 8;
	private static final byte PROP_SEL_STYLE = 9;
	private static final byte PROP_FOCUS = 10;
	private static final byte PROP_ON_FOCUS = 11;
	private static final byte PROP_PREFW = 12;
	private static final byte PROP_PREFH = 13;
	private static final byte PROP_ENABLED = 14;
	private static final byte CALL_REQUEST_FOCUS = 15;

	/** Subclasses number their own keys after this one. */
	static byte propertyKeyBase = 50;

	private static Hashtable propertyIds = new Hashtable(16);

	static {
		propertyIds.put("x", new Byte(PROP_X));
		propertyIds.put("y", new Byte(PROP_Y));
		propertyIds.put("width", new Byte(PROP_WIDTH));
		propertyIds.put("height", new Byte(PROP_HEIGHT));
		propertyIds.put("visible", new Byte(PROP_VISIBLE));
		propertyIds.put("focusable", new Byte(PROP_FOCUSABLE));
		propertyIds.put("style", new Byte(PROP_STYLE));
		propertyIds.put("selectedStyle", new Byte(PROP_SEL_STYLE));
		propertyIds.put("focus", new Byte(PROP_FOCUS));
		propertyIds.put("onFocus", new Byte(PROP_ON_FOCUS));
		propertyIds.put("fixWidth", new Byte(PROP_PREFW));
		propertyIds.put("prefh", new Byte(PROP_PREFH));
		propertyIds.put("enabled", new Byte(PROP_ENABLED));
		propertyIds.put("requestFocus", new Byte(CALL_REQUEST_FOCUS));
	}

	public ActionFactory() {
	}

	// bounds

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setSize(int width, int height) {
		setWidth(width);
		setHeight(height);
	}

	/** Screen x of this component. */
	public int getOffsetX() {
		// The parent's scroll is subtracted, so a scrolled container shifts its children on
		// screen; the offsets add up to the root.
		int ax = x - (parent != null ? parent.getScrollX() : 0);
		if (parent != null) {
			ax += parent.getOffsetX();
		}
		return ax;
	}

	/** Screen y of this component. */
	public int getOffsetY() {
		int ay = y - (parent != null ? parent.getScrollY() : 0);
		if (parent != null) {
			ay += parent.getOffsetY();
		}
		return ay;
	}

	/** Bounds relative to the parent. */
	public Region getBounds() {
		return new Region(x, y, width, height);
	}

	/** True when the screen point lies inside this component. */
	public boolean contains(int px, int py) {
		int ax = getOffsetX();
		int ay = getOffsetY();
		return px >= ax && px < ax + width && py >= ay && py < ay + height;
	}

	public int getScrollX() {
		return scrollX;
	}

	public int getScrollY() {
		return scrollY;
	}

	public void setScrollX(int scrollX) {
		this.scrollX = scrollX;
		repaint();
	}

	public void setScrollY(int scrollY) {
		this.scrollY = scrollY;
		repaint();
	}

	/**
	 * Scrolls so that the area (relative to target) is in view: the nearest scrollable container
	 * moves its content.
	 */
	public void scrollTo(Region area, ActionFactory target) {
		if (parent != null) {
			// The area is moved into the parent's coordinates, less the parent's scroll, and
			// passed up with the target unchanged.
			Region r = new Region(area.getLeft() + getX() - parent.getScrollX(), area.getTop() + getY() - parent.getScrollY(), area.getSize().getWidth(), area.getSize().getHeight());
			parent.scrollTo(r, target);
		}
	}

	// preferred size

	/**
	 * The size the component needs for its content; subclasses compute it.
	 */
	protected Dimension calcPreferredSize() {
		return new Dimension(0, 0);
	}

	public final Dimension getPreferredSize() {
		// The size is cached until marked dirty; a hint above 0 overrides the computed side, so
		// 40x20 with a width hint of 100 gives 100x20. The cached object itself is returned.
		if (dirty || preferredSize == null) {
			dirty = false;
			preferredSize = calcPreferredSize();
			if (getWidthHint() > 0) {
				preferredSize.setWidth(getWidthHint());
			}
			if (getHeightHint() > 0) {
				preferredSize.setHeight(getHeightHint());
			}
		}
		return preferredSize;
	}

	/** Preferred width including the margins. */
	public final int getPreferredWidth() {
		VisualStyle s = getStyle();
		// The margins come from getStyle, so they follow the focused style while the component has
		// focus.
		return getPreferredSize().getWidth() + s.getMarginOriented(false, LEFT) + s.getMarginOriented(false, RIGHT);
	}

	/** Preferred height including the margins. */
	public final int getPreferredHeight() {
		VisualStyle s = getStyle();
		return getPreferredSize().getHeight() + s.getMarginOriented(false, TOP) + s.getMarginOriented(false, BOTTOM);
	}

	/** A fixed preferred width; 0 means none. */
	public void setWidthHint(int hint) {
		widthHint = hint;
		dirty = true;
	}

	public void setHeightHint(int hint) {
		heightHint = hint;
		dirty = true;
	}

	public int getWidthHint() {
		return widthHint;
	}

	public int getHeightHint() {
		return heightHint;
	}

	/** Marks the preferred size for recalculation, and with it the sizes of the containers around it. */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
		// Only marking dirty goes up the tree; clearing the flag leaves the parents as they are.
		if (dirty && parent != null) {
			parent.setDirty(true);
		}
	}

	/** Recalculates the preferred size and lays the screen out again. */
	public void invalidateLayout() {
		dirty = true;
		Display d = getDisplay();
		// A screen invalidating itself only marks itself dirty.
		if (d != null && d != this) {
			d.revalidate();
		}
	}

	// style

	public final String getUiid() {
		return uiid;
	}

	/** Sets the style id; the toolkit's styles for it replace the current ones. */
	public void setUiid(String id) {
		uiid = id;
		// The old styles stop notifying this component; the toolkit's styles for the new id are
		// loaded on the next getStyle.
		if (style != null) {
			style.removeListener(this);
		}
		if (selectedStyle != null) {
			selectedStyle.removeListener(this);
		}
		style = null;
		selectedStyle = null;
		dirty = true;
	}

	/** The style in use: the selected one while focused. */
	public VisualStyle getStyle() {
		// A focused component that is not focusable keeps the unselected style.
		if (focused && focusable) {
			return getSelectedStyle();
		}
		return getUnselectedStyle();
	}

	public final VisualStyle getUnselectedStyle() {
		if (style == null) {
			style = initStyle(Toolkit.getInstance().getStyle(uiid, ""));
		}
		return style;
	}

	public final VisualStyle getSelectedStyle() {
		if (selectedStyle == null) {
			// No theme keeps focused styles, so the focused look is the normal style with its colours swapped,
			// on its background even where the normal style leaves that out.
			VisualStyle s = new VisualStyle(getUnselectedStyle());
			// The style field is set by getUnselectedStyle in the copy above; this order keeps it
			// non-null here.
			s.setBgColor(style.getFgColor());
			s.setFgColor(style.getBgColor());
			s.setTransparency(255);
			selectedStyle = initStyle(s);
		}
		return selectedStyle;
	}

	public final void setUnselectedStyle(VisualStyle s) {
		if (style != null) {
			style.removeListener(this);
		}
		style = initStyle(s);
		dirty = true;
		repaint();
	}

	public final void setSelectedStyle(VisualStyle s) {
		if (selectedStyle != null) {
			selectedStyle.removeListener(this);
		}
		selectedStyle = initStyle(s);
		dirty = true;
		repaint();
	}

	private VisualStyle initStyle(VisualStyle s) {
		if (s == null) {
			s = new VisualStyle();
		}
		// Every style set here reports its changes to this component and gets a layout bound to it
		// when it has none.
		s.addListener(this);
		if (s.getLayout() == null) {
			s.setLayout(new ControllerAdapter(this));
		}
		return s;
	}

	/**
	 * Merges two styles: the result is a copy of the first with the unchanged properties taken
	 * from the second.
	 */
	static VisualStyle merge(VisualStyle base, VisualStyle over) {
		VisualStyle result = new VisualStyle(base);
		if (over != null) {
			result.copyFrom(over);
		}
		return result;
	}

	/**
	 * Reloads the styles of the given id, keeping the properties changed on the current ones.
	 */
	protected void fireAction(String id) {
		VisualStyle s = Toolkit.getInstance().getStyle(id, "");
		VisualStyle sel = Toolkit.getInstance().getStyle(id, "sel");
		// With no current style or no theme style for the id, the theme's style replaces the
		// current one outright; initStyle turns null into a blank style.
		setUnselectedStyle(style != null && s != null ? merge(style, s) : s);
		setSelectedStyle(selectedStyle != null && sel != null ? merge(selectedStyle, sel) : sel);
	}

	/** Reloads the styles from the current theme. */
	public void resetRenderer() {
		fireAction(uiid);
	}

	/** Style change: the size may change, so the layout is redone. */
	public void onNamedEvent(String name, VisualStyle source) {
		// Only these four change the size; any other change just repaints.
		if ("font".equals(name) || "padding".equals(name) || "margin".equals(name) || "border".equals(name)) {
			invalidateLayout();
		}
		repaint();
	}

	protected Theme getTheme() {
		return getStyle().getBorder();
	}

	public final void setBorderVisible(boolean visible) {
		borderVisible = visible;
		repaint();
	}

	public final void setCursorVisible(boolean visible) {
		cursorVisible = visible;
	}

	public final void setSmoothScroll(boolean smooth) {
		smoothScroll = smooth;
	}

	public final void setCellRenderer(boolean cellRenderer) {
		this.cellRenderer = cellRenderer;
	}

	/** True inside a scrollable container, which can move this component's content into view. */
	public final boolean hasScrollBar() {
		return parent != null && parent.isScrollable();
	}

	public final boolean isRtl() {
		return Toolkit.getInstance().refresh();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleText() {
		return title;
	}

	// tree

	public final Container getParent() {
		return parent;
	}

	/** The screen this component is on, or null. */
	public Display getDisplay() {
		ActionFactory c = this;
		while (c != null) {
			if (c instanceof Display) {
				return (Display) c;
			}
			c = c.parent;
		}
		return null;
	}

	/** The content holder this component is shown in, or null. */
	public final Displayable getDisplayable() {
		return parent instanceof Displayable ? (Displayable) parent : null;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		invalidateLayout();
	}

	/** True while the component is on the screen that is shown. */
	public final boolean isShown() {
		// A hidden component counts as not shown even on a shown screen.
		return shown && visible;
	}

	/** Called when the component goes on a shown screen. */
	void updateLayout() {
		// The flag makes onShow and onHide run once per change, however often these are called.
		if (!shown) {
			shown = true;
			onShow();
		}
	}

	/** Called when the component leaves a shown screen. */
	void hideComponent() {
		if (shown) {
			shown = false;
			onHide();
		}
	}

	void onShow() {
		refreshIcons();
	}

	void onHide() {
		Display d = getDisplay();
		if (d != null) {
			d.removeListener(this);
		}
	}

	/** Registers the component for animation when it has something animated. */
	void refreshIcons() {
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		repaint();
	}

	/** True while the component takes input. */
	public final boolean isEnabled() {
		return enabled;
	}

	// focus

	public final boolean isFocusable() {
		// setFocusable alone is not enough: the component must also be enabled and visible.
		return focusable && enabled && visible;
	}

	public void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}

	public final boolean hasFocus() {
		return focused;
	}

	/** Sets the focus state without telling the screen or the listeners (list renderers). */
	public void setHighlighted(boolean focused) {
		this.focused = focused;
	}

	public void requestFocus() {
		Display d = getDisplay();
		if (d != null) {
			d.setFocused(this);
		}
	}

	/** Called by the screen when the focus arrives or leaves. */
	final void setFocusState(boolean focused) {
		// Returning on an unchanged state keeps the hooks and the listeners from firing twice.
		if (this.focused == focused) {
			return;
		}
		this.focused = focused;
		if (focused) {
			onPressedState();
		} else {
			onNormalState();
		}
		if (focusListeners != null) {
			focusListeners.fireFocus(this);
		}
		repaint();
	}

	void onPressedState() {
	}

	void onNormalState() {
	}

	public final void addFocusListener(FocusListener listener) {
		if (focusListeners == null) {
			focusListeners = new HandlerList();
		}
		focusListeners.addListener(listener);
	}

	public final void removeFocusListener(FocusListener listener) {
		if (focusListeners != null) {
			focusListeners.removeListener(listener);
		}
	}

	/** While set, the component gets the navigation keys and the screen does not move the focus. */
	public final void setConsumed(boolean consumed) {
		this.consumed = consumed;
	}

	public final boolean isConsumed() {
		return consumed;
	}

	// input

	/** A key the component does not use; the screen may move the focus with it. */
	public void keyPressed(int keyCode) {
		// A subclass that uses the key skips this call, so the flag is not set for it.
		keyIgnored = true;
	}

	public void keyReleased(int keyCode) {
	}

	/** Repeated key while held. */
	public void onTick(int keyCode) {
	}

	public void pointerPressed(int x, int y) {
		// A new press clears the drag state, so isDragged covers only the current gesture.
		dragged = false;
	}

	public void pointerDragged(int x, int y) {
		dragged = true;
	}

	public void pointerReleased(int x, int y) {
	}

	public void pointerHover(int[] x, int[] y) {
	}

	public void pointerHoverReleased(int[] x, int[] y) {
	}

	/** True when the pointer moved since it was pressed. */
	public final boolean isDragged() {
		return dragged;
	}

	/** True for a component that does something when clicked (buttons, editable text). */
	protected boolean canEdit() {
		return false;
	}

	/** A click from outside (a command or the menu): the component acts as if pressed. */
	protected void onRefresh() {
	}

	/** Tells the action listeners that the component was used. */
	void updateSelection() {
	}

	// painting

	/** Draws the content; the background and border are drawn by paintComponent. */
	public void paint(CanvasWrapper g) {
	}

	/** Draws background, border and content. */
	public final void paintComponent(CanvasWrapper g) {
		paintComponent(g, true);
	}

	public void paintComponent(CanvasWrapper g, boolean background) {
		// An invisible or empty component draws nothing, not even its background.
		if (!visible || width <= 0 || height <= 0) {
			return;
		}
		// The clip is saved and put back so components drawn later are not cut to these bounds.
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.clipRect(x, y, width, height);
		if (background) {
			paintBackground(g);
		}
		paint(g);
		// The border is drawn after the content so it lies on top.
		if (background && borderVisible && getTheme() != null) {
			getTheme().paintOutline(g, this);
		}
		g.setClip(cx, cy, cw, ch);
	}

	/** Draws the style background (painter), or the shape of a rounded border. */
	public void paintBackground(CanvasWrapper g) {
		VisualStyle s = getStyle();
		Theme border = borderVisible ? getTheme() : null;
		// A rounded border draws the background shape itself, and the style's layout is not used
		// then.
		if (border != null && border.isRounded()) {
			border.paint(g, this);
		} else if (s.getLayout() != null) {
			s.getLayout().paint(g, new Region(x, y, width, height));
		}
	}

	/** Focusable: a component registered for animation repaints when isActive says so. */
	public boolean isActive() {
		return false;
	}

	/** Focusable: paints the component in place. */
	public void handleEvent(CanvasWrapper g) {
		paintComponent(g);
	}

	public void repaint() {
		Display d = getDisplay();
		if (d != null) {
			d.repaint();
		}
	}

	/** Lays out children; nothing for a plain component. */
	public void layout() {
	}

	// script interface

	public void setProperty(Object key, Object value) {
		Object id = propertyIds.get(key);
		if (!(id instanceof Byte)) {
			if (id == null) {
				super.setProperty(key, value);
			}
			return;
		}
		// The values must be Integer, Boolean or VisualStyle as the key needs, or the cast throws;
		// width, height, focus and requestFocus are read-only and setting them does nothing.
		switch (((Byte) id).byteValue()) {
			case PROP_X:
				setX(((Integer) value).intValue());
				break;
			case PROP_Y:
				setY(((Integer) value).intValue());
				break;
			case PROP_PREFW:
				setWidthHint(((Integer) value).intValue());
				invalidateLayout();
				break;
			case PROP_PREFH:
				setHeightHint(((Integer) value).intValue());
				invalidateLayout();
				break;
			case PROP_VISIBLE:
				setVisible(((Boolean) value).booleanValue());
				break;
			case PROP_FOCUSABLE:
				setFocusable(((Boolean) value).booleanValue());
				break;
			case PROP_ENABLED:
				setEnabled(((Boolean) value).booleanValue());
				break;
			case PROP_STYLE:
				setUnselectedStyle((VisualStyle) value);
				break;
			case PROP_SEL_STYLE:
				setSelectedStyle((VisualStyle) value);
				break;
			case PROP_ON_FOCUS:
				// One adapter posts every focus change to the closure.
				if (onFocus == null && value != null) {
					addFocusListener(new ItemEventAdapter(this));
				}
				// Setting null leaves the adapter registered and only clears the closure.
				onFocus = value;
				break;
		}
	}

	public Object getProperty(Object key) {
		Object id = propertyIds.get(key);
		if (!(id instanceof Byte)) {
			return id != null ? id : super.getProperty(key);
		}
		switch (((Byte) id).byteValue()) {
			case PROP_X:
				return new Integer(getX());
			case PROP_Y:
				return new Integer(getY());
			case PROP_WIDTH:
				return new Integer(getWidth());
			case PROP_HEIGHT:
				return new Integer(getHeight());
			case PROP_PREFW:
				// This reads the preferred size, which is the hint only when one is set.
				return new Integer(getPreferredSize().getWidth());
			case PROP_PREFH:
				return new Integer(getPreferredSize().getHeight());
			case PROP_VISIBLE:
				return visible ? Boolean.TRUE : Boolean.FALSE;
			case PROP_FOCUSABLE:
				return focusable ? Boolean.TRUE : Boolean.FALSE;
			case PROP_ENABLED:
				return enabled ? Boolean.TRUE : Boolean.FALSE;
			case PROP_STYLE:
				return getUnselectedStyle();
			case PROP_SEL_STYLE:
				return getSelectedStyle();
			case PROP_FOCUS:
				return focused ? Boolean.TRUE : Boolean.FALSE;
			case PROP_ON_FOCUS:
				return onFocus;
			case CALL_REQUEST_FOCUS:
				// Calling the value comes back through handleEvent with this id.
				return new LazyValue(this, ((Byte) id).byteValue());
		}
		return null;
	}

	public int handleEvent(int id, ActionContext ctx, int argCount) {
		switch (id) {
			case CALL_REQUEST_FOCUS:
				requestFocus();
				break;
		}
		// The call pushes no results.
		return 0;
	}
}
