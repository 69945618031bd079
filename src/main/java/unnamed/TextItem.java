package unnamed;

import java.util.Hashtable;

/**
 * A label: one line of text with an optional icon before it, placed by the alignment (1 left,
 * 3 right, 4 centre). Text too wide for the label ends in "..." unless wrapping is off; a running
 * ticker (startAnimation) scrolls it instead. A progress value draws a bar of that many pixels
 * behind the text.
 */
public class TextItem extends ActionFactory {
	/**
	 * Never null: the constructor and setText turn null into "".
	 */
	private String text = "";
	private Bitmap icon;
	private int alignment = 1;
	private int gap = 2;
	private boolean wrapping = true;
	private int progress = -1;

	// ticker
	private boolean ticking;
	private long tickDelay;
	private long nextTick;
	private int offset;

	private static final byte PROP_TEXT = 40;
	private static final byte PROP_ICON = 41;
	private static final byte PROP_ALIGN = 42;

	/**
	 * Maps script names to Byte ids; other names go to the superclass.
	 */
	private static Hashtable propertyIds = new Hashtable(4);

	static {
		propertyIds.put("text", new Byte(PROP_TEXT));
		propertyIds.put("icon", new Byte(PROP_ICON));
		propertyIds.put("align", new Byte(PROP_ALIGN));
	}

	public TextItem() {
		this("");
	}

	public TextItem(String text) {
		setUiid("Label");
		setFocusable(false);
		this.text = text != null ? text : "";
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		if (text == null) {
			text = "";
		}
		if (!text.equals(this.text)) {
			this.text = text;
			// New text starts the ticker again from the beginning.
			offset = 0;
			setDirty(true);
			repaint();
		}
	}

	public final Bitmap getIcon() {
		return icon;
	}

	public final void setIcon(Bitmap icon) {
		// The bitmaps are compared by identity, so setting the same one again does nothing.
		if (this.icon != icon) {
			this.icon = icon;
			setDirty(true);
			refreshIcons();
			repaint();
		}
	}

	/** The icon drawn now; buttons change it with their state. */
	public Bitmap getCurrentIcon() {
		return icon;
	}

	/** 1 left, 3 right, 4 centre. */
	public void setAlignment(int alignment) {
		this.alignment = alignment;
		repaint();
	}

	/** When off, text too wide is cut without "...". */
	public final void setWrapping(boolean wrapping) {
		this.wrapping = wrapping;
	}

	/** Width in pixels of the progress bar drawn behind the text; -1 for none. */
	public final void setProgress(int progress) {
		this.progress = progress;
		repaint();
	}

	/** Length of the text. */
	public final int getLength() {
		return text.length();
	}

	/** Animated icons keep the screen redrawing this label. */
	void refreshIcons() {
		// This only takes effect once the label is in a screen.
		if (icon != null && icon.isAnimated()) {
			Display display = getDisplay();
			if (display != null) {
				display.addListener(this);
			}
		}
	}

	// ticker

	/** Starts scrolling the text: a step every delay ms, after a first pause of pause ms. */
	public final void startAnimation(long delay, long pause) {
		tickDelay = delay;
		// The first step comes no sooner than pause ms from now.
		nextTick = System.currentTimeMillis() + pause;
		ticking = true;
		Display d = getDisplay();
		if (d != null) {
			d.addListener(this);
		}
	}

	public final boolean isAnimating() {
		return ticking;
	}

	public final void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * Moves the ticker one step when its time has come; true when the label must be redrawn. The
	 * text runs out to the left and comes in again from the right.
	 */
	public boolean isActive() {
		boolean changed = false;
		if (ticking && System.currentTimeMillis() >= nextTick) {
			// The next step is timed from now, not from the missed time, so late steps do not pile
			// up.
			nextTick = System.currentTimeMillis() + tickDelay;
			int textW = textWidth();
			// Text that fits is never scrolled.
			if (textW > getTextSpace()) {
				// Two pixels a step. Once the text has passed out on the left, it comes back from
				// the right edge. For example, with space 100 and text 150, the offset runs 0, 2,
				// ..., 152, then -100.
				offset += 2;
				if (offset > textW) {
					offset = -getTextSpace();
				}
				changed = true;
			}
		}
		// An animated icon asks for a redraw on every call.
		if (icon != null && icon.isAnimated()) {
			changed = true;
		}
		return changed;
	}

	private int textWidth() {
		// Empty text is 0 wide, and the font is not asked.
		return text.length() == 0 ? 0 : getStyle().getFont().indexOf(text);
	}

	private int getTextSpace() {
		VisualStyle s = getStyle();
		int w = getWidth() - s.getPaddingOriented(false, LEFT) - s.getPaddingOriented(false, RIGHT);
		Bitmap currentIcon = getCurrentIcon();
		if (currentIcon != null) {
			w -= currentIcon.getWidth() + gap;
		}
		return w;
	}

	// size and painting

	protected Dimension calcPreferredSize() {
		return labelSize();
	}

	/** Icon and text side by side inside the padding (also a button's size, DefaultUi). */
	final Dimension labelSize() {
		VisualStyle s = getStyle();
		TextBuffer font = s.getFont();
		int w = textWidth();
		int h = text.length() > 0 ? font.getHeight() : 0;
		Bitmap currentIcon = getCurrentIcon();
		if (currentIcon != null) {
			// The gap is added only when there is text to separate.
			w += currentIcon.getWidth() + (text.length() > 0 ? gap : 0);
			h = Math.max(h, currentIcon.getHeight());
		}
		// An empty label without an icon is still one line high.
		if (h == 0) {
			h = font.getHeight();
		}
		return new Dimension(w + s.getPaddingOriented(false, LEFT) + s.getPaddingOriented(false, RIGHT),
			h + s.getPaddingOriented(false, TOP) + s.getPaddingOriented(false, BOTTOM));
	}

	public void paint(CanvasWrapper g) {
		// A list row's label is in no screen, so its ticker moves when the row is drawn.

		if (ticking && getDisplay() == null) {
			isActive();
		}
		paintLabel(g, getCurrentIcon());
	}

	/** Draws icon and text inside the padding. */
	final void paintLabel(CanvasWrapper g, Bitmap currentIcon) {
		VisualStyle s = getStyle();
		TextBuffer font = s.getFont();
		// Only the start side follows right-to-left layout; the widths use the unoriented padding.
		int left = getX() + s.getPaddingOriented(isRtl(), LEFT);
		int top = getY() + s.getPaddingOriented(false, TOP);
		int innerW = getWidth() - s.getPaddingOriented(false, LEFT) - s.getPaddingOriented(false, RIGHT);
		int innerH = getHeight() - s.getPaddingOriented(false, TOP) - s.getPaddingOriented(false, BOTTOM);
		// The bar is drawn first so the text lies over it, and it never grows wider than the inner
		// width.
		if (progress >= 0) {
			g.setColor(s.getFgColor());
			g.fillRect(left, top, Math.min(progress, innerW), innerH);
		}
		int textW = textWidth();
		int iconW = currentIcon != null ? currentIcon.getWidth() + (text.length() > 0 ? gap : 0) : 0;
		// Capping the content width keeps centred or right-aligned content from starting left of
		// the padding.
		int contentW = Math.min(innerW, iconW + textW);
		int cx = left;
		// Alignments other than 3 and 4 draw from the left.
		if (alignment == 4) {
			cx = left + (innerW - contentW) / 2;
		} else if (alignment == 3) {
			cx = left + innerW - contentW;
		}
		if (currentIcon != null) {
			g.drawComponent(currentIcon, cx, top + (innerH - currentIcon.getHeight()) / 2);
			cx += iconW;
		}
		if (text.length() == 0) {
			return;
		}
		String shown = text;
		int space = innerW - iconW;
		// Ticking text scrolls instead of ending in "..."; with wrapping off, the clip cuts it.
		if (textW > space && !ticking && wrapping) {
			shown = clip(font, text, space);
		}
		// The clip is saved and restored so that the narrower clip does not reach later painting.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		// Math.max(0, space) keeps the clip width non-negative when the icon fills the label.
		g.clipRect(cx, top, Math.max(0, space), innerH);
		g.setColor(s.getFgColor());
		g.setFont(font);
		// While ticking, the offset shifts the text left.
		g.drawString(shown, cx - (ticking ? offset : 0), top + (innerH - font.getHeight()) / 2);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	/** The longest start of the text that fits in width with "..." after it. */
	private static String clip(TextBuffer font, String text, int width) {
		int dots = font.indexOf("...");
		int end = text.length();
		// Characters are dropped one at a time; if none fit, only "..." is returned.
		while (end > 0 && font.indexOf(text.substring(0, end)) + dots > width) {
			end--;
		}
		return text.substring(0, end) + "...";
	}

	// script interface

	public void setProperty(Object key, Object value) {
		Object id = propertyIds.get(key);
		// Names not in the table go to the superclass.
		if (!(id instanceof Byte)) {
			if (id == null) {
				super.setProperty(key, value);
			}
			return;
		}
		switch (((Byte) id).byteValue()) {
			case PROP_TEXT:
				setText(value != null ? value.toString() : "");
				// Text and icon change the size, so the layout is redone; alignment does not
				// change the size.
				invalidateLayout();
				break;
			case PROP_ICON:
				// The value must be a Bitmap or null.
				setIcon((Bitmap) value);
				invalidateLayout();
				break;
			case PROP_ALIGN:
				// The value must be an Integer: 1, 3 or 4.
				setAlignment(((Integer) value).intValue());
				break;
		}
	}

	public Object getProperty(Object key) {
		Object id = propertyIds.get(key);
		if (!(id instanceof Byte)) {
			return id != null ? id : super.getProperty(key);
		}
		switch (((Byte) id).byteValue()) {
			case PROP_TEXT:
				return text;
			case PROP_ICON:
				return icon;
			case PROP_ALIGN:
				return new Integer(alignment);
		}
		return null;
	}
}
