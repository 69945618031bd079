package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDP surface: a GameScreen (GameCanvas) shown on the MIDlet's display. Key, pointer, size,
 * show and hide events of the canvas go to the Engine; screens are painted into the canvas through
 * the engine's CanvasWrapper and flushed. Text is edited in a native TextBox.
 */
public final class DefaultSurface extends Surface {
	/** The MIDlet's device display. */
	static javax.microedition.lcdui.Display display;
	static final Command okCommand = new Command("OK", Command.OK, 1);
	static final Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);

	private GameScreen canvas;
	private CanvasWrapper renderer;
	private Display current;
	private Vector paintQueue = new Vector();

	// the text editor: the box, the displayable it replaced and the component it edits
	TextBox textBox;
	Displayable previous;
	ActionFactory target;

	public final void attach(Object application) {
		display = javax.microedition.lcdui.Display.getDisplay((MIDlet) application);
		canvas = new GameScreen(this);
		// Full screen mode is set before the canvas is first shown.
		canvas.setFullScreenMode(true);
		display.setCurrent(canvas);
	}

	public final Object getGraphics() {
		return canvas.getGraphics();
	}

	public final void setRenderer(CanvasWrapper renderer) {
		this.renderer = renderer;
	}

	public final int[] getScreenInfo(int which) {
		// which 0 gives the width; any other value gives the height.
		return new int[]{which == 0 ? canvas.getWidth() : canvas.getHeight()};
	}

	public final int getColorCount() {
		return display.numColors();
	}

	public final int getBitsPerPixel() {
		int bits = 0;
		// Counts the bits of numColors - 1. For example, 65536 colours gives 16 and 2 colours
		// gives 1.
		for (int n = display.numColors() - 1; n > 0; n >>= 1) {
			bits++;
		}
		return bits;
	}

	/** The clear key of MicroEmulator, Nokia and Sony Ericsson phones, held to delete. */
	public final int getRepeatKey() {
		return -8;
	}

	public final int getDisplayState() {
		return canvas.isShown() ? 1 : 0;
	}

	public final boolean supportsTouch() {
		return canvas.hasPointerEvents();
	}

	public final int getWidth() {
		return canvas.getWidth();
	}

	public final int getHeight() {
		return canvas.getHeight();
	}

	public final int getGameAction(int keyCode) {
		try {
			return canvas.getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	public final int getKeyState() {
		return canvas.getKeyStates();
	}

	public final void vibrate(int duration) {
		display.vibrate(duration);
	}

	public final void setBacklight(int duration) {
		display.flashBacklight(duration);
	}

	public final void fireKey(int keyCode) {
		// A key press and its release are sent together.
		Engine.getInstance().keyPressed(keyCode);
		Engine.getInstance().keyReleased(keyCode);
	}

	// screens and painting

	public final Display getCurrent() {
		return current;
	}

	public final void setDisplay(Display screen) {
		current = screen;
	}

	public final void show() {
		// While a text box is up, the canvas is not brought back over it.
		if (textBox == null && display.getCurrent() != canvas) {
			display.setCurrent(canvas);
		}
		repaint(current);
	}

	public final void repaint(Focusable target) {
		synchronized (getLock()) {
			// a target asked again is painted in its latest place, after the ones asked before
			if (target != null) {
				paintQueue.removeElement(target);
				paintQueue.addElement(target);
			}
			// Wakes a thread waiting on the lock to paint.
			getLock().notify();
		}
	}

	public final boolean hasPendingUpdate() {
		return paintQueue.size() > 0;
	}

	public final void update() {
		Focusable[] targets;
		synchronized (getLock()) {
			if (paintQueue.size() == 0) {
				return;
			}
			targets = new Focusable[paintQueue.size()];
			// The queue is copied and cleared under the lock and painted outside it. Requests made
			// during painting wait for the next update.
			paintQueue.copyInto(targets);
			paintQueue.removeAllElements();
		}
		for (int i = 0; i < targets.length; i++) {
			// The clip is reset before each target, so one target's clip cannot limit the next.
			renderer.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
			targets[i].handleEvent(renderer);
		}
		// One flush shows all the targets painted in this pass.
		flush();
	}

	public final void flush() {
		canvas.flushGraphics();
	}

	/**
	 * Shows a TextBox over the canvas with the component's title and text. The caller waits (the
	 * engine's event thread keeps pumping) until GameScreen.commandAction closes the box and stops
	 * the canvas's wait loop; OK hands the text to Engine.submit.
	 */
	public final void editText(ActionFactory target, int maxSize, int constraint, String text) {
		if (text == null) {
			text = "";
		}
		String title = target.getTitleText();
		// TextBox throws when the text is longer than the maximum size, so the maximum is at least
		// the text length.
		TextBox box = new TextBox(title != null ? title : "", text, Math.max(maxSize, text.length()), constraint);
		box.addCommand(okCommand);
		box.addCommand(cancelCommand);
		box.setCommandListener(canvas);
		this.target = target;
		this.previous = canvas;
		this.textBox = box;
		// The canvas is unstopped before the box is shown and its loop is queued on the engine.
		canvas.setStopped(false);
		display.setCurrent(box);
		Engine.getInstance().callSerially(canvas);
	}

	// key and pointer events of the canvas

	static void onKeyPressed(DefaultSurface surface, int keyCode) {
		Engine.getInstance().keyPressed(keyCode);
	}

	static void onKeyReleased(DefaultSurface surface, int keyCode) {
		Engine.getInstance().keyReleased(keyCode);
	}

	static void onPointerPressed(DefaultSurface surface, int x, int y) {
		Engine.getInstance().pointerPressed(new int[]{x}, new int[]{y});
	}

	static void onPointerDragged(DefaultSurface surface, int x, int y) {
		Engine.getInstance().pointerDragged(new int[]{x}, new int[]{y});
	}

	static void onPointerReleased(DefaultSurface surface, int x, int y) {
		Engine.getInstance().pointerReleased(new int[]{x}, new int[]{y});
	}

	static void onSizeChanged(DefaultSurface surface, int width, int height) {
		Engine.getInstance().sizeChangedEvent(width, height);
	}

	/** A hidden canvas gets no key releases, so repeats and long presses are stopped. */
	static void onHideNotify(DefaultSurface surface) {
		Engine.getInstance().stopRepeat();
	}

	static void onShowNotify(DefaultSurface surface) {
		Engine.getInstance().showNotify();
		// Coming back into view repaints the current screen.
		surface.repaint(surface.current);
	}

	// media players. MicroEmulator has no VideoControl, so players are audio here: the view is the
	// player's "VideoControl" when the platform has one, and a video view has no size or painting
	// on this host.

	public final Object createPlayerView(Object player) {
		// getControl gives null when the player has no VideoControl.
		return ((Player) player).getControl("VideoControl");
	}

	public final void paintPlayer(MediaComponent component, boolean fullScreen, Object view) {
		// video only: audio draws nothing
	}

	public final int getPlayerWidth(Object view) {
		return 0;
	}

	public final int getPlayerHeight(Object view) {
		return 0;
	}

	public final void setPlayerEnabled(Object view, boolean enabled) {
		// video only
	}

	public final void releasePlayer(Object player) {
		if (player instanceof Player) {
			try {
				((Player) player).stop();
			} catch (MediaException e) {
				// A failing stop is printed, not thrown.
				e.printStackTrace();
			}
		}
	}

	public final long seekPlayer(Object player, long time) {
		if (player instanceof Player) {
			try {
				return ((Player) player).setMediaTime(time);
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
		// Gives 0 when the value is not a Player or the seek fails.
		return 0;
	}

	public final long getPlayerTime(Object player) {
		return player instanceof Player ? ((Player) player).getMediaTime() : 0;
	}
}
