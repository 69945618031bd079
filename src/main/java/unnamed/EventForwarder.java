package unnamed;

/**
 * Relays position and update callbacks to one ListView.
 */
final class EventForwarder implements UpdateListener, PositionListener
{
    private ListView target;
    
    private EventForwarder(final ListView target, final byte b) {
        this.target = target;
    }
    
    @Override
    public final void onPosition(final int n, final int n2) {
        this.target.selectionChanged(n, n2);
    }
    
    @Override
    public final void onUpdate(final int n, final int n2) {
        // The target is repainted before it takes the data change.
        this.target.repaint();
        this.target.dataChanged(n, n2);
    }
    
    EventForwarder(final ListView target) {
        this(target, (byte)0);
    }
}
