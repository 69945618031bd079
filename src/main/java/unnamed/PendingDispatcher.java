/*
 * Runs a queued dispatch by picking the forwarding routine from the runtime array type of the
 * listener snapshot and unpacking the pending argument to match: an Anchor, an ActionFactory, a
 * two-int array or a name/style pair.
 */
package unnamed;

/**
 * Runs on the event thread the dispatch a HandlerList queued from another thread, by the type of
 * the listeners it snapshotted.
 */
final class PendingDispatcher implements Runnable {
	private final HandlerList list;

	PendingDispatcher(HandlerList list) {
		this.list = list;
	}

	public final void run() {
		// Snapshot and argument are read from the list when this runs, not when it is made.
		Object[] listeners = HandlerList.getPendingListeners(list);
		Object arg = HandlerList.getPendingArg(list);
		if (listeners instanceof Listener[]) {
			HandlerList.forwardChanged(list, (Listener[]) listeners, (Anchor) arg);
		} else if (listeners instanceof FocusListener[]) {
			HandlerList.forwardFocus(list, (FocusListener[]) listeners, (ActionFactory) arg);
		} else if (listeners instanceof PositionListener[]) {
			int[] args = (int[]) arg;
			HandlerList.forwardPosition(list, (PositionListener[]) listeners, args[0], args[1]);
		} else if (listeners instanceof UpdateListener[]) {
			int[] args = (int[]) arg;
			HandlerList.forwardUpdate(list, (UpdateListener[]) listeners, args[0], args[1]);
		} else if (listeners instanceof NamedListener[]) {
			Object[] args = (Object[]) arg;
			HandlerList.forwardNamed(list, (NamedListener[]) listeners, (String) args[0], (VisualStyle) args[1]);
		}
	}
}
