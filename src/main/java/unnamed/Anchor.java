/*
 * Wraps a source object with an x coordinate and a one-way finished flag, and exposes x, y and
 * source by string key through getProperty; any other key, or a key that is not a String, gives
 * null.
 */
package unnamed;

public final class Anchor extends PropertyHolder implements Bundle {

    /**
     * Both coordinates start at -1, so a constructor that sets no coordinate leaves
     * getProperty("x") returning -1.
     */
    private int xCoord = -1;
    private int yCoord = -1;
    private Object source;
    private boolean finished;

    public Anchor( Object o ) {
        source = o;
    }

    public Anchor( Object o, int xCoord ) {
        source = o;
        this.xCoord = xCoord;
    }

    public final Object getSource() {
        return source;
    }

    public final void finish() {
        finished = true;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final Object getProperty( Object key ) {
        if (key instanceof String) {
            String svar = (String) key;
            if (svar.equals("x")) {
                return new Integer( xCoord );
            } else if (svar.equals("y")) {
                return new Integer( yCoord );
            } else if (svar.equals( "source" )) {
                return source;
            }
        }
        return null;
    }
}
