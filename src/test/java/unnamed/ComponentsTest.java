/*
 * Runs component scripts in the shared emulator and inspects the Java objects they return, usually
 * after a short sleep that lets the engine lay out and show the form. Input goes through
 * DefaultSurface's static key and pointer entry points, and painting is checked by drawing into an
 * image or by reading the canvas's offscreen buffer by reflection. Each test relies on the
 * positions of the components in the array its script returns.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Forms, buttons, commands, text areas, lists, styles, progress and transitions, built by scripts. */
public class ComponentsTest {
	/**
	 * Sends a full press and release, then sleeps 200 ms so the engine has handled both before the
	 * caller's asserts read the result.
	 */
	static void key(int code) throws Exception {
		DefaultSurface.onKeyPressed(null, code);
		DefaultSurface.onKeyReleased(null, code);
		Thread.sleep(200);
	}

	/**
	 * Presses and releases at the component's centre in screen coordinates, using its offset
	 * rather than its x and y inside the parent.
	 */
	static void tap(ActionFactory c) throws Exception {
		int x = c.getOffsetX() + c.getWidth() / 2, y = c.getOffsetY() + c.getHeight() / 2;
		DefaultSurface.onPointerPressed(null, x, y);
		DefaultSurface.onPointerReleased(null, x, y);
		Thread.sleep(200);
	}

	@Test
	public void formShowsTitleLabelsAndRunsButtonByKeyAndPointerAndCommand() throws Exception {
		Object[] r = Emulator.run("components/form");
		Display form = (Display) r[0];
		Button button = (Button) r[1];
		TextArea first = (TextArea) r[2], second = (TextArea) r[3];
		Thread.sleep(300);
		assertSame(form, Engine.getInstance().getTopDisplayable());
		assertEquals("Form test", form.getTitle().getText());
		assertSame(form, button.getDisplay());
		// The y order shows the form laid its children top to bottom: first text, second text,
		// then the button.
		assertTrue(first.getHeight() > 0 && first.getY() < second.getY() && second.getY() < button.getY());
		assertTrue(button.hasFocus());
		// With the button focused this key counts one click and records the button as pressedBy;
		// the same key clicks a list row further down.
		key(-5);
		assertEquals(new Integer(1), Emulator.globals().getProperty("buttonClicks"));
		assertSame(button, Emulator.globals().getProperty("pressedBy"));
		tap(button);
		assertEquals(new Integer(2), Emulator.globals().getProperty("buttonClicks"));
		// This key runs the form's command, which sets commandRan after the call returns, hence
		// await rather than a direct read.
		key(-6);
		assertEquals(Boolean.TRUE, Emulator.await("commandRan", 2000));
	}

	@Test
	public void textAreaIsEditedThroughThePhonesTextBox() throws Exception {
		TextArea area = (TextArea) Emulator.run("components/edit")[0];
		Thread.sleep(300);
		DefaultSurface surface = (DefaultSurface) Engine.getInstance().getDisplay();
		key(-5);
		long end = System.currentTimeMillis() + 3000;
		// Polls for up to 3 seconds until the press on the focused area opens the phone text box.
		while (surface.textBox == null && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertEquals("old", surface.textBox.getString());
		// The canvas field is private, so reflection reaches it to send the OK command as if the
		// user confirmed the edit.
		java.lang.reflect.Field canvas = DefaultSurface.class.getDeclaredField("canvas");
		canvas.setAccessible(true);
		surface.textBox.setString("new text");
		((GameScreen) canvas.get(surface)).commandAction(DefaultSurface.okCommand, surface.textBox);
		assertEquals("new text", Emulator.await("changedTo", 3000));
		assertEquals("new text", area.getText());
	}

	@Test
	public void simpleListsRenderRowsAndFireSelection() throws Exception {
		Object[] r = Emulator.run("components/list");
		SimpleList plain = (SimpleList) r[0], custom = (SimpleList) r[1], std = (SimpleList) r[3];
		Thread.sleep(300);
		// Asks the renderer for row 1 unfocused; the plain list's renderer returns a container
		// whose first child shows the item with the script's prefix.
		Container row = (Container) plain.getRenderer().getRendererComponent(plain, plain.getModel().getItem(1), 1, false);
		assertEquals("* pear", ((TextItem) row.getChildAt(0)).getText());
		// The custom list's renderer hands back the very button the script made, r[2], with its
		// text set for row 1.
		assertSame(r[2], custom.getRenderer().getRendererComponent(custom, custom.getModel().getItem(1), 1, false));
		assertEquals("#1 y", ((Button) r[2]).getText());
		row = (Container) std.getRenderer().getRendererComponent(std, std.getModel().getItem(1), 1, false);
		assertEquals("two", ((TextItem) row.getChildAt(0)).getText());
		assertSame(r[4], std.getRenderer().getFocusComponent(std));
		// One down key leaves listSelected at 2, and a press then reports 2 as clicked.
		key(-2);
		assertEquals(new Integer(2), Emulator.await("listSelected", 2000));
		key(-5);
		assertEquals(new Integer(2), Emulator.await("listClicked", 2000));
		// the list keeps up/down inside its rows and gives the key to the form at the last row
		key(-2);
		assertEquals(new Integer(3), Emulator.globals().getProperty("listSelected"));
		assertTrue(plain.hasFocus());
		key(-2);
		// listSelected staying 3 shows the move to the next list left plain's selection alone.
		assertTrue(custom.hasFocus() && !plain.hasFocus());
		assertEquals(new Integer(3), Emulator.globals().getProperty("listSelected"));
	}

	@Test
	public void menuGroupShowsKeyedColumnsAndScrollsTheFocusedRow() throws Exception {
		// A 4 by 4 bitmap passed to the script as an icon so the test can check by identity which
		// cell shows it.
		Bitmap icon = Bitmap.create(4, 4);
		Object[] r = Emulator.run("components/menu", new Object[] { icon });
		SimpleList list = (SimpleList) r[0], fixed = (SimpleList) r[1];
		Thread.sleep(300);
		Container row = (Container) list.getRenderer().getRendererComponent(list, list.getModel().getItem(1), 1, false);
		assertEquals("2. b", ((TextItem) row.getChildAt(0)).getText());
		assertEquals("20", ((TextItem) row.getChildAt(1)).getText());
		TextArea info = (TextArea) row.getChildAt(2);
		assertEquals("two lines", info.getText());
		assertEquals(30, info.getPreferredSize().getHeight());
		row = (Container) fixed.getRenderer().getRendererComponent(fixed, fixed.getModel().getItem(0), 0, false);
		// The fixed list's first cell takes width 50 and only it carries the icon; the second cell
		// has no icon and a preferred width of 30.
		assertEquals(50, row.getChildAt(0).getWidth());
		assertSame(icon, ((TextItem) row.getChildAt(0)).getIcon());
		assertEquals(null, ((TextItem) row.getChildAt(1)).getIcon());
		assertEquals(30, row.getChildAt(1).getPreferredSize().getWidth());
		// the focused row is drawn by the second cell group, whose first cell scrolls its text
		Container focused = (Container) list.getRenderer().getRendererComponent(list, list.getModel().getItem(0), 0, true);
		assertTrue(focused != row);
		TextItem cell = (TextItem) focused.getChildAt(0);
		assertTrue(cell.getText().startsWith("1. A name"));
		// a row too narrow for its cells narrows the first, so the second stays inside
		ActionFactory second = focused.getChildAt(1);
		assertTrue(cell.getWidth() < cell.getPreferredSize().getWidth());
		assertTrue(second.getX() + second.getWidth() <= focused.getWidth());
		// the screen is drawn as the host draws it, after the ticker's first pause
		javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(240, 320);
		// Fifteen frames 100 ms apart give the ticker about 1.5 s; offset is private, so it is
		// read by reflection, and it is above 0 only once the text has begun to move.
		for (int i = 0; i < 15; i++, Thread.sleep(100))
			list.getDisplay().handleEvent(new CanvasWrapper(img.getGraphics()));
		java.lang.reflect.Field offset = TextItem.class.getDeclaredField("offset");
		offset.setAccessible(true);
		assertTrue(cell.isAnimating() && offset.getInt(cell) > 0);
	}

	@Test
	public void listsDrawEveryKindOfColumnAndAButtonRunsItsLastOnClick() throws Exception {
		Object[] r = Emulator.run("components/columns");
		SimpleList named = (SimpleList) r[1], multi = (SimpleList) r[2], keyed = (SimpleList) r[3], index = (SimpleList) r[4];
		Thread.sleep(300);
		Container row = (Container) named.getRenderer().getRendererComponent(named, named.getModel().getItem(0), 0, true);
		assertEquals("apple", ((TextItem) row.getChildAt(0)).getText());
		row = (Container) multi.getRenderer().getRendererComponent(multi, multi.getModel().getItem(0), 0, false);
		assertEquals("two lines", ((TextArea) row.getChildAt(0)).getText());
		row = (Container) keyed.getRenderer().getRendererComponent(keyed, keyed.getModel().getItem(0), 0, false);
		assertEquals("7", ((TextItem) row.getChildAt(1)).getText());
		// the second index row has no subtitle, and shows none after the first row's
		index.getRenderer().getRendererComponent(index, index.getModel().getItem(0), 0, false);
		row = (Container) index.getRenderer().getRendererComponent(index, index.getModel().getItem(1), 1, false);
		// The empty text shows the second cell carries nothing over from the row rendered just
		// before it.
		assertEquals("", ((TextItem) row.getChildAt(1)).getText());
		// Tapping leaves clicked as new, the value set by the last onClick the script gave the
		// button.
		tap((Button) r[0]);
		assertEquals("new", Emulator.globals().getProperty("clicked"));
	}

	@Test(timeout = 10000)
	public void aTextAreaNarrowerThanALetterWrapsALetterALine() throws Exception {
		// Starts the runtime without running a chunk; the TextArea is built directly in Java.
		Emulator.start();
		TextArea area = new TextArea("abcdefgh");
		// The width is the left and right padding plus one pixel, so no letter fits beside another
		// and each of the eight letters goes on a line of its own; the timeout stops the test if
		// wrapping makes no progress.
		area.setWidth(area.getStyle().getPaddingOriented(false, ActionFactory.LEFT) + area.getStyle().getPaddingOriented(false, ActionFactory.RIGHT) + 1);
		assertEquals(8, area.getLineCount());
		assertEquals("h", area.getLine(7));
	}

	@Test
	public void indexListShowsTitlesAndStylesApply() throws Exception {
		Object[] r = Emulator.run("components/index");
		SimpleList list = (SimpleList) r[0];
		Button button = (Button) r[1];
		Thread.sleep(300);
		Container row = (Container) list.getRenderer().getRendererComponent(list, list.getModel().getItem(1), 1, false);
		assertEquals("Second", ((TextItem) row.getChildAt(0)).getText());
		assertEquals("two", ((TextItem) row.getChildAt(1)).getText());
		// The list is at least two rows tall, so both index rows fit.
		assertTrue(list.getHeight() >= 2 * row.getPreferredHeight());
		assertEquals(6, button.getStyle().getPaddingAt(ActionFactory.TOP));
		// focused, the button is painted in the script's colours swapped: green background
		javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(240, 320);
		// Highlighting is on for one paint only and turned off at once, so later tests find the
		// button as the script left it.
		button.setHighlighted(true);
		button.getDisplay().handleEvent(new CanvasWrapper(img.getGraphics()));
		button.setHighlighted(false);
		int[] px = new int[1];
		// Reads one pixel just inside the button's top-left corner and masks off alpha before
		// comparing the RGB.
		img.getRGB(px, 0, 1, button.getOffsetX() + 1, button.getOffsetY() + 1, 1, 1);
		assertEquals(0x00ff00, px[0] & 0xffffff);
	}

	/** The pixel at x, y of the screen as the engine last drew it (the canvas's buffer). */
	static int screen(int x, int y) throws Exception {
		// Both fields are private and read by reflection, so this depends on GameCanvas having a
		// field named offscreenBuffer.
		java.lang.reflect.Field canvas = DefaultSurface.class.getDeclaredField("canvas");
		java.lang.reflect.Field buffer = javax.microedition.lcdui.game.GameCanvas.class.getDeclaredField("offscreenBuffer");
		canvas.setAccessible(true);
		buffer.setAccessible(true);
		Object image = buffer.get(canvas.get(Engine.getInstance().getDisplay()));
		return StylesTest.pixel((javax.microedition.lcdui.Image) image, x, y);
	}

	@Test
	public void dialogIsABoxOverItsFormAndAnAlertWrapsItsText() throws Exception {
		Object[] r = Emulator.run("components/dialog");
		Display form = (Display) r[0], dialog = (Display) r[2];
		ActionFactory red = (ActionFactory) r[1], bar = dialog.getCommandBar();
		Engine engine = Engine.getInstance();
		Thread.sleep(300);
		// The dialog, not the form, is current even though the form is still painted behind it.
		assertSame(dialog, engine.getDisplay().getCurrent());
		// the form is drawn behind the box, which sits below its row and above the screen's bottom
		assertEquals(0xff0000, screen(red.getOffsetX() + 3, red.getOffsetY() + 3));
		assertTrue(dialog.getTitle().getOffsetY() >= red.getOffsetY() + red.getHeight());
		assertTrue(bar.getOffsetY() + bar.getHeight() < engine.getHeight());
		// The soft key closes the dialog; the loop polls up to 2 seconds for the form to be
		// current again.
		key(-6);
		for (int i = 0; i < 100 && engine.getDisplay().getCurrent() != form; i++)
			Thread.sleep(20);
		assertSame(form, engine.getDisplay().getCurrent());
		// showAlert runs on the engine's event thread through invokeAndWait, so the alert is
		// current when the next line reads it.
		engine.invokeAndWait(new Runnable() {
			public void run() {
				ActionAdapter.showAlert("Error", "err.lua:3: attempt to index a nil value (field 'field') of the phone's screen", "OK", null);
			}
		});
		ActionAdapter alert = (ActionAdapter) engine.getDisplay().getCurrent();
		TextArea text = (TextArea) alert.getContentPane().getChildAt(0);
		// every line wrapped at the box's width fits in the text's height
		assertTrue(text.getLineCount() >= 3);
		assertTrue(text.getHeight() >= text.getLineCount() * text.getStyle().getFont().getHeight());
		// Closing the alert keeps it from staying over the screens of later tests.
		alert.close();
	}

	@Test
	public void slidesMoveBothFormsWholeAndEndOnTheNewOne() throws Exception {
		Engine engine = Engine.getInstance();
		// Both fields are private: the engine's queue of pending transitions is read to find the
		// running slide, and the slide's animation is replaced so it can be held at a chosen
		// point.
		java.lang.reflect.Field queue = Engine.class.getDeclaredField("pendingTransitions");
		java.lang.reflect.Field animation = Transition.class.getDeclaredField("animation");
		queue.setAccessible(true);
		animation.setAccessible(true);
		for (int direction = 0; direction < 2; direction++) {
			Object[] r = Emulator.run("components/slides", new Object[] { new Integer(direction) });
			ActionFactory red = (ActionFactory) r[0], green = (ActionFactory) r[1];
			Thread.sleep(200);
			// Setting current starts the slide from the shown form to r[2]; the loop waits up to 2
			// seconds for it to appear in the queue.
			engine.setProperty("current", r[2]);
			java.util.Vector running = (java.util.Vector) queue.get(engine);
			for (int i = 0; i < 100 && (running == null || running.size() == 0); i++, Thread.sleep(20))
				running = (java.util.Vector) queue.get(engine);
			Transition slide = (Transition) running.elementAt(0);
			// held half-way and painted: Display.current runs the script's forward slide reversed, so
			// the old form has moved half the screen left (up) and the new one follows it in
			int ux = 1 - direction, uy = direction, sx = ux * engine.getWidth() / 2, sy = uy * engine.getHeight() / 2;
			Animation held = Animation.createForward(sx + sy, sx + sy, 60000);
			held.start();
			animation.set(slide, held);
			// isActive steps the slide once so it takes the held value before it is painted.
			slide.isActive();
			javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(engine.getWidth(), engine.getHeight());
			slide.handleEvent(new CanvasWrapper(img.getGraphics()));
			// the red row of the old form ends there, and the green row of the new one starts there
			int x = red.getOffsetX() + red.getWidth() - 1 - sx, y = red.getOffsetY() + red.getHeight() - 1 - sy;
			assertEquals(0xff0000, StylesTest.pixel(img, x - 2, y - 2));
			assertTrue(StylesTest.pixel(img, x + 3 * ux, y + 3 * uy) != 0xff0000);
			x = green.getOffsetX() + sx;
			y = green.getOffsetY() + sy;
			assertEquals(0x00ff00, StylesTest.pixel(img, x + 2, y + 2));
			assertTrue(StylesTest.pixel(img, x - 3 * ux, y - 3 * uy) != 0x00ff00);
			// a repaint asked while it slides in (an image arriving) does not leave the old form shown
			green.repaint();
			// A zero-length animation ends the slide at once; the loop waits up to 2 seconds for
			// the green form to be top, then 200 ms more for it to be drawn.
			held = Animation.createForward(0, 0, 0);
			held.start();
			animation.set(slide, held);
			for (int i = 0; i < 100 && engine.getTopDisplayable() != green.getDisplay(); i++)
				Thread.sleep(20);
			Thread.sleep(200);
			// Read from the buffer the engine last drew, not from a fresh paint.
			assertEquals(0x00ff00, screen(green.getOffsetX() + 2, green.getOffsetY() + 2));
		}
	}

	@Test
	public void progressShowsInTheScreenAndItsDialog() throws Exception {
		Display form = (Display) Emulator.run("components/progress")[0];
		Thread.sleep(300);
		// While progress shows, the form's current displayable holds a ProgressScreen in place of
		// its content pane, and a Dialog above it has the form as parent.
		Displayable body = form.currentDisplayable();
		assertTrue(body.getChildAt(0) instanceof ProgressScreen);
		Display top = Engine.getInstance().getDisplay().getCurrent();
		assertTrue(top instanceof Dialog);
		assertSame(form, top.getParentDisplayable());
		// The unprogress chunk puts the content pane back and clears the static currentDialog.
		Emulator.run("components/unprogress");
		assertSame(form.getContentPane(), body.getChildAt(0));
		assertNull(ProgressScreen.currentDialog);
	}

	@Test
	public void progressWithNoScreenFillsItsDialogAndDismissClosesIt() throws Exception {
		final Engine engine = Engine.getInstance();
		// The current display is kept so finally can restore it; setting none first leaves the
		// progress no screen to go into.
		Display before = engine.getDisplay().getCurrent(), form = new Display("Form");
		engine.invokeAndWait(new Runnable() {
			public void run() {
				engine.getDisplay().setDisplay(null);
			}
		});
		try {
			// The number is the progress handed to the chunk: 100 here, 50 later, and -1 dismisses
			// it, as the asserts after it show.
			Emulator.run("components/noscreen", new Object[] { new Integer(100) });
			Thread.sleep(300);
			TextItem label = (TextItem) ProgressScreen.currentDialog.screen.getChildAt(0);
			// At 100 the point three quarters across the label is painted in the label's
			// foreground colour.
			int x = label.getOffsetX() + label.getWidth() * 3 / 4, y = label.getOffsetY() + label.getHeight() / 2;
			assertEquals(label.getStyle().getFgColor(), screen(x, y));
			// a form shown next takes the progress in its screen; dismiss gives back its content
			engine.setCurrent(form, false);
			Thread.sleep(200);
			Emulator.run("components/noscreen", new Object[] { new Integer(50) });
			Emulator.run("components/noscreen", new Object[] { new Integer(-1) });
			assertNull(ProgressScreen.currentDialog);
			assertSame(form.getContentPane(), form.currentDisplayable().getChildAt(0));
		} finally {
			// Restores the screen shown before, so later tests do not find this form current.
			engine.setCurrent(before, false);
		}
	}
}
