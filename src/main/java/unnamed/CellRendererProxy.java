/*
 * Adapts a script Bundle to list cell rendering. At construction it reads the target's
 * getListCellRendererComponent and getListFocusComponent properties and keeps whichever are
 * closures, or a fixed focus component. Later calls run those closures through the EventBus
 * context with the target as the first argument. Any result that is not an ActionFactory becomes
 * null.
 */
package unnamed;

public final class CellRendererProxy implements Attachable
{
    private Closure renderer;
    private Closure focusHandler;
    private ActionFactory focusComponent;
    private Bundle target;
    
    public CellRendererProxy(final Bundle target) {
        this.target = target;
        target.getProperty("actionPerformed");
        final Object property;
        if ((property = target.getProperty("getListCellRendererComponent")) instanceof Closure) {
            this.renderer = (Closure)property;
        }
        final Object property2;
        // A closure here wins over a fixed component; at most one of focusHandler and
        // focusComponent is ever set.
        if ((property2 = target.getProperty("getListFocusComponent")) instanceof Closure) {
            this.focusHandler = (Closure)property2;
        }
        else if (property2 instanceof ActionFactory) {
            this.focusComponent = (ActionFactory)property2;
        }
    }
    
    public final ActionFactory getRendererComponent(final ListView list, final Object value, final int index, final boolean focused) {
        if (this.renderer == null) {
            return null;
        }
        final Object call;
        // The arguments are target, list, value, the boxed index and a boxed focus flag.
        if ((call = EventBus.getContext().call(this.renderer, new Object[] { this.target, list, value, new Integer(index), focused ? Boolean.TRUE : Boolean.FALSE })) instanceof ActionFactory) {
            return (ActionFactory)call;
        }
        return null;
    }
    
    public final ActionFactory getFocusComponent(final ListView list) {
        if (this.focusHandler != null) {
            final Object call;
            if ((call = EventBus.getContext().call(this.focusHandler, new Object[] { this.target, list })) instanceof ActionFactory) {
                return (ActionFactory)call;
            }
            return null;
        }
        else if (this.focusComponent != null) {
            return this.focusComponent;
        }
        return null;
    }
}
