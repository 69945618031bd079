package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** Fonts made by scripts (Font): phone fonts of a size, bitmap fonts from an image, Telex shown in them. */
public class FontsTest {
	/** A glyph strip of 4-pixel cells, 6 high: cell 0 filled, cell k lit in its column k % 4 only. */
	static byte[] strip(int cells) throws Exception {
		// Worked example, cells = 2: 8 by 6 pixels, with x 0 to 3 lit (cell 0) and x 5 lit (5 % 4
		// == 1 == 5 / 4). Everything else is black.
		BufferedImage img = new BufferedImage(cells * 4, 6, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < cells * 4; x++)
			for (int y = 0; y < 6; y++)
				if (x < 4 || x % 4 == (x / 4) % 4)
					img.setRGB(x, y, 0xffffff);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", png);
		return png.toByteArray();
	}

	/** The first row of the painted component that shows blue text, '#' blue and '.' not, trimmed. */
	static String drawnRow(ActionFactory c) throws Exception {
		javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(240, 320);
		c.getDisplay().handleEvent(new CanvasWrapper(img.getGraphics()));
		// Rows are scanned top-down inside the component's screen bounds. The result is "" when no
		// row has blue.
		for (int y = c.getOffsetY(); y < c.getOffsetY() + c.getHeight(); y++) {
			StringBuffer row = new StringBuffer();
			for (int x = c.getOffsetX(); x < c.getOffsetX() + c.getWidth(); x++)
				row.append(StylesTest.pixel(img, x, y) == 0x0000ff ? '#' : '.');
			String s = row.toString();
			if (s.indexOf('#') >= 0)
				return s.substring(s.indexOf('#'), s.lastIndexOf('#') + 1);
		}
		return "";
	}

	@Test
	public void labelsShowInALargerPhoneFontAndInABitmapFontsGlyphs() throws Exception {
		Object[] r = Emulator.run("components/fonts", new Object[] { strip(2) });
		ActionFactory small = (ActionFactory) r[0], large = (ActionFactory) r[1], cells = (ActionFactory) r[2];
		// Gives the engine time to lay out the components before their sizes are read.
		Thread.sleep(300);
		assertTrue(((Integer) r[3]).intValue() < ((Integer) r[4]).intValue());
		assertEquals(r[4], new Integer(large.getStyle().getFont().getHeight()));
		assertTrue(large.getHeight() > small.getHeight());
		// "ab": a's filled cell, then b's cell lit in its column 1
		assertEquals("####.#", drawnRow(cells));
	}

	@Test
	public void telexTextShowsConvertedInABitmapFont() throws Exception {
		ActionFactory area = (ActionFactory) Emulator.run("components/telex", new Object[] { strip(5) })[0];
		Thread.sleep(300);
		// "việt": v lit in column 1, i in column 2, the filled cell of ệ, t in column 3
		assertEquals("#....#.####...#", drawnRow(area));
	}

	@Test
	public void partsOfATextAreMeasuredAndDrawnFromTheirOffset() throws Exception {
		Emulator.start();
		TextBuffer font = TextBuffer.register("parts", Bitmap.decode(new java.io.ByteArrayInputStream(strip(2))),
				new int[] { 0, 4 }, new int[] { 4, 2 }, "ab");
		// Measuring one character from offset 1 of "ab" gives b's width, 2.
		assertEquals(2, font.indexOfString("ab", 1, 1));
		TextBuffer phone = TextBuffer.createHandle(0, 0, 0);
		// With the offset honoured, "W" inside "iW" measures the same as "W" alone.
		assertEquals(phone.indexOf("W"), phone.indexOfString("iW", 1, 1));
		// "a" from "ba": a's filled cell
		javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(8, 6);
		CanvasWrapper g = new CanvasWrapper(img.getGraphics());
		g.setColor(0x0000ff);
		// Draws only chars[1] ('a') at 0,0. Drawn from offset 0 instead, b's unlit column 0 would
		// leave 0,0 black.
		font.drawChars(g, "ba".toCharArray(), 1, 1, 0, 0);
		assertEquals(0x0000ff, StylesTest.pixel(img, 0, 0));
	}

	@Test
	public void telexMarksTheLetterBeforeEachKeyLetter() throws Exception {
		Emulator.start();
		Engine engine = Engine.getInstance();
		// Telex must be switched on before convertText, which the script engine uses.
		engine.setProperty("telex", Boolean.TRUE);
		// doubled letters, w after a, o, u (and alone), a tone key after a marked letter, no base: as typed
		assertEquals("Vi\u1ec7t Nam \u0111\u1ed3ng \u0103n \u01b0 \u01b0 t\u00f4i kh\u00f4ng sao",
				engine.convertText("Vieejt Nam ddoofng awn uw w tooi khoong sao"));
		assertEquals("\u00e1 \u00e0 \u1ea3 \u00e3 \u1ea1 \u0110\u0102NG", engine.convertText("as af ar ax aj DDAWNG"));
	}
}
