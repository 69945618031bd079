package unnamed;

/**
 * The dialog that shows a ProgressScreen while a load runs with no screen to show it in.
 */
public final class Dialog extends ActionAdapter {
	/** The progress view in the dialog. */
	final ProgressScreen screen;

	/**
	 * The view is kept as given.
	 */
	public Dialog(ProgressScreen screen) {
		this.screen = screen;
	}
}
