/*
 * Keeps one listener list and fires several kinds of event to it, each fire method casting every
 * element to the listener type it expects. Each fire copies the list into an array under the
 * instance lock and then dispatches from that copy, so changes to the list during a dispatch do
 * not affect the current one. On the engine's event thread the dispatch is direct. On other
 * threads the array and argument are parked in pendingListeners and pendingArg and dispatchTask
 * runs through invokeAndWait, with the dispatchTask lock keeping these hand-overs one at a time.
 */
package unnamed;

import java.util.Vector;

public final class HandlerList
{
    /**
     * Created on the first addListener and may hold any objects, but each fire method casts all of
     * them, so mixing listener types makes a fire throw ClassCastException.
     */
    private Vector listeners;
    /**
     * Set just before invokeAndWait and read back by PendingDispatcher through
     * getPendingListeners; it is only consistent with pendingArg while the dispatchTask lock is
     * held.
     */
    private Object[] pendingListeners;
    /**
     * An int pair, an Object pair, an Anchor or an ActionFactory, matching whichever fire method
     * set it.
     */
    private Object pendingArg;
    private final Runnable dispatchTask = new PendingDispatcher(this);

    public final synchronized void addListener(final Object obj) {
        if (listeners == null) {
            listeners = new Vector();
        }
        // Duplicates are not checked, so a listener added twice is notified twice per event.
        listeners.addElement(obj);
    }
    
    public final synchronized void removeListener(final Object obj) {
        if (listeners != null) {
            listeners.removeElement(obj);
        }
    }
    
    public final void fireEvent(final int oldIndex, final int newIndex) {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        PositionListener[] targets;
        synchronized (this) {
            targets = new PositionListener[listeners.size()];
            for (int i = 0; i < targets.length; ++i) {
                targets[i] = (PositionListener)listeners.elementAt(i);
            }
        }
        if (Engine.getInstance().isEventThread()) {
            // dispatchEvent takes newIndex first, so onPosition receives (newIndex, oldIndex);
            // fireEvent(3, 5) ends in onPosition(5, 3).
            dispatchEvent(targets, newIndex, oldIndex);
            return;
        }
        // Off the event thread, the snapshot and argument go into shared fields for dispatchTask.
        // invokeAndWait blocks until they are consumed; one such hand-over at a time.
        synchronized (dispatchTask) {
            this.pendingListeners = targets;
            // Stored new index first, the same order the direct path uses.
            this.pendingArg = new int[] { newIndex, oldIndex };
            Engine.getInstance().invokeAndWait(this.dispatchTask);
        }
    }
    
    public final void fireNamedEvent(final String str, final VisualStyle visualStyle) {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        NamedListener[] targets;
        synchronized (this) {
            targets = new NamedListener[listeners.size()];
            for (int i = 0; i < targets.length; ++i) {
                targets[i] = (NamedListener)listeners.elementAt(i);
            }
        }
        if (Engine.getInstance().isEventThread()) {
            dispatchNamed(targets, str, visualStyle);
            return;
        }
        synchronized (dispatchTask) {
            this.pendingListeners = targets;
            this.pendingArg = new Object[] { str, visualStyle };
            Engine.getInstance().invokeAndWait(this.dispatchTask);
        }
    }
    
    /**
     * Calls every listener in array order on the current thread; an exception from one stops the
     * rest.
     */
    private static void dispatchEvent(final PositionListener[] targets, final int newIndex, final int oldIndex) {
        for (int i = 0; i < targets.length; ++i) {
            targets[i].onPosition(newIndex, oldIndex);
        }
    }
    
    private static void dispatchNamed(final NamedListener[] array, final String s, final VisualStyle visualStyle) {
        for (int i = 0; i < array.length; ++i) {
            array[i].onNamedEvent(s, visualStyle);
        }
    }
    
    private static void dispatchIntEvent(final UpdateListener[] array, final int n, final int n2) {
        for (int i = 0; i < array.length; ++i) {
            array[i].onUpdate(n, n2);
        }
    }
    
    public final void fireChanged(final Anchor anchor) {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        Listener[] targets;
        synchronized (this) {
            targets = new Listener[listeners.size()];
            for (int i = 0; i < targets.length; ++i) {
                targets[i] = (Listener)listeners.elementAt(i);
            }
        }
        if (Engine.getInstance().isEventThread()) {
            dispatchChanged(targets, anchor);
            return;
        }
        synchronized (dispatchTask) {
            this.pendingListeners = targets;
            this.pendingArg = anchor;
            Engine.getInstance().invokeAndWait(this.dispatchTask);
        }
    }
    
    public final void fireIntEvent(final int n, final int n2) {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        UpdateListener[] targets;
        synchronized (this) {
            targets = new UpdateListener[listeners.size()];
            for (int i = 0; i < targets.length; ++i) {
                targets[i] = (UpdateListener)listeners.elementAt(i);
            }
        }
        if (Engine.getInstance().isEventThread()) {
            dispatchIntEvent(targets, n, n2);
            return;
        }
        synchronized (dispatchTask) {
            this.pendingListeners = targets;
            // This pair keeps the caller's order, n then n2, unlike the one in fireEvent.
            this.pendingArg = new int[] { n, n2 };
            Engine.getInstance().invokeAndWait(this.dispatchTask);
        }
    }
    
    private static void dispatchChanged(final Listener[] array, final Anchor anchor) {
        for (int i = 0; i < array.length; ++i) {
            // isFinished is checked before every listener, so once a listener finishes the anchor,
            // the remaining ones are skipped.
            if (!anchor.isFinished()) {
                array[i].onStateChanged(anchor);
            }
        }
    }
    
    public final void fireFocus(final ActionFactory actionFactory) {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        FocusListener[] targets;
        synchronized (this) {
            targets = new FocusListener[listeners.size()];
            for (int i = 0; i < targets.length; ++i) {
                targets[i] = (FocusListener)listeners.elementAt(i);
            }
        }
        if (Engine.getInstance().isEventThread()) {
            dispatchFocus(targets, actionFactory);
            return;
        }
        synchronized (dispatchTask) {
            this.pendingListeners = targets;
            this.pendingArg = actionFactory;
            Engine.getInstance().invokeAndWait(this.dispatchTask);
        }
    }
    
    private static void dispatchFocus(final FocusListener[] array, final ActionFactory actionFactory) {
        // hasFocus is read once, so all listeners get the same gained or lost call even if focus
        // changes during the dispatch.
        if (actionFactory.hasFocus()) {
            for (int i = 0; i < array.length; ++i) {
                array[i].onFocusGained(actionFactory);
            }
        }
        else {
            for (int j = 0; j < array.length; ++j) {
                array[j].onFocusLost(actionFactory);
            }
        }
    }

    // accessors for PendingDispatcher, which runs a dispatch queued from another thread
    static Object[] getPendingListeners(final HandlerList list) {
        return list.pendingListeners;
    }

    static Object getPendingArg(final HandlerList list) {
        return list.pendingArg;
    }

    /**
     * Each forward method calls the matching private dispatch method with its arguments unchanged.
     */
    static void forwardChanged(final HandlerList list, final Listener[] array, final Anchor anchor) {
        dispatchChanged(array, anchor);
    }

    static void forwardFocus(final HandlerList list, final FocusListener[] array, final ActionFactory actionFactory) {
        dispatchFocus(array, actionFactory);
    }

    /**
     * n and n2 go straight through as newIndex and oldIndex, so the caller must keep the order
     * stored in pendingArg.
     */
    static void forwardPosition(final HandlerList list, final PositionListener[] array, final int n, final int n2) {
        dispatchEvent(array, n, n2);
    }

    static void forwardUpdate(final HandlerList list, final UpdateListener[] array, final int n, final int n2) {
        dispatchIntEvent(array, n, n2);
    }

    static void forwardNamed(final HandlerList list, final NamedListener[] array, final String s, final VisualStyle visualStyle) {
        dispatchNamed(array, s, visualStyle);
    }
}
