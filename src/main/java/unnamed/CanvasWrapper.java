package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The drawing context the engine and the components paint through, over a MIDP Graphics: colours,
 * clip, translation, fonts (system fonts and bitmap fonts), images, gradients and fills with
 * transparency.
 */
public final class CanvasWrapper {
	private Graphics target;
	private TextBuffer font = TextBuffer.getBlank();
	private int alpha = 0xff;

	public CanvasWrapper(Object graphics) {
		this.target = (Graphics) graphics;
	}

	/** Points this wrapper at another Graphics (the engine re-targets it before each frame). */
	public final void setTarget(Object graphics) {
		this.target = (Graphics) graphics;
	}

	// colour

	public final int getColor() {
		return target.getColor();
	}

	public final void setColor(int rgb) {
		// MIDP colours carry no alpha, so the top byte is dropped; transparency is kept apart in
		// alpha.
		target.setColor(rgb & 0xffffff);
	}

	/** Moves each channel of the current colour up by the given amount, capped at 255. */
	public final void brighten(int amount) {
		int c = target.getColor();
		// Each channel is capped on its own. For example, 0xF0 + 32 = 272 becomes 255.
		target.setColor(Math.min(255, ((c >> 16) & 0xff) + amount), Math.min(255, ((c >> 8) & 0xff) + amount),
				Math.min(255, (c & 0xff) + amount));
	}

	/** Moves each channel of the current colour down by the given amount, down to 0. */
	public final void darken(int amount) {
		int c = target.getColor();
		target.setColor(Math.max(0, ((c >> 16) & 0xff) - amount), Math.max(0, ((c >> 8) & 0xff) - amount),
				Math.max(0, (c & 0xff) - amount));
	}

	/**
	 * MIDP Graphics draws its primitives opaque; only pixel buffers (drawRGB) carry alpha, so callers
	 * build translucent shapes as pixel bitmaps.
	 */
	public final boolean isAlphaSupported() {
		return false;
	}

	public final int getAlpha() {
		return alpha;
	}

	public final void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	// clip and translation

	public final int getClipX() {
		return target.getClipX();
	}

	public final int getClipY() {
		return target.getClipY();
	}

	public final int getClipWidth() {
		return target.getClipWidth();
	}

	public final int getClipHeight() {
		return target.getClipHeight();
	}

	public final void setClip(int x, int y, int w, int h) {
		target.setClip(x, y, w, h);
	}

	public final void clipRect(int x, int y, int w, int h) {
		target.clipRect(x, y, w, h);
	}

	public final void translate(int x, int y) {
		target.translate(x, y);
	}

	// shapes

	public final void drawLine(int x1, int y1, int x2, int y2) {
		target.drawLine(x1, y1, x2, y2);
	}

	public final void drawRect(int x, int y, int w, int h) {
		target.drawRect(x, y, w, h);
	}

	public final void fillRect(int x, int y, int w, int h) {
		target.fillRect(x, y, w, h);
	}

	public final void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
		target.drawRoundRect(x, y, w, h, arcW, arcH);
	}

	public final void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
		target.fillRoundRect(x, y, w, h, arcW, arcH);
	}

	/**
	 * Fills a rectangle in the current colour with the given alpha (0 transparent, 255 or -1 as a
	 * byte opaque). A translucent fill is drawn as a pixel row repeated down the area.
	 */
	public final void fillRectAlpha(int x, int y, int w, int h, byte transparency) {
		// The mask turns the signed byte into 0..255, so -1 means 255 and takes the opaque path.
		int a = transparency & 0xff;
		if (a == 0xff) {
			target.fillRect(x, y, w, h);
			return;
		}
		if (a == 0 || w <= 0 || h <= 0) {
			return;
		}
		// One row is built once and drawn h times, so memory is w ints rather than w*h.
		int[] row = new int[w];
		int argb = (a << 24) | (target.getColor() & 0xffffff);
		for (int i = 0; i < w; i++) {
			row[i] = argb;
		}
		for (int j = 0; j < h; j++) {
			target.drawRGB(row, 0, w, x, y + j, w, 1, true);
		}
	}

	/**
	 * Linear gradient from startColor to endColor over the rectangle: along x when horizontal,
	 * along y otherwise.
	 */
	public final void fillLinearGradient(int startColor, int endColor, int x, int y, int w, int h, boolean horizontal) {
		int old = target.getColor();
		// One line per pixel along the axis; a zero width or height draws nothing.
		int steps = horizontal ? w : h;
		for (int i = 0; i < steps; i++) {
			target.setColor(blend(startColor, endColor, i, steps));
			if (horizontal) {
				target.drawLine(x + i, y, x + i, y + h - 1);
			} else {
				target.drawLine(x, y + i, x + w - 1, y + i);
			}
		}
		target.setColor(old);
	}

	/**
	 * Radial gradient: endColor at the rim, startColor at the centre. The centre sits at relX, relY
	 * of the rectangle and the radius is relSize times the larger side.
	 */
	public final void fillRadialGradient(int startColor, int endColor, int x, int y, int w, int h, float relX,
			float relY, float relSize) {
		int old = target.getColor();
		// The clip is saved because clipRect only narrows it, and it is put back afterwards.
		int cx = target.getClipX(), cy = target.getClipY(), cw = target.getClipWidth(), ch = target.getClipHeight();
		target.clipRect(x, y, w, h);
		target.setColor(endColor & 0xffffff);
		target.fillRect(x, y, w, h);
		int centerX = x + (int) (w * relX);
		int centerY = y + (int) (h * relY);
		int radius = (int) (Math.max(w, h) * relSize);
		// Circles go from the largest inward, so each smaller one is drawn over the last.
		for (int r = radius; r > 0; r--) {
			target.setColor(blend(startColor, endColor, r, radius));
			target.fillArc(centerX - r, centerY - r, r * 2, r * 2, 0, 360);
		}
		target.setClip(cx, cy, cw, ch);
		target.setColor(old);
	}

	/** The colour at step i of n from a to b. */
	private static int blend(int a, int b, int i, int n) {
		// With one step or none the start colour is returned, which also avoids dividing by n-1 =
		// 0.
		if (n <= 1) {
			return a & 0xffffff;
		}
		// For example, red from 0 to 255 over n=5 steps gives 255*2/4 = 127 at i=2.
		int r = ((a >> 16) & 0xff) + (((b >> 16) & 0xff) - ((a >> 16) & 0xff)) * i / (n - 1);
		int g = ((a >> 8) & 0xff) + (((b >> 8) & 0xff) - ((a >> 8) & 0xff)) * i / (n - 1);
		int bl = (a & 0xff) + ((b & 0xff) - (a & 0xff)) * i / (n - 1);
		return (r << 16) | (g << 8) | bl;
	}

	// images

	/** Draws a bitmap with its top-left corner at x, y. */
	public final void drawComponent(Bitmap image, int x, int y) {
		if (image != null) {
			image.paint(target, x, y);
		}
	}

	// text

	public final void setFont(TextBuffer font) {
		// A null font falls back to the blank font.
		this.font = font != null ? font : TextBuffer.getBlank();
		// A GlowEffect font draws its own chars in drawString, so the Graphics font is left as it
		// is.
		if (!(this.font instanceof GlowEffect)) {
			target.setFont(Surface.toFont(this.font.getHandle()));
		}
	}

	/** Draws text with its top-left corner at x, y in the current font and colour. */
	public final void drawString(String text, int x, int y) {
		if (font instanceof GlowEffect) {
			char[] chars = text.toCharArray();
			font.drawChars(this, chars, 0, chars.length, x, y);
			return;
		}
		target.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
