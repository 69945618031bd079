package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The image type of the engine and the scripts, over a MIDP Image.
 */
public class Bitmap {
	private Image image;
	private Boolean opaque;

	Bitmap(Image image) {
		this.image = image;
	}

	/**
	 * Wraps a script value: encoded image bytes (byte[] or a String of bytes, one char a byte), or a
	 * Bitmap as is.
	 */
	public Bitmap(Object value) {
		if (value instanceof Bitmap) {
			// The other bitmap's Image is shared, not copied.
			image = ((Bitmap) value).getImage();
		} else {
			byte[] data;
			if (value instanceof byte[]) {
				data = (byte[]) value;
			} else {
				String s = String.valueOf(value);
				data = new byte[s.length()];
				for (int i = 0; i < data.length; i++) {
					// One char a byte: only the low 8 bits of each char are kept, so a char above
					// 255 loses its high byte.
					data[i] = (byte) s.charAt(i);
				}
			}
			image = Image.createImage(data, 0, data.length);
		}
	}

	/** A new mutable bitmap, white as MIDP makes it. */
	public static Bitmap create(int width, int height) {
		return new Bitmap(Image.createImage(width, height));
	}

	/** An immutable bitmap from ARGB pixels, alpha kept. */
	public static Bitmap createRgb(int[] argb, int width, int height) {
		return new Bitmap(Image.createRGBImage(argb, width, height, true));
	}

	/** Decodes an encoded image (PNG and whatever else the platform reads) from a stream. */
	public static Bitmap decode(InputStream in) throws IOException {
		return new Bitmap(Image.createImage(in));
	}

	Image getImage() {
		return image;
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	/** A drawing context on this bitmap; only a bitmap from create can be drawn on. */
	public final CanvasWrapper getGraphics() {
		return new CanvasWrapper(image.getGraphics());
	}

	/** All pixels as ARGB, row by row. */
	public int[] toRgbArray() {
		int w = getWidth();
		int h = getHeight();
		int[] argb = new int[w * h];
		copyPixels(argb, 0, 0, 0, w, h);
		return argb;
	}

	/** Copies the ARGB pixels of an area into rgb from offset, width pixels a row. */
	public void copyPixels(int[] rgb, int offset, int x, int y, int width, int height) {
		// The scan length equals the width, so rows sit in rgb one after another with no gaps.
		image.getRGB(rgb, offset, width, x, y, width, height);
	}

	/** A copy resized to width x height (nearest pixel), alpha kept. */
	public Bitmap scale(int width, int height) {
		int w = getWidth();
		int h = getHeight();
		// An unchanged size returns this bitmap itself, not a copy.
		if (w == width && h == height) {
			return this;
		}
		int[] src = toRgbArray();
		int[] dst = new int[width * height];
		for (int y = 0; y < height; y++) {
			// Nearest pixel by integer division. For example, a 4-wide source scaled to 2 reads
			// source columns 0*4/2=0 and 1*4/2=2.
			int sy = y * h / height;
			for (int x = 0; x < width; x++) {
				dst[y * width + x] = src[sy * w + x * w / width];
			}
		}
		return createRgb(dst, width, height);
	}

	/** A copy rotated clockwise by 90, 180 or 270 degrees. */
	public Bitmap rotate(int degrees) {
		int transform;
		switch (degrees) {
			case 90:
				transform = Sprite.TRANS_ROT90;
				break;
			case 180:
				transform = Sprite.TRANS_ROT180;
				break;
			case 270:
				transform = Sprite.TRANS_ROT270;
				break;
			default:
				// Any angle other than 90, 180 or 270 returns this bitmap itself, not a copy.
				return this;
		}
		return new Bitmap(Image.createImage(image, 0, 0, getWidth(), getHeight(), transform));
	}

	/** Whether every pixel is fully opaque; worked out once. */
	public boolean isOpaque() {
		if (opaque == null) {
			// The result is kept, so drawing on a mutable bitmap afterwards does not change the
			// answer.
			opaque = Boolean.TRUE;
			int[] argb = toRgbArray();
			for (int i = 0; i < argb.length; i++) {
				// Alpha is the top byte; the unsigned shift keeps the sign bit from spreading.
				if ((argb[i] >>> 24) != 0xff) {
					opaque = Boolean.FALSE;
					break;
				}
			}
		}
		return opaque.booleanValue();
	}

	/** MIDP images have one frame. */
	public boolean isAnimated() {
		return false;
	}

	void paint(Graphics g, int x, int y) {
		g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
