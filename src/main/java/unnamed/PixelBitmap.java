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

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final int[] toRgbArray() {
		return argb;
	}

	public final void copyPixels(int[] rgb, int offset, int x, int y, int w, int h) {
		for (int j = 0; j < h; j++) {
			System.arraycopy(argb, (y + j) * width + x, rgb, offset + j * w, w);
		}
	}

	public final Bitmap scale(int w, int h) {
		if (w == width && h == height) {
			return this;
		}
		return Bitmap.createRgb(argb, width, height).scale(w, h);
	}

	public final Bitmap rotate(int degrees) {
		return Bitmap.createRgb(argb, width, height).rotate(degrees);
	}

	final void paint(Graphics g, int x, int y) {
		g.drawRGB(argb, 0, width, x, y, width, height, true);
	}
}
