/*
 * Forwards focus changes to the event bus, posting to the wrapped item's onFocus target the
 * changed item paired with FALSE for a loss or TRUE for a gain.
 */
package unnamed;

final class ItemEventAdapter implements FocusListener {

    private ActionFactory item;

    ItemEventAdapter( ActionFactory item ) {
        this.item = item;
    }

    public final void onFocusLost( ActionFactory changedItem ) {
        EventBus.getInstance().post( item.onFocus, new Object[]{ changedItem, Boolean.FALSE } );
    }

    public final void onFocusGained( ActionFactory changedItem ) {
        EventBus.getInstance().post( item.onFocus, new Object[]{ changedItem, Boolean.TRUE } );
    }
}
