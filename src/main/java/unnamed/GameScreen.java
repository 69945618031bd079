/*
 * A MIDP GameCanvas that forwards every key, pointer, size and show/hide callback to static
 * DefaultSurface handlers, together with the surface that owns it. run() idles on Surface's shared
 * lock until setStopped(true). setStopped notifies that lock so the loop wakes early.
 * commandAction closes the surface's text box, returns to the previous screen and stops that
 * screen's loop.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable, CommandListener {
	public final void run() {
		// Each wait lasts at most 50 ms, so a stop is noticed within that time even when no notify
		// arrives.
		while (!stopped) {
			synchronized (Surface.getLock()) {
				try {
					Surface.getLock().wait(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private boolean stopped;

	public final void setStopped(boolean stopped) {
		this.stopped = stopped;
		synchronized (Surface.getLock()) {
			Surface.getLock().notify();
		}
	}

	public final void commandAction(Command c, Displayable d) {
		// Only commands from the surface's current text box are handled. OK submits the entered
		// text to game.target; any other command just discards it. The cast assumes game.previous
		// is a GameScreen.
		if (d == game.textBox) {
			DefaultSurface.display.setCurrent(game.previous);
			if (c == DefaultSurface.okCommand) {
				String input = game.textBox.getString();
				Engine.submit(game.target, input);
			} 
			game.textBox = null;
			((GameScreen) game.previous).setStopped(true);
		}
	}

	private DefaultSurface game;

	GameScreen(DefaultSurface canvas) {
		// false keeps key events flowing to keyPressed and keyReleased instead of suppressing
		// them.
		super(false);
		this.game = canvas;
	}

	private Graphics graphics;

	public final Graphics getGraphics() {
		// GameCanvas.getGraphics creates a new Graphics on each call, so the first one is cached
		// and reused.
		if (graphics == null)
			graphics = super.getGraphics();
		
		return graphics;
	}

	protected final void keyPressed(int keyCode) {
		DefaultSurface.onKeyPressed(game, keyCode);
	}

	protected final void keyReleased(int keyCode) {
		DefaultSurface.onKeyReleased(game, keyCode);
	}

	protected final void pointerDragged(int x, int y) {
		DefaultSurface.onPointerDragged(game, x, y);
	}

	protected final void pointerPressed(int x, int y) {
		DefaultSurface.onPointerPressed(game, x, y);
	}

	protected final void pointerReleased(int x, int y) {
		DefaultSurface.onPointerReleased(game, x, y);
	}

	protected final void sizeChanged(int width, int height) {
		DefaultSurface.onSizeChanged(game, width, height);
	}

	protected final void hideNotify() {
		DefaultSurface.onHideNotify(game);
	}

	protected final void showNotify() {
		DefaultSurface.onShowNotify(game);
	}
}
