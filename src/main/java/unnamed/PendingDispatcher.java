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
		Object[] listeners = HandlerList.getPendingListeners(list);
		Object arg = HandlerList.getPendingArg(list);
		if (listeners instanceof Listener[]) {
			HandlerList.forwardChanged(list, (Listener[]) listeners, (Anchor) arg);
		} else if (listeners instanceof FocusListener[]) {
			HandlerList.forwardFocus(list, (FocusListener[]) listeners, (ActionFactory) arg);
		} else if (listeners instanceof PositionListener[]) {
			int[] a = (int[]) arg;
			HandlerList.forwardPosition(list, (PositionListener[]) listeners, a[0], a[1]);
		} else if (listeners instanceof UpdateListener[]) {
			int[] a = (int[]) arg;
			HandlerList.forwardUpdate(list, (UpdateListener[]) listeners, a[0], a[1]);
		} else if (listeners instanceof NamedListener[]) {
			Object[] a = (Object[]) arg;
			HandlerList.forwardNamed(list, (NamedListener[]) listeners, (String) a[0], (VisualStyle) a[1]);
		}
	}
}
