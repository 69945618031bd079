package unnamed;

/**
 * The OK button handler of an alert (the connection error dialog, showAlert): closes the dialog.
 */
final class DismissAction implements Listener {
	/**
	 * The alert this button closes on each press.
	 */
	private final ActionAdapter dialog;

	DismissAction(ImageLoader loader, ActionAdapter dialog) {
		this.dialog = dialog;
	}

	public final void onStateChanged(Anchor anchor) {
		anchor.finish();
		dialog.close();
	}
}
