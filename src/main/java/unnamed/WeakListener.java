package unnamed;

import java.lang.ref.WeakReference;

public final class WeakListener implements Listener {
    private EventCallback listener = null;
    private WeakReference ref = null;

    public WeakListener(Object listeningObj, EventCallback callback) {
        listener = callback;
        ref = new WeakReference(listeningObj);
    }

    public final void onEvent(Anchor source) {
        if (listener != null) {
            // Posts only the weakly held object, which is null once it has been collected; the
            // callback itself is never invoked here.
            EventBus.getInstance().post(new Object[] {ref.get()});
        }
    }
}
