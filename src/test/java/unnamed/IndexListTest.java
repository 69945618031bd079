package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Thumbnails of an index list (thumbs/list.lua), asked from the stand-in server stubs/AmpServer.java. */
public class IndexListTest {
	@Test
	public void theFocusedRowShowsItsTitle() throws Exception {
		SimpleList list = (SimpleList) Emulator.run("components/index")[0];
		Thread.sleep(300);
		javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(240, 320);
		list.getDisplay().handleEvent(new CanvasWrapper(img.getGraphics()));
		// Binds item 0 as the selected row to reach its title. The title's offsets are relative to
		// the list, so the list's offsets are added below.
		Container row = (Container) list.getRenderer().getRendererComponent(list, list.getModel().getItem(0), 0, true);
		TextItem title = (TextItem) row.getChildAt(0);
		assertEquals("First", title.getText());
		int w = title.getWidth(), h = title.getHeight();
		int[] px = new int[w * h];
		img.getRGB(px, 0, w, list.getOffsetX() + title.getOffsetX(), list.getOffsetY() + title.getOffsetY(), w, h);
		int dark = 0, light = 0;
		for (int i = 0; i < px.length; i++) {
			// Grey is the mean of R, G and B. Pixels below 0x40 count as dark and above 0xc0 as
			// light.
			int grey = ((px[i] >> 16 & 0xff) + (px[i] >> 8 & 0xff) + (px[i] & 0xff)) / 3;
			dark += grey < 0x40 ? 1 : 0;
			light += grey > 0xc0 ? 1 : 0;
		}
		// the title's letters stand out from what is behind them
		assertTrue(dark + " dark, " + light + " light", Math.min(dark, light) > 20);
	}

	@Test
	public void rowsShowThePlaceholderThenTheThumbnailAskedOncePerKey() throws Exception {
		File folder = new File("target/test-classes/thumbs");
		BufferedImage red = new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 7 * 5; i++)
			red.setRGB(i % 7, i / 7, 0xff0000);
		ImageIO.write(red, "png", new File(folder, "t.png"));
		Process server = AmpJobsTest.server(folder.getPath());
		try {
			final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
			// The stub's first output line is "listening PORT".
			String port = out.readLine().substring("listening ".length());
			final StringBuffer asks = new StringBuffer();
			// Drains the rest of the stub's output into asks, one line per request, so the asks
			// for t.png can be counted. StringBuffer is synchronized, so the test thread can read
			// it safely.
			new Thread() {
				public void run() {
					try {
						for (String line; (line = out.readLine()) != null;)
							asks.append(line).append('\n');
					} catch (Exception ignored) {
					}
				}
			}.start();
			Emulator.globals();
			Bitmap nothumb = Bitmap.create(2, 2);
			SimpleList list = (SimpleList) Emulator.run("thumbs/list", new Object[] { port, nothumb })[0];
			// Item 1 is bound unselected, and right away, before the thumbnail's answer can have
			// come.
			Container row = (Container) list.getRenderer().getRendererComponent(list, list.getModel().getItem(1), 1, false);
			TextItem thumb = (TextItem) row.getChildAt(0);
			assertSame(nothumb, thumb.getIcon());
			// the answer comes 300 ms late; the repaint it asks for binds the row again
			long end = System.currentTimeMillis() + 10000;
			while (thumb.getIcon() == nothumb && System.currentTimeMillis() < end)
				Thread.sleep(20);
			assertEquals(7, thumb.getIcon().getWidth());
			assertEquals(5, thumb.getIcon().getHeight());
			// Lets any second request reach the log before counting. split with -1 keeps a
			// trailing piece, so a match at the very end is still counted.
			Thread.sleep(500);
			// the "" marker holds back a second ask while the first is out; then the cache answers
			assertEquals(asks.toString(), 1, asks.toString().split("file=t.png", -1).length - 1);
			// down to the second row: both rows show the thumbnail, though the first row's title is
			// too long for it
			ComponentsTest.key(-2);
			javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(240, 320);
			list.getDisplay().handleEvent(new CanvasWrapper(img.getGraphics()));
			int[] px = new int[240 * 320];
			img.getRGB(px, 0, 240, 0, 0, 240, 320);
			int reds = 0;
			for (int i = 0; i < px.length; i++)
				reds += (px[i] & 0xffffff) == 0xff0000 ? 1 : 0;
			// Two rows each show the 7 by 5 red thumbnail: 2 * 35 = 70 pure red pixels.
			assertEquals(2 * 7 * 5, reds);
		} finally {
			// Destroyed in finally, so the stub process ends even when an assertion fails.
			server.destroy();
		}
	}
}
