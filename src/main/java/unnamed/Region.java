/*
 * Holds a rectangle as a left/top corner plus a Dimension, with tests for containing a rectangle
 * or a point and for overlapping another rectangle. Left and top can be changed later; the
 * constructor taking a Dimension stores that object as given, while the copy constructor builds a
 * new Dimension from the other region's width and height.
 */
package unnamed;

/**
 * A rectangular region.
 */
public final class Region {

    private int left;
    private int top;
    private Dimension size;

    public Region() {
        this.size = new Dimension();
    }

    public Region( int leftpos, int toppos, Dimension size) {
        this.left = leftpos;
        this.top = toppos;
        this.size = size;
    }

    public Region( int leftpos, int toppos, int width, int height ) {
        this.left = leftpos;
        this.top = toppos;
        this.size = new Dimension( width, height );
    }

    /**
     * Copy c'tor.
     * @param other
     */
    public Region( Region other ) {
        this( other.left, other.top, other.size.getWidth(), other.size.getHeight() );
    }

    public final Dimension getSize() {
        return size;
    }

    public final int getLeft() {
        return left;
    }

    public final int getTop() {
        return top;
    }

    public final String toString() {
        return ("x = " + this.left + " y = " + this.top + " size = " + this.size);
    }

    public final void setLeft( int newLeft ) {
        this.left = newLeft;
    }

    public final void setTop( int newTop ) {
        this.top = newTop;
    }

    /**
     * Edges are inclusive, so a rectangle identical to this one counts as contained.
     */
    public final boolean containsRect( int left2, int top2, int width, int height ) {
        if ((this.left <= left2)
                && (this.top <= top2)
                && ((this.left + this.size.getWidth()) >= (left2 + width))
                && ((this.top + this.size.getHeight()) >= (top2 + height))) {
            return true;
        }
        return false;
    }

    /**
     * The right and bottom edges count as inside: a region at 0,0 of size 10 by 10 contains the
     * point 10,10.
     */
    public final boolean containsPoint( int left, int top ) {
        if ((this.left <= left)
                && (this.top <= top)
                && ((this.left + this.size.getWidth()) >= left)
                && ((this.top + this.size.getHeight()) >= top)) {
            return true;
        }
        return false;
    }

    /**
     * @return <code>true</code> if this rectangle intersects the rectangle whose corner is at left, top with width and height.
     */
    public final boolean intersects( int left, int top, int width, int height ) {
        int width2 = this.size.getWidth();
        int height2 = this.size.getHeight();
        return rectsIntersect( this.left, this.top, width2, height2, left, top, width, height );
    }

    /**
     * @return <code>true</code> if both rectangles have a positive size and overlap; touching edges do not count.
     */
    public static boolean rectsIntersect( int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2 ) {
        // A zero or negative width or height on either rectangle means no overlap at all.
        if (w2 > 0 && h2 > 0 && w1 > 0 && h1 > 0) {
            int x2b = w2 + x2;
            int y2b = h2 + y2;
            int x2a = w1 + x1;
            int y2a = h1 + y1;
            // Rejects a rectangle that ends at or before the other one starts on either axis. For
            // 0,0,10,10 against 10,0,5,5 the first right edge x2a = 10 is at most x2 = 10, giving
            // false; against 5,5,10,10 no test holds, giving true.
            if ((x2b >= x2 && x2b <= x1) || (y2b >= y2 && y2b <= y1)
                    || (x2a >= x1 && x2a <= x2) || (y2a >= y1 && y2a <= y2)) {
                return false;
            }
            return true;
        }
        return false;
    }

}
