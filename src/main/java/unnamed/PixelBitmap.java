package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A bitmap made from ARGB pixels, alpha kept.
 */
public final class PixelBitmap extends Bitmap {
	public PixelBitmap(int[] argb, int width, int height) {
		// argb holds width * height pixels row by row; true keeps alpha.
		super(Image.createRGBImage(argb, width, height, true));
	}
}
