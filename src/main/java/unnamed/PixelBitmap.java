package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A bitmap kept as an ARGB pixel array and drawn with drawRGB, so it needs no Image and keeps its
 * alpha on any canvas.
 */
public final class PixelBitmap extends Bitmap {
	private int[] argb;
	private int width;
	private int height;

	public PixelBitmap(int[] argb, int width, int height) {
		this.argb = argb;
		this.width = width;
		this.height = height;
	}

	final void paint(Graphics g, int x, int y) {
		g.drawRGB(argb, 0, width, x, y, width, height, true);
	}
}
