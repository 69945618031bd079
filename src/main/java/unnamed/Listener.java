/*
 * One-method callback that receives an Anchor when some state changes.
 */
package unnamed;

public interface Listener
{
    void onStateChanged(final Anchor anchor);
}
