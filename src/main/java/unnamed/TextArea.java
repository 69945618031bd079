/*
 * Text component that stores a string, wraps it into lines for the current width and leaves
 * painting and sizing to the toolkit's UI manager. getWrappedLines caches the wrapped lines and
 * rebuilds them when the text changes or the usable width changes; getLineCount, getRows and
 * layout all go through it. Key and pointer handling scroll by lines or pages and, for editable
 * areas, call Engine.editText to open the editor. Script access goes through setProperty,
 * getProperty and handleEvent, which map property names to small byte ids held in propertyIds.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class TextArea extends ActionFactory
{
    /**
     * Default maxSize for the shorter constructors; the String constructor raises it to the text
     * length when the text is longer.
     */
    private static int defaultWidth = 124;
    private static boolean enabled = false;
    private static boolean locked = false;
    private int scrollUnits = 1;
    /**
     * Characters turned into spaces in the char copy used for wrapping, so tabs and carriage
     * returns become break points.
     */
    private String whitespaceChars = "\t\r";
    private int selectionStart = 0;
    private String text = "";
    private boolean editable = true;
    /**
     * Raised by setText to one more than the text length when the text is longer; passed to
     * editText as the limit.
     */
    private int maxSize = defaultWidth;
    /**
     * Minimum row count; the constructors reject values below 1.
     */
    private int rows = 1;
    private int columns = 3;
    private Vector wrappedLines;
    /**
     * Usable width the cache was built for: the item width minus the paddings on sides 3 and 1; it
     * is -1 until the first build.
     */
    private int wrapWidth = -1;
    private int padding = 2;
    /**
     * Set on every key press to whether the game key was 8; checked and cleared by keyReleased.
     */
    private boolean scrolling;
    private Vector listeners = null;
    /**
     * When true, getRows and the wrap limit use at least the wrapped line count.
     */
    private boolean growByContent = true;
    /**
     * Character whose width serves as the per-character width when estimating how many characters
     * fit on a line.
     */
    private static char sizingChar = 'W';
    private int alignment = 1;
    /**
     * Alignment used for layout, mirrored from alignment by setAlignment in right-to-left layout.
     */
    private int layoutAlignment = isRtl() ? 3 : 1;
    /**
     * Running pixel width of the line being built in getWrappedLines.
     */
    private int lineWidth;
    private static Hashtable propertyIds;
    /**
     * The listener set by setChangeListener, kept so that a new one can replace it in the list.
     */
    private Listener changeHandler = null;
    
    
    /**
     * Builds an empty area with 1 row, 20 columns and the default maxSize.
     */
    public TextArea(final int n, final int n2) {
        this("", TextArea.defaultWidth, 1, 20, 0);
    }
    
    public TextArea(final String s, final int n, final int b) {
        this(s, TextArea.defaultWidth, n, b, 0);
    }
    
    public TextArea(final String s) {
        // Single-row area whose maxSize is at least the text length; a null s throws here, because
        // length is read first.
        this(s, Math.max(TextArea.defaultWidth, s.length()), 1, 3, 0);
    }
    
    public TextArea() {
        this("");
    }
    
    private TextArea(final String t, final int maxSize, final int rows, final int columns, final int n) {
        this.setUiid("TextArea");
        this.setTitle(Toolkit.getInstance().getString("edit", "Edit"));
        this.maxSize = maxSize;
        // setText may raise maxSize past the given value when the text is longer.
        this.setText(t);
        selectionStart = 0;
        if (rows <= 0) {
            throw new IllegalArgumentException("rows must be positive");
        }
        // columns must exceed 1 unless the area is a single row: rows 1 with columns 0 is
        // accepted, rows 2 with columns 1 is not.
        if (columns <= 1 && rows != 1) {
            throw new IllegalArgumentException("columns must be larger than 1");
        }
        this.rows = rows;
        this.columns = columns;
        this.setSmoothScroll(Toolkit.getInstance().getUiManager().isSmoothScroll());
    }
    
    public final int getSelectionStart() {
        return selectionStart;
    }
    
    protected static boolean isNewlineKey(final int n) {
        return n == 10;
    }
    
    @Override
    public final void setWidth(final int n) {
        super.setWidth(n);
        // Rebuilds the wrapped-line cache right away, since the usable width has changed.
        this.getWrappedLines();
    }
    
    public void setText(String value) {
        text = ((value != null) ? value : "");
        this.setDirty(true);
        // A maxSize of 124 with a 200-character text becomes 201.
        if (maxSize < text.length()) {
            maxSize = text.length() + 1;
        }
        this.setScrollX(0);
        this.setScrollY(0);
        // Drops the cache so that the next getWrappedLines rewraps the new text.
        this.wrappedLines = null;
        this.repaint();
    }
    
    public final String getText() {
        return text;
    }
    
    public final boolean isEditable() {
        return editable;
    }
    
    public void setEditable(final boolean editable) {
        this.editable = editable;
    }
    
    public final int getMaxSize() {
        return maxSize;
    }
    
    @Override
    public void keyPressed(final int n) {
        // Page size in lines is the item height over the line height (font height plus padding),
        // by integer division: height 100, font 14 and padding 2 give 6.
        final int visibleLines = this.getHeight() / (this.padding + this.getStyle().getFont().getHeight());
        super.keyPressed(n);
        final int gameKey;
        // Game key 8 marks a press that keyReleased may turn into opening the editor.
        final boolean scrolling = (gameKey = Engine.getInstance().getGameKey(n)) == 8;
        this.scrolling = scrolling;
        final Region region = new Region(this.getX(), this.getY(), this.getWidth(), this.getHeight());
        final TextBuffer font = this.getStyle().getFont();
        if (gameKey == 6) {
            // Game key 6 scrolls one step down unless the item's bottom already reaches the
            // wrapped text height; in that case the key is left unconsumed.
            if (this.getY() + this.getHeight() >= (this.padding + this.getStyle().getFont().getHeight()) * this.getLineCount()) {
                this.setConsumed(false);
                return;
            }
            // One step is scrollUnits lines, each font height plus padding.
            region.setTop(region.getTop() + (font.getHeight() + this.padding) * scrollUnits);
            this.scrollTo(region, this);
        }
        else if (gameKey == 1) {
            if (this.getY() <= 0) {
                this.setConsumed(false);
                return;
            }
            // Clamped so that scrolling up never targets a position above 0.
            region.setTop(Math.max(0, region.getTop() - (font.getHeight() + this.padding) * scrollUnits));
            this.scrollTo(region, this);
        }
        else if (gameKey == 2) {
            if (this.getY() > 0) {
                // Game key 2 pages up by visibleLines lines and consumes the key even when already
                // at the top.
                region.setTop(Math.max(0, region.getTop() - (font.getHeight() + this.padding) * visibleLines));
                this.scrollTo(region, this);
            }
            this.setConsumed(true);
            return;
        }
        else {
            // Any key other than 1, 2, 5 or 6 returns without changing the consumed state.
            if (gameKey != 5) {
                return;
            }
            // Game key 5 pages down by visibleLines lines when content remains below.
            if (this.getY() + this.getHeight() < (this.padding + this.getStyle().getFont().getHeight()) * this.getLineCount()) {
                region.setTop(region.getTop() + (font.getHeight() + this.padding) * visibleLines);
                this.scrollTo(region, this);
            }
        }
        this.setConsumed(true);
    }
    
    @Override
    protected void onRefresh() {
        refresh();
    }
    
    @Override
    protected boolean canEdit() {
        return editable;
    }
    
    public void keyReleased(final int n) {
        final int gameKey = Engine.getInstance().getGameKey(n);
        // a fire or newline key released after a fire press opens the editor
        if (editable && scrolling && (gameKey == 8 || isNewlineKey(n))) {
            scrolling = false;
            refresh();
            return;
        }
    }
    
    public final boolean isScrollable() {
        // Scrollable only with a scroll bar and when the content is higher than the item.
        return this.hasScrollBar() && this.createFocusStyle().getHeight() > this.getHeight();
    }
    
    /**
     * Opens the editor only when editable; keyReleased, pointerReleased and onRefresh all come
     * through here.
     */
    void refresh() {
        if (this.editable) {
            this.notifyEditListeners();
        }
    }
    
    final void notifyEditListeners() {
        // Passes maxSize as the limit, together with the current selection start and text, to the
        // engine's editor.
        Engine.getInstance().editText(this, maxSize, selectionStart, text);
    }
    
    @Override
    public final void pointerHover(final int[] array, final int[] array2) {
        this.repaint();
    }
    
    @Override
    public final void pointerHoverReleased(final int[] array, final int[] array2) {
        this.repaint();
    }
    
    @Override
    public void pointerReleased(final int n, final int n2) {
        // After a drag the release only ends the drag; it does not open the editor.
        if (this.isDragged()) {
            super.pointerReleased(n, n2);
            return;
        }
        super.pointerReleased(n, n2);
        if (this.editable) {
            this.refresh();
        }
    }
    
    @Override
    void onShow() {
        super.onShow();
        // The consumed flag is set while shown only when isScrollable holds, and onHide clears it.
        this.setConsumed(this.isScrollable());
    }
    
    @Override
    void onHide() {
        super.onHide();
        this.setConsumed(false);
    }
    
    public final int getColumns() {
        return columns;
    }
    
    public final int getRows() {
        if (growByContent) {
            // With growByContent, this is the larger of the minimum rows and the wrapped line
            // count: 2 minimum rows and 5 wrapped lines give 5.
            return Math.max(rows, this.getLineCount());
        }
        return rows;
    }
    
    public final int getMinRows() {
        return rows;
    }
    
    final void updateLayout() {
        // Brings the line cache up to date with the current width before the base layout runs.
        this.getWrappedLines();
        super.updateLayout();
    }
    
    /**
     * Returns the cached lines and rebuilds them when there is no cache or the usable width has
     * moved. The rebuild scans a char copy of the text and adds lines until every character is
     * placed. A multiline area keeps the whole text as one line, and an empty text gives no lines.
     */
    private Vector getWrappedLines() {
        if (this.wrappedLines == null || wrapWidth != this.getWidth() - this.getStyle().getPaddingOriented(false, 3) - this.getStyle().getPaddingOriented(false, 1)) {
            final VisualStyle style = this.getStyle();
            this.wrappedLines = new Vector();
            this.wrapWidth = this.getWidth() - style.getPaddingOriented(false, 3) - style.getPaddingOriented(false, 1);
            if (this.isMultiline()) {
                this.wrappedLines.addElement(text);
            }
            else if (text != null && !text.equals("")) {
                final char[] charArray = this.text.toCharArray();
                int maxLines = rows;
                if (growByContent) {
                    // getLineCount re-enters this method, finds the new empty cache with the width
                    // already set, and returns 0, so maxLines stays at rows here.
                    maxLines = Math.max(maxLines, this.getLineCount());
                }
                final TextBuffer font = style.getFont();
                // charWidth is the font's measure of sizingChar, used below as the width of one
                // character.
                final int charWidth = font.indexOfChar(sizingChar);
                final int horizontalPadding = style.getPaddingOriented(false, RIGHT) + style.getPaddingOriented(false, LEFT);
                int availableWidth;
                // With no usable width yet, the width falls back to a character count times
                // charWidth: columns if positive, else the text length, taking the smaller of that
                // count and the screen width minus padding.
                if ((availableWidth = this.getWidth() - horizontalPadding) <= 0) {
                    if (columns <= 0) {
                        availableWidth = Math.min(Engine.getInstance().getWidth() - horizontalPadding, this.text.length()) * charWidth;
                    }
                    else {
                        availableWidth = Math.min(Engine.getInstance().getWidth() - horizontalPadding, columns) * charWidth;
                    }
                }
                // At least 1, so that a tiny area still advances: width 100 with charWidth 8 gives
                // 12.
                final int charsPerLine = Math.max(1, availableWidth / charWidth);
                int lineStart = 0;
                final int length;
                // leave room for the scroll bar when the text needs more lines than shown
                if ((length = charArray.length) / charsPerLine > Math.max(2, maxLines)) {
                    // Only availableWidth narrows here, and charsPerLine keeps its value; with 10
                    // characters per line and 3 maximum lines, a 40-character text gives 40 / 10 =
                    // 4 > 3 and triggers this.
                    availableWidth = availableWidth - Toolkit.getInstance().getUiManager().getScrollWidth() - charWidth / 2;
                }
                final String whitespaceChars = this.whitespaceChars;
                // lineStart is where the current line starts and scanStart where scanning begins. Only the
                // first line skips ahead charsPerLine characters; later lines scan from their own
                // start, since scanStart = lineStart.
                for (int scanStart = Math.max(Math.min(length - 1, charsPerLine), 0); scanStart < length; scanStart = lineStart) {
                    if (scanStart > length) {
                        scanStart = length;
                    }
                    int breakAt = -1;
                    String value = "";
                    int fitEnd = scanStart;
                    this.lineWidth = 0;
                    // Measures the characters skipped at the start of the first line, so the
                    // running width includes them.
                    if (scanStart != lineStart) {
                        this.lineWidth = font.indexOfChars(charArray, lineStart, scanStart - lineStart);
                    }
                    int scanPos;
                    // extend the line until it is full, remembering the last break point
                    for (scanPos = scanStart; scanPos < length; ++scanPos) {
                        char c = charArray[scanPos];
                        this.lineWidth += font.indexOfChar(c);
                        // The character at scanPos does not fit and ends the line.
                        if (this.lineWidth >= availableWidth) {
                            break;
                        }
                        if (whitespaceChars.indexOf(c) >= 0) {
                            charArray[scanPos] = ' ';
                            c = ' ';
                        }
                        // A space or newline within the fitting width is kept as the latest break;
                        // a newline also ends the scan.
                        if (c == ' ' || c == '\n') {
                            breakAt = scanPos;
                            if (c == '\n') {
                                break;
                            }
                        }
                        ++fitEnd;
                    }
                    // Stopping at the end of the text, or on a space or newline, makes the stop
                    // position itself the break.
                    if (scanPos == length || charArray[scanPos] == ' ' || charArray[scanPos] == '\n') {
                        breakAt = scanPos;
                    }
                    if (breakAt != -1) {
                        final int newline;
                        // An earlier newline inside the line takes precedence over the break that
                        // was found.
                        if ((newline = indexOfNewline(charArray, '\n', lineStart, breakAt - lineStart)) >= 0 && newline < breakAt) {
                            breakAt = newline;
                        }
                        value = new String(charArray, lineStart, breakAt - lineStart);
                        // The break character itself is skipped, so it never starts the next line.
                        lineStart = breakAt + 1;
                    }
                    else {
                        // No break point was found while scanning forward, so search backward from
                        // scanStart for a space, newline or tab.
                        for (int backPos = scanStart; breakAt == -1 && backPos >= lineStart; --backPos) {
                            final char c;
                            // Only the span from lineStart back to scanStart is searched; on lines
                            // after the first, that is the single character at lineStart.
                            if ((c = charArray[backPos]) == ' ' || c == '\n' || c == '\t') {
                                breakAt = backPos;
                                final int newline;
                                if ((newline = indexOfNewline(charArray, '\n', lineStart, backPos - lineStart)) >= 0 && newline < breakAt) {
                                    breakAt = newline;
                                }
                                value = new String(charArray, lineStart, breakAt - lineStart);
                                lineStart = breakAt + 1;
                            }
                        }
                        if (breakAt == -1) {
                            // no break point: cut the word where the line is full
                            if (fitEnd <= lineStart) {
                                fitEnd = lineStart + 1;
                            }
                            value = new String(charArray, lineStart, fitEnd - lineStart);
                            lineStart = fitEnd;
                        }
                    }
                    this.wrappedLines.addElement(value);
                }
            }
            this.setDirty(true);
        }
        return wrappedLines;
    }
    
    public final int getLineCount() {
        final Vector wrappedLines;
        final int size = (wrappedLines = this.getWrappedLines()).size();
        return size;
    }
    
    public final String getLine(final int n) {
        final Vector wrappedLines;
        final String s = (String)(wrappedLines = this.getWrappedLines()).elementAt(n);
        return s;
    }
    
    /**
     * Returns the index of the first '\n' in chars[start, start + count), clipped to the array end, or -1.
     * The c parameter is not consulted.
     */
    private static int indexOfNewline(final char[] chars, final char c, final int start, final int count) {
        for (int i = start; i < chars.length && i < start + count; ++i) {
            if (chars[i] == '\n') {
                return i;
            }
        }
        return -1;
    }
    
    public final int getPadding() {
        return padding;
    }

    @Override
    public void paint(final CanvasWrapper canvasWrapper) {
        Toolkit.getInstance().getUiManager().paintTextArea(canvasWrapper, this);
    }

    protected Dimension calcPreferredSize() {
        return Toolkit.getInstance().getUiManager().getTextAreaSize(this, true);
    }
    
    protected final Dimension createFocusStyle() {
        return Toolkit.getInstance().getUiManager().getTextAreaSize(this, false);
    }


    
    /**
     * Creates one Anchor for the whole notification and passes it to every listener in list order.
     */
    final void notifyListeners() {
        if (listeners == null) {
            return;
        }
        final Anchor observer = new Anchor(this);
        for (int i = 0; i < listeners.size(); ++i) {
            final Listener listener;
            (listener = (Listener)listeners.elementAt(i)).onStateChanged(observer);
        }
    }
    
    public static char getSizingChar() {
        return sizingChar;
    }
    
    public boolean isMultiline() {
        return false;
    }
    
    /**
     * Only 1, 3 and 4 are accepted; in right-to-left layout, 1 and 3 swap in layoutAlignment while
     * alignment keeps the requested value.
     */
    public void setAlignment(final int alignment) {
        if (alignment != 4 && alignment != 3 && alignment != 1) {
            throw new IllegalArgumentException("Alignment can't be set to " + alignment);
        }
        this.alignment = alignment;
        layoutAlignment = alignment;
        if (isRtl()) {
            switch (alignment) {
                case 1: {
                    layoutAlignment = 3;

                    break;
                }
                case 3: {
                    layoutAlignment = 1;

                    break;
                }
            }
        }
    }
    
    public final int getAlignment() {
        return alignment;
    }
    
    public final int getLayoutAlignment() {
        return layoutAlignment;
    }
    
    public boolean isTransparent() {
        return false;
    }
    
    public int getLimit() {
        return -1;
    }
    
    public boolean isEmbedded() {
        return false;
    }
    
    public String getPlaceholder() {
        return null;
    }
    
    public String[] getOptions() {
        return null;
    }
    
    public boolean isSelectable() {
        return false;
    }

    public TextArea(final Object o) {
        this();
        this.dispatch(o);
    }
    
    void setTextAndRefresh(final String text) {
        this.setText(text);
        this.getDisplay().revalidate();
    }
    
    public static void register(final FunctionContext functionContext) {
        final DelegatingFunction function = new DelegatingFunction(new ItemFactory());
        // Makes TextArea reachable from scripts under that name, with creation going through an
        // ItemFactory.
        functionContext.getRegistry().put("TextArea", function);
    }
    
    static {
        (TextArea.propertyIds = new Hashtable(8)).put("align", new Byte((byte)30));
        TextArea.propertyIds.put("editable", new Byte((byte)31));
        TextArea.propertyIds.put("text", new Byte((byte)32));
        TextArea.propertyIds.put("isMText", new Byte((byte)34));
        TextArea.propertyIds.put("growByContent", new Byte((byte)33));
        TextArea.propertyIds.put("onChanged", new Byte((byte)35));
        // sendKey maps to 36, the id that handleEvent treats as a key command and that getProperty
        // returns as a LazyValue.
        TextArea.propertyIds.put("sendKey", new Byte((byte)36));
    }
    
    public final void setProperty(final Object o, final Object o2) {
        final Object value;
        // Names missing from the table go to the base class; known ids with no case below, such as
        // sendKey, are ignored.
        if (!((value = TextArea.propertyIds.get(o)) instanceof Byte)) {
            if (value == null) {
                super.setProperty(o, o2);
            }
            return;
        }
        switch (((Byte)value).byteValue()) {
            default: {
                return;
            }
            case 35: {
                this.setChangeListener(o2);
                return;
            }
            case 34: {
                // isMText true turns the area into static text: not editable, not focusable, with
                // no cursor or border, growing with its content and using the StaticText uiid;
                // false restores editing but leaves the uiid as it is.
                final boolean editMode = !((Boolean)o2).booleanValue();
                this.growByContent = ((Boolean)o2).booleanValue();
                this.setCursorVisible(editMode);
                this.setEditable(editMode);
                this.setBorderVisible(editMode);
                this.setFocusable(editMode);
                if (((Boolean)o2).booleanValue()) {
                    this.setUiid("StaticText");
                }
                return;
            }
            case 33: {
                this.growByContent = ((Boolean)o2).booleanValue();
                return;
            }
            case 32: {
                // A non-String value throws ClassCastException, as the Boolean and Integer casts
                // do in their cases.
                this.setText((String)o2);
                return;
            }
            case 31: {
                this.setEditable(((Boolean)o2).booleanValue());
                return;
            }
            case 30: {
                this.setAlignment(((Integer)o2).intValue());
                return;
            }
        }
    }
    
    /**
     * Replaces any previous change handler with a WeakListener over the given closure, creating
     * the list on first use.
     */
    protected void setChangeListener(final Object o) {
        if (this.changeHandler != null) {
            if (listeners == null) {
                listeners = new Vector();
            }
            listeners.removeElement(this.changeHandler);
        }
        final WeakListener listener = new WeakListener(this, (Closure)o);
        this.changeHandler = listener;
        if (listeners == null) {
            listeners = new Vector();
        }
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }
    
    public final Object getProperty(final Object o) {
        final Object value;
        if (!((value = TextArea.propertyIds.get(o)) instanceof Byte)) {
            if (value != null) {
                return value;
            }
            return super.getProperty(o);
        }
        // Ids 36 and up come back as a LazyValue. isMText and onChanged read back as null.
        switch (((Byte)value).byteValue()) {
            default: {
                if (((Byte)value).byteValue() >= 36) {
                    return new LazyValue(this, ((Byte)value).byteValue());
                }
               return null;
            }
            case 33: {
                return growByContent ? Boolean.TRUE : Boolean.FALSE;
            }
            case 32: {
                return text;
            }
            case 31: {
                return editable ? Boolean.TRUE : Boolean.FALSE;
            }
            case 30: {
                return new Integer(alignment);
            }
        }
    }
    
    public final int handleEvent(final int n, final ActionContext actionContext, final int n2) {
        // Command 36 with one argument navigates using that argument as the key code. The return
        // is always 0. Other ids are the component's own callables.
        if (n != 36) {
            return super.handleEvent(n, actionContext, n2);
        }
        if (n == 36 && n2 == 1) {
            this.keyPressed(((Integer)actionContext.getArg(0)).intValue());
        }
        return 0;
    }
}
