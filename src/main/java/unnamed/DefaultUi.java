package unnamed;

/**
 * The default look of buttons and text areas (painting and sizes), and the script's Button
 * constructor: Button(), Button(text), Button(image), Button(text, image), Button(command) or
 * Button(properties).
 */
public final class DefaultUi implements Action {
	/** Width of the scroll bar a text area leaves room for. */
	private static final int SCROLL_WIDTH = 4;

	public final int call(ActionContext ctx, int argCount) {
		Button button;
		Object arg = argCount > 0 ? ctx.getArg(0) : null;
		if (argCount >= 2) {
			// With two or more arguments, the first becomes text through String.valueOf, so null
			// reads "null". The second must be a Bitmap, or a ClassCastException is thrown.
			button = new Button(String.valueOf(arg), (Bitmap) ctx.getArg(1));
		} else if (arg == null) {
			button = new Button();
		} else if (arg instanceof String) {
			button = new Button((String) arg);
		} else if (arg instanceof Bitmap) {
			button = new Button((Bitmap) arg);
		} else if (arg instanceof ScriptCommand) {
			button = new Button((ScriptCommand) arg);
		} else {
			// Any other value is read as the button's properties.
			button = new Button(arg);
		}
		return ctx.push(button);
	}

	// buttons

	/** Paints a button's icon for its state and its text. */
	public final void paintButton(CanvasWrapper g, Button button) {
		button.paintLabel(g, button.getCurrentIcon());
	}

	/** A button's size: icon and text side by side inside the padding. */
	public final Dimension getButtonSize(Button button) {
		return button.labelSize();
	}

	// text areas

	/** Text areas scroll smoothly by default. */
	public final boolean isSmoothScroll() {
		return true;
	}

	public final int getScrollWidth() {
		return SCROLL_WIDTH;
	}

	/** Paints a text area's wrapped lines inside its padding, scrolled by its scroll position. */
	public final void paintTextArea(CanvasWrapper g, TextArea area) {
		VisualStyle s = area.getStyle();
		TextBuffer font = s.getFont();
		int x = area.getX() + s.getPaddingOriented(area.isRtl(), ActionFactory.LEFT);
		// The scroll position moves the lines up.
		int y = area.getY() + s.getPaddingOriented(false, ActionFactory.TOP) - area.getScrollY();
		// Each line's height adds the area's own padding, which spaces the lines apart.
		int lineHeight = font.getHeight() + area.getPadding();
		g.setColor(s.getFgColor());
		g.setFont(font);
		int lines = area.getLineCount();
		for (int i = 0; i < lines; i++) {
			g.drawString(area.getLine(i), x, y + i * lineHeight);
		}
	}

	/**
	 * A text area's size: for the preferred size, its columns of the sizing char by its rows; else
	 * the size of all its lines at its width (the scrolled content).
	 */
	public final Dimension getTextAreaSize(TextArea area, boolean preferred) {
		VisualStyle s = area.getStyle();
		TextBuffer font = s.getFont();
		int padW = s.getPaddingOriented(false, ActionFactory.LEFT) + s.getPaddingOriented(false, ActionFactory.RIGHT);
		int padH = s.getPaddingOriented(false, ActionFactory.TOP) + s.getPaddingOriented(false, ActionFactory.BOTTOM);
		int lineHeight = font.getHeight() + area.getPadding();
		if (preferred) {
			int w = area.getColumns() * font.indexOfChar(TextArea.getSizingChar());
			// The preferred width is capped at the engine's screen width, padding included.
			return new Dimension(Math.min(w + padW, Engine.getInstance().getWidth()), area.getRows() * lineHeight + padH);
		}
		// The width stays the current width; only the height grows with the line count.
		return new Dimension(area.getWidth(), area.getLineCount() * lineHeight + padH);
	}
}
