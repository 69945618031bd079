package unnamed;

import java.util.Hashtable;

/**
 * A form or dialog screen. Set current, it is a form like any screen. Shown with show(), it is a
 * dialog over the screen that was on top (its parent): the box of title, content and commands is
 * laid out at its preferred size in the middle of the screen and the parent is drawn behind it.
 * An overlay dialog takes the input; a popup leaves it to the parent. close() goes back to the
 * parent. Scripts build it with a table of properties (title, popup, ...).
 */
public class ActionAdapter extends Display {
	private boolean overlay;

	private boolean popup;

	private Display parentDisplayable;

	private static final byte CALL_SHOW = 70;
	private static final byte CALL_CLOSE = 71;
	private static final byte PROP_POPUP = 72;

	private static Hashtable propertyIds = new Hashtable(4);

	static {
		propertyIds.put("show", new Byte(CALL_SHOW));
		propertyIds.put("close", new Byte(CALL_CLOSE));
		propertyIds.put("popup", new Byte(PROP_POPUP));
	}

	public ActionAdapter() {
		setUiid("Form");
	}

	/** A screen built by a script: the call's arguments are its properties. */
	public ActionAdapter(ActionContext context) {
		this();
		dispatch(context);
	}

	/**
	 * Shows a dialog with a title, a text and one button that closes it; every caller passes a
	 * null closure.
	 */
	public static void showAlert(String title, String text, String button, Object closure) {
		final ActionAdapter dialog = new ActionAdapter();
		dialog.setTitle(title);
		TextArea label = new TextArea(text);
		label.setProperty("isMText", Boolean.TRUE);
		label.setUiid("DialogText");
		dialog.add(label);
		Button ok = new Button(button);
		ok.addHandler(new DismissAction(null, dialog));
		dialog.add(ok);
		dialog.show();
	}

	/** Shows this screen as a dialog over the screen on top. */
	public void show() {
		Engine engine = Engine.getInstance();
		Display top = engine.getTopDisplayable();
		// Shown again while already on top, the dialog keeps the parent it had; otherwise it would
		// draw itself behind itself.
		if (top != this) {
			parentDisplayable = top;
		}
		overlay = true;
		// Only the default content UIID is swapped, so one a script set stays.
		if (getContentPane().getUiid().equals("ContentPane")) {
			getContentPane().setUiid("DialogBody");
		}
		// Runs after overlay is set, so layout takes the dialog branch.
		layout();
		engine.setCurrent(this, false);
	}

	/** Goes back to the screen under the dialog. */
	public void close() {
		Display back = parentDisplayable;
		// Shown as a plain form there is no screen to go back to; only the flags are cleared.
		if (back != null && (overlay || popup)) {
			Engine.getInstance().setCurrent(back, false);
		}
		overlay = false;
		popup = false;
	}

	public final boolean isOverlay() {
		return overlay;
	}

	public final boolean isPopup() {
		return popup;
	}

	public final Display getParentDisplayable() {
		// The parent stays in the field after close, but is reported only while the screen is a
		// dialog or popup.
		return overlay || popup ? parentDisplayable : null;
	}

	/** The commands of the dialog; getChildAt gives their buttons. */
	public int getChildCount() {
		return getCommandBar().getChildCount();
	}

	public ActionFactory getChildAt(int index) {
		return getCommandBar().getChildAt(index);
	}

	/**
	 * As a dialog, title, content and command bar are stacked at their preferred heights in the
	 * middle of the screen, the content at most as high as the room left.
	 */
	public void layout() {
		if (!overlay && !popup) {
			super.layout();
			return;
		}
		setNeedsLayout(false);
		TextItem title = getTitle();
		Container content = getContentPane();
		Displayable body = currentDisplayable();
		Container bar = getCommandBar();
		int margin = 8;
		int w = getWidth() - 2 * margin;
		int th = title.isVisible() ? title.getPreferredHeight() : 0;
		int bh = bar.isVisible() ? bar.getPreferredHeight() : 0;
		// the content takes the box's width first, so that its text wraps as it is drawn
		body.setWidth(w);
		body.layout();
		int ch = content.getPreferredHeight();
		// The room can go below zero on a short screen; the body height is clamped to 0 below.
		// With height 320, margin 8, th 30 and bh 40, room is 234, a 300 high content is cut to
		// 234, and y is (320 - 30 - 234 - 40) / 2 = 8.
		int room = getHeight() - 2 * margin - th - bh;
		if (ch > room) {
			ch = room;
		}
		int y = (getHeight() - th - ch - bh) / 2;
		title.setX(margin);
		title.setY(y);
		title.setWidth(w);
		title.setHeight(th);
		body.setX(margin);
		body.setY(y + th);
		body.setWidth(w);
		body.setHeight(Math.max(0, ch));
		// Laid out again now that the body has its final height.
		body.layout();
		bar.setX(margin);
		bar.setY(y + th + ch);
		bar.setWidth(w);
		bar.setHeight(bh);
		bar.layout();
	}

	/** A dialog draws the screen under it first. */
	public void paintBackground(CanvasWrapper g) {
		if ((overlay || popup) && parentDisplayable != null) {
			parentDisplayable.paintComponent(g, true);
			return;
		}
		super.paintBackground(g);
	}

	public void setProperty(Object key, Object value) {
		Object id = propertyIds.get(key);
		if (!(id instanceof Byte)) {
			if (id == null) {
				super.setProperty(key, value);
			}
			return;
		}
		// Assigning show or close does nothing; popup needs a Boolean, and anything else, null
		// included, throws.
		if (((Byte) id).byteValue() == PROP_POPUP) {
			popup = ((Boolean) value).booleanValue();
		}
	}

	public Object getProperty(Object key) {
		Object id = propertyIds.get(key);
		if (!(id instanceof Byte)) {
			return id != null ? id : super.getProperty(key);
		}
		if (((Byte) id).byteValue() == PROP_POPUP) {
			return popup ? Boolean.TRUE : Boolean.FALSE;
		}
		// Reading show or close gives a callable that comes back through handleEvent with the same
		// id.
		return new LazyValue(this, ((Byte) id).byteValue());
	}

	public int handleEvent(int id, ActionContext ctx, int argCount) {
		switch (id) {
			case CALL_SHOW:
				show();
				return 0;
			case CALL_CLOSE:
				close();
				return 0;
		}
		return super.handleEvent(id, ctx, argCount);
	}
}
