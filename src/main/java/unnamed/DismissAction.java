package unnamed;

/**
 * The OK button handler of the connection error dialog: closes the dialog.
 */
final class DismissAction implements Listener {
	private final ImageLoader loader;

	private final ActionAdapter dialog;

	DismissAction(ImageLoader loader, ActionAdapter dialog) {
		this.loader = loader;
		this.dialog = dialog;
	}

	public final void onStateChanged(Anchor anchor) {
		anchor.finish();
		dialog.close();
	}
}
