package unnamed;

import javax.microedition.lcdui.Font;

/**
 * What the engine draws through and takes input from: the platform side of the engine. The
 * engine holds one (WidgetFactory.create()), attaches it to the MIDlet, paints the current screen
 * through it and reads screen, key and font facts from it.
 */
public abstract class Surface {
	/** The monitor the surface and the engine's event loop share. */
	private static Object lock = new Object();

	/**
	 * Callers that fetched the lock before bindLock keep the old monitor.
	 */
	public static Object getLock() {
		return lock;
	}

	/**
	 * Replaces the shared monitor for every later getLock.
	 */
	public static void bindLock(Object monitor) {
		lock = monitor;
	}

	/** Control characters (below 32 and 127..159) are not printable. */
	public static boolean isPrintable(char ch) {
		// 160, a no-break space, counts as printable; 127 (DEL) through 159 do not.
		return !(ch < 32 || (ch >= 127 && ch < 160));
	}

	// the platform

	/** Binds the surface to the application (a MIDlet) and shows it. */
	public abstract void attach(Object application);

	/** The native drawing context of the screen. */
	public abstract Object getGraphics();

	/** The context screens are painted through. */
	public abstract void setRenderer(CanvasWrapper renderer);

	/** 0: the width, 1: the height, each with optional further values. */
	public abstract int[] getScreenInfo(int which);

	public abstract int getColorCount();

	public abstract int getBitsPerPixel();

	/** A platform key code that repeats while held although it is negative. */
	public abstract int getRepeatKey();

	/** 1 while the surface is shown on the device, 0 otherwise. */
	public abstract int getDisplayState();

	public abstract boolean supportsTouch();

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract int getGameAction(int keyCode);

	public abstract int getKeyState();

	public abstract void vibrate(int duration);

	public abstract void setBacklight(int duration);

	/** Delivers a key press and release as if typed. */
	public abstract void fireKey(int keyCode);

	// screens and painting

	public abstract Display getCurrent();

	public abstract void setDisplay(Display screen);

	/** Brings the surface to the front of the device display. */
	public abstract void show();

	/** Queues a repaint of the given target for the next update. */
	public abstract void repaint(Focusable target);

	public abstract boolean hasPendingUpdate();

	/** Paints what was queued by repaint and flushes it to the screen. */
	public abstract void update();

	/** Copies what was drawn to the screen. */
	public abstract void flush();

	/**
	 * Average speed, in pixels a second, of the sampled pointer positions in a ring buffer: head is
	 * the next slot to write and count the number of samples held.
	 */
	public float averageSamples(float[] values, long[] times, int head, int count) {
		if (count < 2) {
			return 0;
		}
		int cap = values.length;
		// This needs count <= cap. For example, cap 8, head 2 and count 5 give oldest 5 and newest
		// 1.
		int oldest = (head - count + cap) % cap;
		int newest = (head - 1 + cap) % cap;
		long dt = times[newest] - times[oldest];
		// Samples in the same millisecond, or a clock that went back, give 0 instead of a division
		// by zero.
		if (dt <= 0) {
			return 0;
		}
		// Pixels over milliseconds, times 1000, gives pixels a second. For example, 50 px over 100
		// ms gives 500.
		return (values[newest] - values[oldest]) * 1000f / dt;
	}

	/** Opens the platform's text editor on a component's text; the result goes to Engine.submit. */
	public abstract void editText(ActionFactory target, int maxSize, int constraint, String text);

	// fonts: a font handle is a javax.microedition.lcdui.Font, null for the default font

	static Font toFont(Object handle) {
		// A handle that is not a Font throws a ClassCastException.
		return handle != null ? (Font) handle : Font.getDefaultFont();
	}

	/**
	 * face, style and size are the Font constants of MIDP.
	 */
	public Object newHandle(int face, int style, int size) {
		return Font.getFont(face, style, size);
	}

	public int getBaseline(Object handle) {
		return toFont(handle).getBaselinePosition();
	}

	public int getHeight(Object handle) {
		return toFont(handle).getHeight();
	}

	/** The font's width class: the advance of a wide letter. */
	public int getWidth(Object handle) {
		// The width of 'W' serves as the wide letter.
		return toFont(handle).charWidth('W');
	}

	/** The font's style bits (bold, italic, underlined). */
	public int getFontStyle(Object handle) {
		return toFont(handle).getStyle();
	}

	/**
	 * Returns the advance width of text in pixels.
	 */
	public int indexOfString(Object handle, String text) {
		return toFont(handle).stringWidth(text);
	}

	public int indexOfChar(Object handle, char ch) {
		return toFont(handle).charWidth(ch);
	}

	/**
	 * Returns the width in pixels of chars[offset .. offset + length - 1].
	 */
	public int indexOfChars(Object handle, char[] chars, int offset, int length) {
		return toFont(handle).charsWidth(chars, offset, length);
	}

	// media players (MediaComponent): the player is a javax.microedition.media.Player, the view
	// what createPlayerView returned for it

	public abstract Object createPlayerView(Object player);

	public abstract void paintPlayer(MediaComponent component, boolean fullScreen, Object view);

	public abstract int getPlayerWidth(Object view);

	public abstract int getPlayerHeight(Object view);

	public abstract void setPlayerEnabled(Object view, boolean enabled);

	public abstract void releasePlayer(Object player);

	public abstract long seekPlayer(Object player, long time);

	public abstract long getPlayerTime(Object player);
}
