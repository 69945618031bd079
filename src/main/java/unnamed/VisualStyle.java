/*
 * Holds the look of a component: colours, font, background image, type, alignment and gradient,
 * transparency, padding, margin, border and a layout painter. Apart from setLayout, each setter
 * changes a field only when the new value differs. It then normally sets a bit in dirtyFlags and
 * calls fireChange, which clears ref and notifies listeners by property name. The dirty bits
 * record which attributes were set locally, so copyFrom can take the rest from another style
 * without overwriting them. Scripted access runs through setProperty, getProperty and handleEvent,
 * which look names up in a static id table and pass unknown keys to the plain attribute store.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

public final class VisualStyle extends AttributeHolder implements Bundle, Dispatcher
{
    private static byte bgTransId = 0;
    private static byte getValueId = 0;
    private static byte setValueId = 0;
    /**
     * Maps the scripted names to Byte ids. setProperty and getProperty treat any key absent here
     * as a plain attribute.
     */
    private static Hashtable propertyIds;
    private static byte idCounter = 0;

    static {
        propertyIds = new Hashtable();
        // Each name takes the next counter value and copies it into its id field, giving bgTrans
        // 1, getValue 2 and setValue 3. getProperty's b >= getValueId test relies on getValue and
        // setValue coming after bgTrans.
        propertyIds.put("bgTrans", new Byte(++idCounter));
        bgTransId = idCounter;
        propertyIds.put("getValue", new Byte(++idCounter));
        getValueId = idCounter;
        propertyIds.put("setValue", new Byte(++idCounter));
        setValueId = idCounter;
    }

    /**
     * One bit per attribute in dirtyFlags; the values 4, 8 and 64 are not assigned to any
     * attribute.
     */
    private static final short FG_CHANGED = 1;
    private static final short BG_CHANGED = 2;
    private static final short BGIMAGE_CHANGED = 32;
    private static final short FONT_CHANGED = 16;
    private static final short TRANS_CHANGED = 128;
    private static final short PADDING_CHANGED = 256;
    private static final short MARGIN_CHANGED = 512;
    private static final short BORDER_CHANGED = 1024;
    private static final short BGTYPE_CHANGED = 2048;
    private static final short BGALIGN_CHANGED = 4096;
    private static final short BGGRADIENT_CHANGED = 8192;
    private HandlerList listeners;
    private Theme border = null;
    /**
     * Holds a bit for each attribute changed since construction or the last reset. The
     * constructors clear it at the end, so their own setter calls don't count.
     */
    private short dirtyFlags;
    private int bgColor = 0xffffff;
    private int fgColor = 0;
    private Bitmap bgImage;
    /**
     * Opacity 0 to 255 kept in a signed byte. Values above 127 read back negative unless masked
     * with 0xff, as setTransparencyByte does.
     */
    private byte transparency = (byte) 255;
    private TextBuffer font = TextBuffer.getBlank();
    private int[] padding = new int[4];
    private int[] margin = new int[4];
    private byte bgType = 1;
    private byte bgAlign = -95;
    /**
     * Gradient parameters: two Integer colours, then three Float factors. While this is null, the
     * getters return defaults.
     */
    private Object[] values;
    /**
     * fireChange sets this to null on every change.
     */
    WeakReference ref;
    private Painter layout;

   
    /**
     * Sets padding 3 and margin 2 on all sides. The flags are then cleared, because those setters
     * just raised PADDING_CHANGED and MARGIN_CHANGED, and a new style must count as unchanged so
     * copyFrom can fill it.
     */
    public VisualStyle() {
        setPadding(3, 3, 3, 3);
        setMargin(2, 2, 2, 2);
        dirtyFlags = 0;
    }

   

    public VisualStyle(VisualStyle source) {
        // Padding and margin arrays hold top, left, bottom, right at indexes 0 to 3, while the
        // setters take top, bottom, left, right, hence the 0, 2, 1, 3 order.
        this(source.fgColor, source.bgColor, source.font, source.getTransparency(), source.bgImage);
        setPadding(source.padding[0], source.padding[2], source.padding[1],
                   source.padding[3]);
        setMargin(source.margin[0], source.margin[2], source.margin[1],
                  source.margin[3]);
        setBorder(source.border);
        // Clearing here makes the copy start with no dirty bits, even where it differs from the
        // defaults. bgType and bgAlign are assigned directly afterwards, so they set no flags.
        dirtyFlags = 0;
        bgType = source.bgType;
        bgAlign = source.bgAlign;
        // Copied into a new array so gradient setters on the copy don't alter the source. The
        // elements are shared, which is fine because Integer and Float are immutable.
        if (source.values != null) {
            values = new Object[source.values.length];
            System.arraycopy(source.values, 0,
                             values, 0, values.length);
        }
    }

   

    /**
     * Assigns fields directly after this(), so only the default padding and margin setters ran,
     * and their flags were cleared there. The copy constructor passes the source's effective
     * transparency, which is 0xff whenever its background image is opaque or animated.
     */
    private VisualStyle(int fgColor, int bgColor, TextBuffer font,
                        byte trasparency, Bitmap bgImage) {
        this();
        this.fgColor = fgColor;
        this.bgColor = bgColor;
        this.font = font;
        transparency = trasparency;
        this.bgImage = bgImage;
    }

   
    /**
     * Takes each attribute from source only where this style has no dirty bit for it, so the style
     * inherits whatever was not set locally. The setters called here raise bits of their own, so
     * the flags are saved first and restored at the end. Inherited values therefore never count as
     * local changes, while listeners still get an event for each value that differs. Example: with
     * only FG_CHANGED set, everything but fgColor is copied, and dirtyFlags is 1 again afterwards.
     */
    public final void copyFrom(VisualStyle source) {

        short savedFlags = dirtyFlags;
       

        if ((dirtyFlags & VisualStyle.FG_CHANGED) == 0) {
            setFgColor(source.fgColor);
        }
        if ((dirtyFlags & VisualStyle.BG_CHANGED) == 0) {
            setBgColor(source.bgColor);
        }
        if ((dirtyFlags & VisualStyle.BGIMAGE_CHANGED) == 0) {
            setBgImageRef(source.bgImage);
        }
        if ((dirtyFlags & VisualStyle.BGTYPE_CHANGED) == 0) {
            setBgType(source.bgType);
        }
        if ((dirtyFlags & VisualStyle.BGALIGN_CHANGED) == 0) {
            setBgAlign(source.bgAlign);
        }
        // One dirty bit covers all five gradient factors, so they are copied as a unit. The source
        // getters return defaults when the source has no values array.
        if ((dirtyFlags & VisualStyle.BGGRADIENT_CHANGED) == 0) {
            setGradientFactorA(source.getGradientFactorA());
            setGradientFactorB(source.getGradientFactorB());
            setGradientFactorC(source.getGradientFactorC());
            setGradientFactorD(source.getGradientFactorD());
            setGradientFactorE(source.getGradientFactorE());
        }
        if ((dirtyFlags & VisualStyle.FONT_CHANGED) == 0) {
            setFont(source.font);
        }
        if ((dirtyFlags & VisualStyle.TRANS_CHANGED) == 0) {
            // Uses the source's effective transparency, which is 0xff if its background image is
            // opaque or animated. setTransparencyByte masks it back into 0 to 255.
            setTransparencyByte(source.getTransparency());
        }
        if ((dirtyFlags & VisualStyle.PADDING_CHANGED) == 0) {
            setPadding(source.padding[0], source.padding[2], source.padding[1],
                       source.padding[3]);
        }
        if ((dirtyFlags & VisualStyle.MARGIN_CHANGED) == 0) {
            setMargin(source.margin[0], source.margin[2], source.margin[1],
                      source.margin[3]);
        }
        if ((dirtyFlags & VisualStyle.BORDER_CHANGED) == 0) {
            setBorder(source.border);
        }

        dirtyFlags = savedFlags;

       
    }

    /**
     * True once a tracked setter has changed a value since construction or reset; values inherited
     * by copyFrom don't count.
     */
    public final boolean hasChanges() {
        return (dirtyFlags != 0);
    }

    public final int getBgColor() {
        return bgColor;
    }

    public final Bitmap getBgImage() {
        return bgImage;
    }

    public final byte getBgType() {
        return bgType;
    }

    public final byte getBgAlign() {
        return bgAlign;
    }

    /**
     * The gradient getters read the values array when it is present and long enough. Otherwise
     * they return the same defaults getValues would create: 0xffffff, 0, 0.5, 0.5 and 1.0.
     */
    public final int getGradientFactorA() {
        if ((values != null) && (values.length > 1)) {
            return ((Integer) values[0]).intValue();
        }
        return 0xffffff;
    }

    public final int getGradientFactorB() {
        if ((values != null) && (values.length > 1)) {
            return ((Integer) values[1]).intValue();
        }
        return 0x0;
    }

    public final float getGradientFactorC() {
        if ((values != null) && (values.length > 2)) {
            return ((Float) values[2]).floatValue();
        }
        return 0.5f;
    }

    public final float getGradientFactorD() {
        if ((values != null) && (values.length > 3)) {
            return ((Float) values[3]).floatValue();
        }
        return 0.5f;
    }

    public final float getGradientFactorE() {
        if ((values != null) && (values.length > 4)) {
            return ((Float) values[4]).floatValue();
        }
        return 1.0f;
    }

    /**
     * Each gradient setter creates the array on demand through getValues. On a change it replaces
     * the element, raises BGGRADIENT_CHANGED and fires a bgGradient event.
     */
    private void setGradientFactorA(int value) {
        if (((Integer) getValues()[0]).intValue() != value) {
            getValues()[0] = new Integer(value);
            dirtyFlags |= BGGRADIENT_CHANGED;
            fireChange("bgGradient");
        }
    }

    private void setGradientFactorB(int value) {
        if (((Integer) getValues()[1]).intValue() != value) {
            getValues()[1] = new Integer(value);
            dirtyFlags |= BGGRADIENT_CHANGED;
            fireChange("bgGradient");
        }
    }

    private void setGradientFactorC(float value) {
        if (((Float) getValues()[2]).floatValue() != value) {
            getValues()[2] = new Float(value);
            dirtyFlags |= BGGRADIENT_CHANGED;
            fireChange("bgGradient");
        }
    }

    private void setGradientFactorD(float value) {
        if (((Float) getValues()[3]).floatValue() != value) {
            getValues()[3] = new Float(value);
            dirtyFlags |= BGGRADIENT_CHANGED;
            fireChange("bgGradient");
        }
    }

    private void setGradientFactorE(float value) {
        if (((Float) getValues()[4]).floatValue() != value) {
            getValues()[4] = new Float(value);
            dirtyFlags |= BGGRADIENT_CHANGED;
            fireChange("bgGradient");
        }
    }

   
    public final int getFgColor() {
        return fgColor;
    }


    public final TextBuffer getFont() {
        return font;
    }

    /**
     * Counts as a real change, so BGIMAGE_CHANGED is raised.
     */
    public final void setBgImageRef(Bitmap bgImage) {
        setBgImageRef(bgImage, false);
    }

    public final void setBgColor(int color) {
        if (bgColor != color) {
            bgColor = color;
            dirtyFlags |= BG_CHANGED;
            fireChange("bgColor");
        }
    }

    public final void setBgType(byte newType) {
        if (bgType != newType) {
            bgType = newType;
            dirtyFlags |= BGTYPE_CHANGED;
            fireChange("bgType");
        }
    }

    public final void setBgAlign(byte align) {
        if (bgAlign != align) {
            bgAlign = align;
            dirtyFlags |= BGALIGN_CHANGED;
            fireChange("bgAlign");
        }
    }

   
    public final void setFgColor(int color) {
        if (fgColor != color) {
            fgColor = color;
            dirtyFlags |= FG_CHANGED;
            fireChange("fgColor");
        }
    }

    /**
     * Compares with equals, so an equal but distinct font is not a change. Setting null over a
     * font does fire, since equals(null) is false by the Object.equals contract.
     */
    public final void setFont(TextBuffer font) {
        if ((this.font == null && font != null)
            || (this.font != null && !this.font.equals(font))) {
            this.font = font;
            dirtyFlags |= FONT_CHANGED;
            fireChange("font");
        }
    }

    /**
     * The stored value is left as it is, so it applies again once the image is removed or replaced
     * by one that is neither opaque nor animated.
     */
    public final byte getTransparency() {
        // A background image that is opaque or animated forces full opacity (0xff),
        // whatever transparency was set.
        if (bgImage != null && (bgImage.isOpaque() || bgImage.isAnimated())) {
            return (byte) 0xff;
        }
        return transparency;
    }

    /**
     * Masks the signed byte to 0 to 255 so it passes setTransparencyValue's range check; (byte)
     * 0xff becomes 255, not -1.
     */
    private void setTransparencyByte(byte trans) {
        setTransparencyValue(trans & 0xff, false);
    }

    /**
     * Accepts 0 to 255; anything else throws IllegalArgumentException.
     */
    public final void setTransparency(int trans) {
        setTransparencyValue(trans, false);
    }

    /**
     * Parameters are top, bottom, left, right, which is not the array's index order. A negative
     * side throws before anything is stored. A change to any side writes all four and fires a
     * single padding event.
     */
    public final void setPadding(int top, int bottom, int left, int right) {
        if (left < 0 || bottom < 0 || top < 0 || right < 0) {
            throw new IllegalArgumentException("padding cannot be negative");
        }
        if (padding[ActionFactory.LEFT] != left || padding[ActionFactory.RIGHT] != right || padding[ActionFactory.TOP] != top
            || padding[ActionFactory.BOTTOM] != bottom) {
            padding[ActionFactory.LEFT] = left;
            padding[ActionFactory.RIGHT] = right;
            padding[ActionFactory.TOP] = top;
            padding[ActionFactory.BOTTOM] = bottom;
            dirtyFlags |= PADDING_CHANGED;
            fireChange("padding");
        }
    }

    /**
     * Same rules as setPadding, applied to the margin array with MARGIN_CHANGED.
     */
    public final void setMargin(int top, int bottom, int left, int right) {
        if (left < 0 || bottom < 0 || top < 0 || right < 0) {
            throw new IllegalArgumentException("margin cannot be negative");
        }
        if (margin[ActionFactory.LEFT] != left || margin[ActionFactory.RIGHT] != right || margin[ActionFactory.TOP] != top
            || margin[ActionFactory.BOTTOM] != bottom) {
            margin[ActionFactory.LEFT] = left;
            margin[ActionFactory.RIGHT] = right;
            margin[ActionFactory.TOP] = top;
            margin[ActionFactory.BOTTOM] = bottom;
            dirtyFlags |= MARGIN_CHANGED;
            fireChange("margin");
        }

    }

    /**
     * Orientation 0 to 3 indexes padding as top, left, bottom, right; others throw.
     */
    public final int getPaddingOriented(boolean rightToLeft, int orientation) {
        if (orientation < 0 || orientation > 3) {
            throw new IllegalArgumentException("wrong orientation "
                                               + orientation);
        }
        // mirrored layouts swap orientations 1 and 3
        if (rightToLeft) {
            switch (orientation) {
                case 1:
                    orientation = 3;
                    break;
                case 3:
                    orientation = 1;
                    break;
            }
        }
        return padding[orientation];
    }

    /**
     * Calls Toolkit's refresh before reading, then reads without mirroring.
     */
    public final int getPaddingAt(int orientation) {
        Toolkit.getInstance().refresh();
        return getPaddingOriented(false, orientation);
    }

    /**
     * Same as getPaddingAt, for the margin.
     */
    public final int getMarginAt(int orientation ) {
        Toolkit.getInstance().refresh();
        return getMarginOriented(false, orientation);
    }

    /**
     * Mirrors like getPaddingOriented: with rightToLeft, orientations 1 and 3 swap.
     */
    public final int getMarginOriented(boolean rightToLeft, int orientation) {
        if (orientation < 0 || orientation > 3) {
            throw new IllegalArgumentException("wrong orientation "
                                               + orientation);
        }
        if (rightToLeft) {
            switch (orientation) {
                case 1:
                    orientation = 3;
                    break;
                case 3:
                    orientation = 1;
                    break;
            }
        }
        return margin[orientation];
    }

    /**
     * The two 0.5 slots share one Float. The setters replace elements instead of changing them, so
     * they stay independent.
     */
    private Object[] getValues() {
        if (values == null) {
            Float f = new Float(0.5f);
            values = new Object[] {new Integer(0xffffff),
                                   new Integer(0), f, f, new Float(1.0f)
            };
        }
        return values;
    }

    /**
     * Stores the array without checks. The gradient setters cast index 0 and 1 to Integer and 2 to
     * 4 to Float, so an array set here needs five elements of those types.
     */
    final void setValues(Object[] values) {
        this.values = values;
    }

    /**
     * The range check comes before the comparison, so an out-of-range value throws even when
     * nothing would change.
     */
    private void setTransparencyValue(int trans, boolean silent) {
        if (trans < 0 || trans > 255) {
            throw new IllegalArgumentException(
                    "valid values are between 0-255");
        }
        if (transparency != (byte) trans) {
            transparency = (byte) trans;
            dirtyFlags |= TRANS_CHANGED;
            fireChange("transparency");
        }
    }

    /**
     * Sets one side by raw index 0 to 3, without mirroring. With silent true the margin event
     * still fires but MARGIN_CHANGED stays clear, so copyFrom may later overwrite the value.
     */
    public final void setMarginAt(int orientation, int newValue,
                                  boolean silent) {
        if (orientation < 0 || orientation > 3) {
            throw new IllegalArgumentException("wrong orientation "
                                               + orientation);
        }
        if (newValue < 0) {
            throw new IllegalArgumentException("margin cannot be negative");
        }
        if (margin[orientation] != newValue) {
            margin[orientation] = newValue;
            if (!silent) {
                dirtyFlags |= MARGIN_CHANGED;
            }
            fireChange("margin");
        }
    }

    /**
     * Compares by reference. With referencesOnly true the image is replaced and announced, but
     * BGIMAGE_CHANGED stays clear, so copyFrom still treats the image as inherited.
     */
    public final void setBgImageRef(Bitmap image, boolean referencesOnly) {
        if (bgImage != image) {
            bgImage = image;
            if (!referencesOnly) {
                dirtyFlags |= BGIMAGE_CHANGED;
            }
            fireChange("bgImage");
        }
    }

    /**
     * Runs after the field has changed. It clears ref even when no listener exists, then passes
     * the property name and this style to the listeners.
     */
    private void fireChange(String propertyName) {
       
        ref = null;
        if (listeners == null) {
            return;
        }
       
        listeners.fireNamedEvent(propertyName, this);

    }

    /**
     * The list is created on first registration, so a style with no listeners fires no events.
     */
    public final void addListener(NamedListener listener) {
        if (listeners == null) {
            listeners = new HandlerList();
        }
        listeners.addListener(listener);
    }

    public final void removeListener(NamedListener listener) {
        if (listeners != null) {
            listeners.removeListener(listener);
        }
    }

    /**
     * Clears every dirty bit, so copyFrom can overwrite all attributes again.
     */
    final void reset() {
        dirtyFlags = 0;
    }

    /**
     * Uses the same equals-based comparison as setFont.
     */
    public final void setBorder(Theme border) {
        if ((this.border == null && border != null)
            || (this.border != null && !this.border.equals(border))) {
            this.border = border;
            dirtyFlags |= BORDER_CHANGED;
            fireChange("border");
        }
    }

    public final Theme getBorder() {
        return border;
    }

    public final Painter getLayout() {
        return layout;
    }

    /**
     * No dirty bit and no event, so neither copyFrom nor the copy constructor passes the layout
     * on.
     */
    public final void setLayout(Painter layout) {
        this.layout = layout;
    }

    /**
     * Keys in propertyIds never reach the plain attribute store. Only bgTrans is writable, and
     * only from an Integer, whose low byte is masked to 0 to 255; 300 keeps its low byte and
     * becomes 44. Other known keys and non-Integer values are ignored.
     */
    public final void setProperty(Object key, Object value) {
        Object o = propertyIds.get(key);
        if (!(o instanceof Byte)) {
            if (o == null) {
                super.setProperty(key, value);
            }
            return;
        }
        byte b = ((Byte) o).byteValue();
        if (b == bgTransId && value instanceof Integer) {
            setTransparencyByte(((Integer) value).byteValue());
        }
    }

    /**
     * getValue and setValue, whose ids are at or above getValueId, return a LazyValue bound to
     * this style and the id. Keys absent from propertyIds are read from AttributeHolder's table.
     */
    public final Object getProperty(Object key) {
        Object o = propertyIds.get(key);
        if (!(o instanceof Byte)) {
            if (o == null) {
                o = super.getProperty(key);
            }
            return o;
        }
        byte b = ((Byte) o).byteValue();
        if (b == bgTransId) {
            return new Integer(getTransparency());
        }
        if (b >= getValueId) {
            return new LazyValue(this, b);
        }
        return null;

    }

    /**
     * Handles the getValue and setValue calls, whose ids come from propertyIds. The first argument
     * must be a String name, or the cast throws. getValue with one argument pushes that attribute
     * and returns 1. setValue with a name and a value goes through applyAttribute; it and every
     * other id or argument count return 0.
     */
    public final int handleEvent(int eventId, ActionContext ctx, int argc) {
        if (argc > 0) {
            String name = (String) ctx.getArg(0);
            if (eventId == getValueId) {
                if (argc == 1) {
                    if ("bgColor".equals(name)) {
                        ctx.push(new Integer(bgColor));
                    } else if ("fgColor".equals(name)) {
                        ctx.push(new Integer(fgColor));
                    } else if ("font".equals(name)) {
                        ctx.push(font);
                    } else if ("bgImage".equals(name)) {
                        ctx.push(bgImage);
                    } else if ("transparency".equals(name)) {
                        ctx.push(new Integer(getTransparency()));
                    } else if ("bgType".equals(name)) {
                        ctx.push(new Integer(bgType));
                    } else if ("bgAlign".equals(name)) {
                        ctx.push(new Integer(bgAlign));
                    }
                    return 1;
                }
            } else if (eventId == setValueId) {
                if (argc == 2) {
                    applyAttribute(name, ctx.getArg(1));
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * Unknown names and null are ignored. bgColor, fgColor, font, bgImage and border apply only
     * when the value has the expected type. transparency, bgType and bgAlign cast to Integer
     * directly, so another type throws ClassCastException, and bgType and bgAlign keep only the
     * low byte. margin and padding accept only a String.
     */
    public final void applyAttribute(String name, Object value) {
        if ("bgColor".equals(name) && value instanceof Integer) {
            setBgColor(((Integer) value).intValue());
        } else if ("fgColor".equals(name) && value instanceof Integer) {
            setFgColor(((Integer) value).intValue());
        } else if ("font".equals(name) && value instanceof TextBuffer) {
            setFont((TextBuffer) value);
        } else if ("bgImage".equals(name) && value instanceof Bitmap) {
            setBgImageRef((Bitmap) value, false);
        } else if ("border".equals(name) && value instanceof Theme) {
            setBorder((Theme) value);
        } else if ("transparency".equals(name)) {
            setTransparencyValue(((Integer) value).intValue(), false);
        } else if ("bgType".equals(name)) {
            setBgType(((Integer) value).byteValue());
        } else if ("bgAlign".equals(name)) {
            setBgAlign(((Integer) value).byteValue());
        } else if ("margin".equals(name)) {
            if (value instanceof String) {
                // The parsed box (left, right, top, bottom) is passed on as top, bottom, left,
                // right to match setMargin's parameters.
                int[] margins = Toolkit.parseBox(((String) value).trim());
                setMargin(margins[2], margins[3], margins[0], margins[1]);
            }
        } else if ("padding".equals(name)) {
            if (value instanceof String) {
                int[] paddings = Toolkit.parseBox(((String) value).trim());
                // Same reordering as the margin branch above.
                setPadding(paddings[2], paddings[3], paddings[0], paddings[1]);
            }
        }
    }


}
