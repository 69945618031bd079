package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** A Theme border, a background image and a gradient set by a script, painted on the screen. */
public class StylesTest {
	@Test
	public void borderImageAndGradientShowOnScreen() throws Exception {
		BufferedImage green = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 16; i++)
			green.setRGB(i % 4, i / 4, 0x00ff00);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(green, "png", png);
		Object[] r = Emulator.run("components/styles", new Object[] { png.toByteArray() });
		ActionFactory lined = (ActionFactory) r[0], pictured = (ActionFactory) r[1], shaded = (ActionFactory) r[2];
		// Gives the engine time to lay out the components before pixels are read.
		Thread.sleep(300);
		javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(240, 320);
		lined.getDisplay().handleEvent(new CanvasWrapper(img.getGraphics()));
		// the line border's outline on the left and bottom edges
		assertEquals(0xff0000, pixel(img, lined.getOffsetX(), lined.getOffsetY() + lined.getHeight() / 2));
		// The bottom edge is sampled one pixel in from the left, away from the corner.
		assertEquals(0xff0000, pixel(img, lined.getOffsetX() + 1, lined.getOffsetY() + lined.getHeight() - 1));
		// the image fills the background
		assertEquals(0x00ff00, pixel(img, pictured.getOffsetX() + 1, pictured.getOffsetY() + 1));
		// the gradient runs from white at the top to black at the bottom
		int top = pixel(img, shaded.getOffsetX() + 1, shaded.getOffsetY());
		int bottom = pixel(img, shaded.getOffsetX() + 1, shaded.getOffsetY() + shaded.getHeight() - 1);
		assertEquals(0xffffff, top);
		// Only the blue channel is checked: near black (below 0x10), not exactly black.
		assertTrue(Integer.toHexString(bottom), (bottom & 0xff) < 0x10);
	}

	@Test
	public void insetColoursAndBoxSidesAsGiven() throws Exception {
		Object[] r = Emulator.run("components/sides");
		ActionFactory inset = (ActionFactory) r[0], padded = (ActionFactory) r[1];
		Thread.sleep(300);
		javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(240, 320);
		inset.getDisplay().handleEvent(new CanvasWrapper(img.getGraphics()));
		// the inset's outer lines: the fourth colour top-left, the second bottom-right
		int x = inset.getOffsetX() + inset.getWidth() / 2, y = inset.getOffsetY();
		assertEquals(0xffff00, pixel(img, x, y));
		assertEquals(0x00ff00, pixel(img, x, y + inset.getHeight() - 1));
		// "top right bottom left": the left margin (40; the inset keeps the default 2) moves the
		// button right, not down, and the left padding does not make it taller; right to left, the
		// left side is read as the right one
		assertEquals(inset.getX() - 2 + 40, padded.getX());
		assertEquals(inset.getY() + inset.getHeight() + 2, padded.getY());
		assertTrue(padded.getHeight() < inset.getHeight());
		// With right-to-left true, the right side reads the left values: margin 40, padding 30.
		assertEquals(40, padded.getStyle().getMarginOriented(true, ActionFactory.RIGHT));
		assertEquals(30, padded.getStyle().getPaddingOriented(true, ActionFactory.RIGHT));
	}

	@Test
	public void tilesBorderScrolledUnderTheTitleStaysInTheForm() throws Exception {
		Object[] r = Emulator.run("components/tiles", new Object[] { png(0x00ff00), png(0xff0000) });
		ActionFactory tiled = (ActionFactory) r[0];
		Container rows = tiled.getParent();
		// Then focus moves to rows 1, 2 and on, 50 ms apart, until the bordered row's top is above
		// the form's top.
		Thread.sleep(300);
		// focus moves down the rows until the form scrolls the bordered row half under the title
		for (int i = 1; tiled.getOffsetY() >= rows.getOffsetY(); i++, Thread.sleep(50))
			((Display) r[1]).setFocused(rows.getChildAt(i));
		javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(240, 320);
		tiled.getDisplay().handleEvent(new CanvasWrapper(img.getGraphics()));
		int x = tiled.getOffsetX() + tiled.getWidth() / 2;
		// One pixel under the title, the border shows inside the form.
		assertEquals(0x00ff00, pixel(img, x, rows.getOffsetY() + 1));
		// neither its centre nor its top and left edges are drawn over the title
		assertTrue(pixel(img, x, rows.getOffsetY() - 2) != 0x00ff00);
		assertTrue(pixel(img, x, tiled.getOffsetY() + 1) != 0x00ff00);
		assertTrue(pixel(img, tiled.getOffsetX() + 1, rows.getOffsetY() - 2) != 0x00ff00);
	}

	static byte[] png(int colour) throws Exception {
		BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 16; i++)
			image.setRGB(i % 4, i / 4, colour);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/**
	 * getRGB gives ARGB; alpha is masked off so results compare with 0xRRGGBB values.
	 */
	static int pixel(javax.microedition.lcdui.Image img, int x, int y) {
		int[] px = new int[1];
		img.getRGB(px, 0, 1, x, y, 1, 1);
		return px[0] & 0xffffff;
	}

	@Test
	public void aStyleSetFromAScriptThreadLaysOutItsComponentAgain() throws Exception {
		Object[] r = Emulator.run("components/restyle");
		// The style is set on a script thread, so the test waits up to 3 s for its flag.
		assertEquals(Boolean.TRUE, Emulator.await("restyled", 3000));
		int before = ((Integer) r[1]).intValue();
		// The new layout is at least 30 wider than the width r[1] measured before it.
		assertTrue(((ActionFactory) r[0]).getPreferredSize().getWidth() >= before + 30);
	}
}
