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
		Thread.sleep(300);
		javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(240, 320);
		lined.getDisplay().handleEvent(new CanvasWrapper(img.getGraphics()));
		// the line border's outline on the left and bottom edges
		assertEquals(0xff0000, pixel(img, lined.getOffsetX(), lined.getOffsetY() + lined.getHeight() / 2));
		assertEquals(0xff0000, pixel(img, lined.getOffsetX() + 1, lined.getOffsetY() + lined.getHeight() - 1));
		// the image fills the background
		assertEquals(0x00ff00, pixel(img, pictured.getOffsetX() + 1, pictured.getOffsetY() + 1));
		// the gradient runs from white at the top to black at the bottom
		int top = pixel(img, shaded.getOffsetX() + 1, shaded.getOffsetY());
		int bottom = pixel(img, shaded.getOffsetX() + 1, shaded.getOffsetY() + shaded.getHeight() - 1);
		assertEquals(0xffffff, top);
		assertTrue(Integer.toHexString(bottom), (bottom & 0xff) < 0x10);
	}

	static int pixel(javax.microedition.lcdui.Image img, int x, int y) {
		int[] px = new int[1];
		img.getRGB(px, 0, 1, x, y, 1, 1);
		return px[0] & 0xffffff;
	}

	@Test
	public void aStyleSetFromAScriptThreadLaysOutItsComponentAgain() throws Exception {
		Object[] r = Emulator.run("components/restyle");
		assertEquals(Boolean.TRUE, Emulator.await("restyled", 3000));
		int before = ((Integer) r[1]).intValue();
		assertTrue(((ActionFactory) r[0]).getPreferredSize().getWidth() >= before + 30);
	}
}
