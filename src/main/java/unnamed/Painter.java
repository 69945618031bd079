/*
 * Declares one callback that paints into a canvas wrapper within a given region.
 */
package unnamed;

public interface Painter {
    void paint( CanvasWrapper g, Region r );
}
