/*
 * Keeps free-form key/value attributes in a Hashtable that is created only when first needed, and
 * fills them from incoming packets. dispatch copies a Map through PacketParser.putAll, or reads an
 * ActionContext whose arguments are a single Map or alternating keys and values.
 */
package unnamed;

import java.util.Hashtable;

public class AttributeHolder extends PropertyHolder implements Bundle, Dispatcher {
    private Hashtable attributes;



    public final void dispatch(Object packet) {
       
        Object event = packet;
        Bundle target = this;
        if (event instanceof Map) {
            PacketParser.putAll(target, (Map) event);
        } else if (event instanceof ActionContext) {
            ActionContext ctx = (ActionContext) event;
            int targetCount = ctx.size();
            // Exactly one argument is read as a whole map. Any other count, zero included, is read
            // as key/value pairs, and each pair goes through the overridable setProperty.
            if( targetCount == 1 ) {
                Object single  = ctx.getArg(0);
                if( single instanceof Map) {
                    PacketParser.putAll(target, (Map) single);
                }
            }
            else {
                // entries come as key/value pairs
                for (int i = 0; i < targetCount; i += 2) {
                    Object key = ctx.getArg(i);
                    Object value = ctx.getArg(i + 1);
                    target.setProperty(key, value);
                }
            }
        }
    }

   

    public int handleEvent(int eventId, ActionContext ctx, int argCount) {
        return 0;
    }

   

    /**
     * A null value removes the key instead of being stored, since Hashtable rejects null values.
     */
    public void setProperty(Object key, Object value) {
        if (value != null) {
            if (attributes == null) {
                attributes = new Hashtable(4);
            }
            attributes.put(key, value);
        } else {
            if (attributes != null) {
                attributes.remove(key);
            }
        }
    }

   

    /**
     * Returns null both for a missing key and while no attribute has ever been set.
     */
    public Object getProperty(Object key) {
        if (attributes == null) {
            return null;
        }
        return attributes.get(key);
    }
}
