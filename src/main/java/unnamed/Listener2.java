package unnamed;

/**
 * HandlerList calls one method or the other depending on hasFocus at dispatch time.
 */
public interface Listener2 {
    void onFocusGained(final ActionFactory p0);
    
    void onFocusLost(final ActionFactory p0);
}
