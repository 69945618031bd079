package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * A screen: the unit Engine switches, activates, paints and sends input to. A title on top, the
 * content in the middle (a scrollable container inside a Displayable, so the content can be
 * swapped for a progress view) and a bar of command buttons at the bottom. Up and down move the
 * focus through the focusable components, the fire key and the pointer go to the focused or
 * touched component, the soft keys run the commands. Components that animate register with
 * addListener and are repainted when their isActive says so.
 */
public class Display extends Container {
	// Screen facts, set by Engine.start.
	public static int screenWidth;
	public static int screenHeight;
	public static int screenExtra;
	public static int colorCount;
	public static int bitsPerPixel;
	public static int defaultRepeatKey;

	/** The AMP message of the request this screen waits for, or null. */
	public AmpMessage message;

	private TextItem title;
	private Container content;
	private Displayable body;
	private Container commandBar;

	private ActionFactory focused;
	private ActionFactory pressed;

	private Vector animations = new Vector();

	private boolean active;
	private boolean shownScreen;

	private TransitionEvent enterTransition;
	private TransitionEvent exitTransition;

	private Object onCommand;

	/**
	 * These ids come back through handleEvent from LazyValue calls, so they must not clash with
	 * ids the superclass handles.
	 */
	private static final byte PROP_TITLE = 60;
	private static final byte PROP_TRANS_IN = 61;
	private static final byte PROP_TRANS_OUT = 62;
	private static final byte PROP_ON_COMMAND = 63;
	private static final byte CALL_ADD_COMMAND = 65;

	/**
	 * Maps script member names to Byte ids. Names not found go to the superclass.
	 */
	private static Hashtable propertyIds = new Hashtable(8);

	static {
		propertyIds.put("title", new Byte(PROP_TITLE));
		propertyIds.put("transitionIn", new Byte(PROP_TRANS_IN));
		propertyIds.put("transitionOut", new Byte(PROP_TRANS_OUT));
		propertyIds.put("onCommand", new Byte(PROP_ON_COMMAND));
		propertyIds.put("addCommand", new Byte(CALL_ADD_COMMAND));
	}

	public Display() {
		// An empty title keeps the title bar hidden.
		this("");
	}

	public Display(String titleText) {
		setUiid("Form");
		title = new TextItem(titleText);
		title.setUiid("Title");
		title.setAlignment(4);
		content = new Container(new Spacer(2));
		content.setUiid("ContentPane");
		content.setScrollable(true);
		body = new Displayable(content);
		commandBar = new Container(new Spacer(1));
		commandBar.setUiid("SoftButton");
		// super.add is used because this class's add puts children into the content.
		super.add(title);
		super.add(body);
		super.add(commandBar);
		title.setVisible(titleText != null && titleText.length() > 0);
		// The bar stays hidden until the first addCommand.
		commandBar.setVisible(false);
		// The size comes from the statics, so Engine.start must set them before the first screen
		// is built.
		setWidth(screenWidth);
		setHeight(screenHeight);
	}

	// structure

	public final TextItem getTitle() {
		return title;
	}

	public void setTitle(String text) {
		super.setTitle(text);
		title.setText(text);
		title.setVisible(text != null && text.length() > 0);
	}

	/** The container the screen's components go in. */
	public final Container getContentPane() {
		return content;
	}

	/** The style of the title. */
	public final VisualStyle getTitleStyle() {
		return title.getStyle();
	}

	/** The holder of the content, where it can be swapped for another view. */
	public final Displayable currentDisplayable() {
		return body;
	}

	public void add(ActionFactory child) {
		content.add(child);
	}

	public void remove(ActionFactory child) {
		// Title, body and command bar are direct children. Everything else lives inside the
		// content.
		if (child.getParent() == this) {
			super.remove(child);
		} else {
			content.remove(child);
		}
	}

	public void removeAll() {
		content.removeAll();
	}

	/** The screen under this one (for dialogs), or null. */
	public Display getParentDisplayable() {
		return null;
	}

	// commands

	public final void addCommand(ScriptCommand command) {
		Button b = new Button(command);
		b.setUiid("SoftButton");
		commandBar.add(b);
		commandBar.setVisible(true);
		// The bar's height takes room from the body, so the screen lays out again.
		invalidateLayout();
	}

	final Container getCommandBar() {
		return commandBar;
	}

	/**
	 * A command a button did not finish: the screen's onCommand closure gets the screen and the
	 * command.
	 */
	public void runCommand(ScriptCommand command) {
		if (onCommand != null) {
			// The closure is posted rather than run, and later gets (screen, command) on the event
			// thread.
			EventBus.getInstance().post(onCommand, new Object[] { this, command });
		}
	}

	// life cycle (Engine)

	public boolean isActive() {
		return active;
	}

	public void activate() {
		active = true;
		updateLayout();
		// Focus survives reactivation unless it has left this screen. Otherwise the first
		// focusable component takes it, or nothing when there is none.
		if (focused == null || focused.getDisplay() != this) {
			focused = null;
			Vector v = getFocusOrder();
			if (v.size() > 0) {
				setFocused((ActionFactory) v.elementAt(0));
			}
		}
	}

	public void deactivate() {
		active = false;
	}

	public void setShown(boolean shown) {
		shownScreen = shown;
		if (!shown) {
			hideComponent();
		} else {
			updateLayout();
		}
	}

	/** True while this screen is the one on the display. */
	public final boolean isDisplayed() {
		return shownScreen;
	}

	/** A transition from or to this screen has ended. */
	public void onTransitionEnd() {
		if (shownScreen) {
			repaint();
		}
	}

	public TransitionEvent getEnterTransition() {
		return enterTransition;
	}

	public TransitionEvent getExitTransition() {
		return exitTransition;
	}

	public void setSize(int width, int height) {
		super.setSize(width, height);
		revalidate();
	}

	/** Lays the screen out again and repaints it. */
	public void revalidate() {
		setNeedsLayout(true);
		// The layout runs even when the screen is not shown; repaint then does nothing.
		layout();
		repaint();
	}

	public void invalidateLayout() {
		setNeedsLayout(true);
		if (shownScreen) {
			revalidate();
		}
	}

	/** Title on top, command bar at the bottom, the content in between. */
	public void layout() {
		setNeedsLayout(false);
		int w = getWidth();
		int h = getHeight();
		int top = 0;
		// Example: height 320, title 30 and bar 40 give the body y 30 and height 250.
		if (title.isVisible()) {
			title.setX(0);
			title.setY(0);
			title.setWidth(w);
			title.setHeight(title.getPreferredHeight());
			top = title.getHeight();
		}
		int bottom = h;
		if (commandBar.isVisible()) {
			int ch = commandBar.getPreferredHeight();
			commandBar.setX(0);
			commandBar.setY(h - ch);
			commandBar.setWidth(w);
			commandBar.setHeight(ch);
			commandBar.layout();
			bottom = h - ch;
		}
		body.setX(0);
		body.setY(top);
		body.setWidth(w);
		// Clamped to 0 when the title and bar together need more than the height.
		body.setHeight(Math.max(0, bottom - top));
		body.layout();
	}

	protected Dimension calcPreferredSize() {
		return new Dimension(screenWidth, screenHeight);
	}

	public void repaint() {
		if (shownScreen) {
			// Only the shown screen asks the engine to paint.
			Engine.getInstance().runEvent(this);
		}
	}

	// animation

	/** Registers an animation of this screen; it is asked on each pass whether to repaint. */
	public final void addListener(Focusable animation) {
		// An animation is registered at most once.
		if (!animations.contains(animation)) {
			animations.addElement(animation);
		}
	}

	public final void removeListener(Focusable animation) {
		animations.removeElement(animation);
	}

	/** True while animations want the event loop to keep polling. */
	public boolean isBusy() {
		return animations.size() > 0;
	}

	/** One pass of the event loop: animations that changed are repainted. */
	public void idle() {
		boolean changed = false;
		// There is no early exit, so every animation gets its isActive call on each pass.
		for (int i = 0; i < animations.size(); i++) {
			Focusable f = (Focusable) animations.elementAt(i);
			if (f.isActive()) {
				changed = true;
			}
		}
		if (changed) {
			repaint();
		}
	}

	// focus

	public final void setFocused(ActionFactory c) {
		if (c == focused) {
			return;
		}
		// The old component loses focus before the new one gains it.
		ActionFactory old = focused;
		focused = c;
		if (old != null) {
			old.setFocusState(false);
		}
		if (c != null) {
			c.setFocusState(true);
			// A component with zero width is not scrolled to.
			if (c.getWidth() > 0) {
				c.scrollTo(new Region(0, 0, c.getWidth(), c.getHeight()), c);
			}
		}
		repaint();
	}

	/** A child left the screen: it loses the focus and its animations. */
	final void onRemoved(ActionFactory c) {
		if (focused != null) {
			ActionFactory f = focused;
			// Walks up from the focused component, so removing any ancestor of it also drops the
			// focus.
			while (f != null && f != c) {
				f = f.getParent();
			}
			if (f == c) {
				focused.setFocusState(false);
				focused = null;
			}
		}
		if (c instanceof Focusable) {
			animations.removeElement(c);
		}
	}

	/** The focusable components in tab order: the content, then the command buttons. */
	final Vector getFocusOrder() {
		Vector v = new Vector();
		body.collectFocusable(v);
		commandBar.collectFocusable(v);
		return v;
	}

	/** Moves the focus to the next (step 1) or previous (step -1) focusable component. */
	final void moveFocus(int step) {
		Vector v = getFocusOrder();
		if (v.size() == 0) {
			return;
		}
		int index = focused == null ? -1 : v.indexOf(focused);
		if (index < 0) {
			// With no focus, down starts at the first component and up at the last.
			index = step > 0 ? 0 : v.size() - 1;
		} else {
			index += step;
			if (index < 0 || index >= v.size()) {
				// At the ends the content scrolls instead.
				content.scrollTo(new Region(0, step > 0 ? content.getHeight() : -content.getHeight(), 1, 1), content);
				// At either end the focus stays where it is.
				return;
			}
		}
		setFocused((ActionFactory) v.elementAt(index));
	}

	// input (Engine)

	/**
	 * The focused component gets the key first. Unless it keeps the navigation keys
	 * (setConsumed) and used the key, up/left and down/right move the focus. The soft keys run
	 * the commands when the focused component leaves the key unused.
	 */
	public void keyPressed(int keyCode) {
		ActionFactory f = focused;
		if (f != null) {
			// This is cleared before each key so the component can mark the key as unused.
			f.keyIgnored = false;
			f.keyPressed(keyCode);
			if (f.isConsumed() && !f.keyIgnored) {
				return;
			}
		}
		// -6 runs the first command button and -7 the last. With no buttons the key is swallowed.
		if (keyCode == -6 || keyCode == -7) {
			int index = keyCode == -6 ? 0 : commandBar.getChildCount() - 1;
			if (index >= 0 && index < commandBar.getChildCount()) {
				ActionFactory b = commandBar.getChildAt(index);
				b.onRefresh();
			}
			return;
		}
		int action = Engine.getInstance().getGameKey(keyCode);
		if (action == Canvas.UP || action == Canvas.LEFT) {
			moveFocus(-1);
		} else if (action == Canvas.DOWN || action == Canvas.RIGHT) {
			moveFocus(1);
		}
	}

	public void keyReleased(int keyCode) {
		if (focused != null) {
			focused.keyReleased(keyCode);
		}
	}

	public void keyRepeat(int keyCode) {
		int action = Engine.getInstance().getGameKey(keyCode);
		if (focused != null) {
			focused.onTick(keyCode);
		}
		if (action == Canvas.UP || action == Canvas.DOWN) {
			// A held up or down key goes through keyPressed again, after the focused component's
			// onTick has seen it.
			keyPressed(keyCode);
		}
	}

	public void keyLongPress(int keyCode) {
	}

	/** The touched component: the nearest focusable one around the point, else the deepest. */
	private ActionFactory targetAt(int x, int y) {
		ActionFactory c = getComponentAt(x, y);
		ActionFactory t = c;
		// Climbs to the nearest focusable ancestor, stopping at the screen.
		while (t != null && t != this && !t.isFocusable()) {
			t = t.getParent();
		}
		return t != null && t != this ? t : c;
	}

	public void pointerPressed(int[] x, int[] y) {
		ActionFactory c = targetAt(x[0], y[0]);
		// Drags and the release go to this component even after the pointer leaves it.
		pressed = c;
		if (c != this) {
			if (c.isFocusable()) {
				setFocused(c);
			}
			c.pointerPressed(x[0], y[0]);
		}
	}

	public void pointerDragged(int[] x, int[] y) {
		if (pressed != null && pressed != this) {
			pressed.pointerDragged(x[0], y[0]);
		}
	}

	public void pointerReleased(int[] x, int[] y) {
		ActionFactory c = pressed;
		// Cleared before dispatch, so a release is delivered once.
		pressed = null;
		if (c != null && c != this) {
			c.pointerReleased(x[0], y[0]);
		}
	}

	public void pointerMoved(int[] x, int[] y) {
		ActionFactory c = targetAt(x[0], y[0]);
		if (c != this) {
			c.pointerHover(x, y);
		}
	}

	public void pointerRepeat(int[] x, int[] y) {
		if (pressed != null && pressed != this) {
			pressed.pointerHoverReleased(x, y);
		}
	}

	public void pointerLongPressed(int x, int y) {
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
		switch (((Byte) id).byteValue()) {
			case PROP_TITLE:
				// A nil title sets empty text, which hides the title bar.
				setTitle(value != null ? value.toString() : "");
				invalidateLayout();
				break;
			case PROP_TRANS_IN:
				// A value of another type throws ClassCastException.
				enterTransition = (TransitionEvent) value;
				break;
			case PROP_TRANS_OUT:
				exitTransition = (TransitionEvent) value;
				break;
			case PROP_ON_COMMAND:
				// Any value is kept. runCommand posts it, and EventBus skips a nil one.
				onCommand = value;
				break;
		}
	}

	public Object getProperty(Object key) {
		Object id = propertyIds.get(key);
		if (!(id instanceof Byte)) {
			return id != null ? id : super.getProperty(key);
		}
		switch (((Byte) id).byteValue()) {
			case PROP_TITLE:
				return title.getText();
			case PROP_TRANS_IN:
				return enterTransition;
			case PROP_TRANS_OUT:
				return exitTransition;
			case PROP_ON_COMMAND:
				return onCommand;
		}
		// A name with no property (addCommand) reads as a callable bound to this screen that
		// returns through handleEvent with the id.
		return new LazyValue(this, ((Byte) id).byteValue());
	}

	public int handleEvent(int id, ActionContext ctx, int argCount) {
		switch (id) {
			case CALL_ADD_COMMAND:
				// Arguments that are not commands are skipped.
				for (int i = 0; i < argCount; i++) {
					Object o = ctx.getArg(i);
					if (o instanceof ScriptCommand) {
						addCommand((ScriptCommand) o);
					}
				}
				return 0;
		}
		return super.handleEvent(id, ctx, argCount);
	}
}
