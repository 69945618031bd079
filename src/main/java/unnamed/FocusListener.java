/*
 * Callback pair for a component gaining or losing focus, each receiving that component.
 */
package unnamed;

public interface FocusListener {
    void onFocusGained(final ActionFactory component);
    
    void onFocusLost(final ActionFactory component);
}
