package unnamed;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Hashtable;

/**
 * A bitmap font whose glyphs are tinted with the current drawing color.
 *
 * @see Bitmap
 */
final class GlowEffect extends TextBuffer {

    private Hashtable cache = new Hashtable();
    private String chars;

    private int color;
    private Bitmap bitmap;
    private int[] offsets;
    private int[] advances;
    private int width, height;

    private WeakReference cachedPixels;

    private int[] getPixels() {
        int[] p;
        // The pixel buffer is only weakly held and is rebuilt from the bitmap when it has been
        // collected.
        if (cachedPixels != null && (p = (int[]) cachedPixels.get()) != null) {
            return p;
        }
        int[] pixels = bitmap.toRgbArray();
        cachedPixels = new WeakReference( pixels );
        return pixels;
    }

    public GlowEffect( Bitmap original, int[] offsets, int[] advances, String chars ) {
        this.offsets = offsets;
        this.advances = advances;
        this.chars = chars;

        width = original.getWidth();
        height = original.getHeight();

        int[] p = new int[ width * height ];
        original.copyPixels( p, 0, 0, 0, width, height );
        // p[ x + ( width * y ) ] gives the pixel.

        // the red channel becomes the alpha channel, the color channels are cleared.
        for (int i = 0; i < p.length; i++) {
            // Moves the red channel into the alpha byte and drops the rest, so the glyph bitmap's
            // brightness becomes coverage for the tint.
            p[ i ] = (p[ i ] & 0xff0000) << 8;
        }

        bitmap = Bitmap.createRgb( p, width, height );
        cachedPixels = new WeakReference( p );
    }

    public final int indexOfChar( char x ) {
        int i = chars.indexOf( x );
        if ( i < 0 ) {
            return 0;
        }
        // Returns the advance of the character, or 0 for a character not in the font.
        return advances[i];
    }

    public final int getHeight() {
        return height;
    }

    private void applyColor( CanvasWrapper g ) {
        int i = 0;

        int newColor = g.getColor();

        // Tinted bitmaps are cached per color, so switching back to a recent color reuses its
        // image.
        if (newColor != color) {
            int n = newColor;
            // if the current color is not already stored, store it
            Integer nkey = new Integer( color );
            Integer key = new Integer( n );
            GlowEffect t = this;

            // Saves the current bitmap under the old color before the field is overwritten.
            if (t.cache.get( nkey ) == null) {
                t.cache.put( nkey, new WeakReference( t.bitmap ) );
            }

            color = n;

            // if this color has been previously stored, use that image
            Reference weakref = (WeakReference) t.cache.get( key );
            if (weakref != null) {
                Bitmap image = (Bitmap) weakref.get();

                if (image != null) {
                    t.bitmap = image;
                    i = 1;

                    // if the weak reference has expired, remove it
                } else {
                    t.cache.remove( key );
                }
            }

            // limit cache size
            if (t.cache.size() > 20) {
                // Evicts an arbitrary entry once more than 20 colors are cached.
                t.cache.remove( t.cache.keys().nextElement() );
            }
            if (i == 0) {

                // The stored color has its alpha bits cleared, so a later call with the same color
                // but a nonzero alpha will not match and rebuilds.
                color = newColor & 0x00ffffff;  // colour without alpha
                int[] pixels = getPixels();
                for (int j = 0; j < pixels.length; j++) {
                    // Keeps each pixel's alpha and replaces its color with the new tint.
                    pixels[j] = color | (pixels[j] & 0xff000000);
                }
                bitmap = Bitmap.createRgb( pixels, width, height );

            }
        }
    }


    /**
     * Raises the alpha of every visible pixel in the pixel buffer.
     */
    public final void setPhase( byte phase ) {
        int[] pixels = getPixels();
        for (int i = 0; i < pixels.length; i++) {
            int alpha = pixels[ i ] >>> 24;
            if (alpha != 0) {
                // Adds 30 to the alpha up to 255; only the pixel buffer changes, the bitmap is not
                // rebuilt here.
                pixels[i] = (Math.min( alpha + 30, 255) << 24) & 0xff000000 | color;
            }
        }
    }

    final void drawChars( CanvasWrapper g, char[] string, int _offset, int length, int x, int y ) {

        // text conversion
        if (Engine.getInstance().isTextConversionEnabled()) {
            for (int i = 0; i < length; i++) {
                if (Engine.getInstance().needsConversion(string[_offset + i])) {
                    // Converts the length characters from _offset; the converted copy starts at 0.
                    String s = Engine.getInstance().convertText(new String(string, _offset, length));
                    string = s.toCharArray();
                    _offset = 0;
                    length = s.length();
                    break;
                }
            }
        }

        applyColor( g );

        // store the clip, it is changed for every character
        int ox = g.getClipX();
        int oy = g.getClipY();
        int ow = g.getClipWidth();
        int oh = g.getClipHeight();

        GlowEffect self = this;

        // if the text area is definitely out of the clip, skip it
        if (oy <= y + self.height && oy + oh >= y) {
            for (int i = 0; i < length; i++) {

                char chr = string[ _offset + i ];
                int j;
                if ((j = self.chars.indexOf( chr )) < 0) {
                    continue;
                }
                // Clips to one glyph cell so only that glyph's slice of the shared strip bitmap is
                // drawn.
                g.clipRect( x, y, self.advances[ j ], self.height );
                if (g.getClipWidth() > 0 && g.getClipHeight() > 0) {
                    // draw only where the character area meets the original clip area

                    g.drawComponent( bitmap, x - self.offsets[j], y );
                }
                x += self.advances[j];

                // reset clip
                g.setClip( ox, oy, ow, oh );
            }
        }
    }

    public final int indexOfChars( char[] from, int offset, int length ) {
        int total = 0;
        for (int i = 0; i < length; i++) {
            total += indexOfChar( from[i + offset] );
        }
        return total;
    }

    public final int indexOfString( String from, int offset, int length ) {
        return indexOfChars( from.toCharArray(), offset, length );
    }

    public final int indexOf( String from ) {
        if (from == null || from.length() == 0) {
            return 0;
        }
        return indexOfString( from, 0, from.length() );
    }

    public final int getWidth() {
        return 0;
    }

    public final int getBaseline() {
        return 0;
    }

    public final int getFontStyle() {
        return 0;
    }

    public final boolean equals( Object _target ) {

        // equal if a pointer match.
        if (_target == this) {
            return true;
        }

        // also a match if the characters and glyph offsets are the same
        if (_target != null && _target.getClass() == this.getClass()) {

            GlowEffect target = (GlowEffect) _target;
            if (chars.equals(target.chars)) {
                // Compares only this instance's number of offsets; a shorter offsets array in the
                // target throws instead of returning false.
                for (int i = 0; i < offsets.length; i++) {
                    if (offsets[i] != target.offsets[i]) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }
}
