package unnamed;

/**
 * A screen with two commands: Restart (id 1) starts the app again from its start chunk, Close
 * (id 2) goes back to the screen under it. It keeps when it was last started and whether it is
 * paused or finished.
 */
final class CommandScreen extends ActionAdapter {
	private long startTime;

	private boolean paused;

	private boolean finished;

	CommandScreen(String title, String text) {
		setTitle(title);
		TextArea label = new TextArea(text);
		label.setProperty("isMText", Boolean.TRUE);
		add(label);
		// The ids 1 and 2 are what tell Restart from Close.
		addCommand(new ControlButton(this, "Restart", 1));
		addCommand(new ControlButton(this, "Close", 2));
	}

	static void setStartTime(CommandScreen screen, long time) {
		screen.startTime = time;
	}

	static void setPaused(CommandScreen screen, boolean paused) {
		screen.paused = paused;
	}

	static void setFinished(CommandScreen screen, boolean finished) {
		screen.finished = finished;
	}

	final void restart() {
		// The screen is closed first, then the MIDlet restarts the app.
		close();
		LwaMIDlet.getInstance().restart();
	}
}
