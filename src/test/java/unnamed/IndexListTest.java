package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Thumbnails of an index list (thumbs/list.lua), asked from the stand-in server stubs/AmpServer.java. */
public class IndexListTest {
	@Test
	public void rowsShowThePlaceholderThenTheThumbnailAskedOncePerKey() throws Exception {
		File folder = new File("target/test-classes/thumbs");
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "t.png"));
		Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"stubs/AmpServer.java", "0", folder.getPath()).start();
		try {
			final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
			String port = out.readLine().substring("listening ".length());
			final StringBuffer asks = new StringBuffer();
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
			Container row = (Container) list.getRenderer().getRendererComponent(list, list.getModel().getItem(1), 1, false);
			TextItem thumb = (TextItem) row.getChildAt(0);
			assertSame(nothumb, thumb.getIcon());
			// the answer comes 300 ms late; the repaint it asks for binds the row again
			long end = System.currentTimeMillis() + 10000;
			while (thumb.getIcon() == nothumb && System.currentTimeMillis() < end)
				Thread.sleep(20);
			assertEquals(7, thumb.getIcon().getWidth());
			assertEquals(5, thumb.getIcon().getHeight());
			Thread.sleep(500);
			// the "" marker holds back a second ask while the first is out; then the cache answers
			assertEquals(asks.toString(), 1, asks.toString().split("file=t.png", -1).length - 1);
		} finally {
			server.destroy();
		}
	}
}
