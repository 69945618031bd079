package unnamed;

import java.lang.ref.WeakReference;

public final class WeakListener implements Listener {
    private Closure listener = null;
    private WeakReference ref = null;

    public WeakListener(Object listeningObj, Closure callback) {
        listener = callback;
        ref = new WeakReference(listeningObj);
    }

    public final void onStateChanged(Anchor source) {
        if (listener != null) {
            // Queues a call of the callback with the weakly held object, which is null once it
            // has been collected.
            EventBus.getInstance().post(listener, new Object[] {ref.get()});
        }
    }
}
