/*
 * Renders list rows from data bundles using two row layouts that setProperty builds from an
 * "indexes" bundle: a plain layout in headerSection and a focused layout in footerSection, each
 * optionally split into a thumbnail cell and a title/subtitle column. getRendererComponent copies
 * a row's fields into one of these shared layouts. loadThumb supplies icons from thumbCache or
 * starts an asynchronous ImageLoader request handled by a ThumbCallback. When focus moves to a new
 * row, the title animation restarts and the row bounds are saved so that isActive can ask the list
 * to repaint that region. onFocusGained registers this object with the list's display and enables
 * thumbnail requests; setProperty must run before rendering, because it creates the TextItem
 * fields.
 */
package unnamed;

import java.util.Hashtable;

// Index list renderer — handles thumbnail loading, normal/focused row display, and focus animations
public final class IndexListScreen extends AttributeHolder implements FocusListener, Attachable, Focusable
{
    private Container headerSection;
    private Container footerSection;
    private TextItem titleList;
    private TextItem titleListView;
    private TextItem subtitleList;
    private TextItem subtitleListView;
    private TextItem thumbHeader;
    private TextItem thumbFooter;
    private Object titleKey;
    private Object subtitleKey;
    private Object subtitle2Key;
    private Object titleField;
    private Object subtitleField;
    private Object subtitle2Field;
    private Object thumbKey;
    /**
     * Exists only when setProperty configured thumbnails; loadThumb treats any non-Bitmap entry as
     * still pending, so each key is requested at most once per cache.
     */
    Hashtable thumbCache; // 썸네일 캐시 (key → Bitmap, 로딩 중에는 "")
    /**
     * Stays false until onFocusGained, so rows rendered earlier get the placeholder without a
     * cache entry and are requested on a later render.
     */
    private boolean thumbEnabled = false;
    private Bitmap nothumbDrawable;
    private String gpath;
    private String pathKey;
    private unnamed.Bundle thumbMessage;
    private ListView screen = null;
    /**
     * The value -1 means no row has animated yet; onFocusGained resets it so the first focused row
     * afterwards restarts its animation.
     */
    private int lastIndex = -1;
    /**
     * Repaints from isActive are held back until this time, 500 ms after the animation restarts.
     */
    private long nextRefreshTime;
    /**
     * Bounds of the focused row, taken after layout when the animation restarted, relative to the
     * list.
     */
    private Region refreshCursor;
    private Display currentView;

    public IndexListScreen(Object key)
    {
        headerSection = new Container();
        footerSection = new Container();
        dispatch(key);
    }

    /**
     * Returns a cached Bitmap if one exists and the placeholder otherwise. For example, the first
     * call for key "a" with thumbnails enabled stores "" and sends a request; a second call finds
     * "" and returns the placeholder without sending again.
     */
    private Bitmap loadThumb(ListView screen, Object key)
    {
        if (key == null)
        {
            return nothumbDrawable;
        } else if (thumbCache.containsKey(key))
        {
            Object cached;
            if ((cached = thumbCache.get(key)) instanceof Bitmap)
            {
                return (Bitmap)cached;
            }
        } else
        {
            if (!thumbEnabled)
            {
                return nothumbDrawable;
            }

            // Marks the key as pending before sending, so rows re-rendered while the image loads
            // do not send duplicate requests.
            thumbCache.put(key, "");
            RotatingFileCache fileCache = new RotatingFileCache("thumb", 4, 4);
            ImageLoader loader = ImageLoader.getInstance(gpath);
            AmpMessage message;
            (message = AmpMessage.fromBundle(thumbMessage)).put(pathKey, key);
            // The callback gets the list, the key and the file cache, so it can store the result
            // and redraw once loading finishes.
            loader.send(message, new ThumbCallback(this, fileCache, key, screen));
        }

        return nothumbDrawable;
    }

    @Override
    public final ActionFactory getRendererComponent(ListView screen, Object data, int index, boolean focused)
    {
        unnamed.Bundle bundle = (unnamed.Bundle)data;
        // A focused row uses the focused layout only while the list is animated; otherwise it is
        // drawn with the plain layout like any other row.
        if (focused && screen.isAnimated())
        {
            // Only the row at screen.getIndex() gets its text and thumbnail rebound; other focused calls
            // return the footer layout as it is.
            if (index == screen.getIndex())
            {
                titleListView.setText((String)bundle.getProperty(titleField));
                Object value;
                // A missing subtitle field or property clears the text, so the previous row's
                // subtitle does not remain in the shared item.
                if (subtitleField != null && (value = bundle.getProperty(subtitleField)) != null)
                {
                    subtitleListView.setText(value.toString());
                } else
                {
                    subtitleListView.setText("");
                }
                if (thumbKey != null)
                {
                    thumbFooter.setIcon(loadThumb(screen, bundle.getProperty(thumbKey)));
                }

                // Restart the focus animation only when focus moves to a new row and the title has
                // a nonzero value from getLength(); refreshing the same row keeps the running animation.
                if (lastIndex != index && titleListView.getLength() != 0)
                {
                    lastIndex = index;
                    nextRefreshTime = System.currentTimeMillis() + 500L;
                    footerSection.layout();
                    // Scrolls the title back to its start before the new animation begins.
                    titleListView.setOffset(0);
                    titleListView.startAnimation(80L, 500L);
                    refreshCursor = footerSection.getBounds();
                }
            }

            // Both layouts are single shared instances, so each call overwrites the text left by
            // the previous row.
            return footerSection;
        } else
        {
            titleList.setText((String)bundle.getProperty(titleKey));
            Object value;
            if (subtitleKey != null && (value = bundle.getProperty(subtitleKey)) != null)
            {
                subtitleList.setText(value.toString());
            } else
            {
                subtitleList.setText("");
            }

            if (thumbKey != null)
            {
                thumbHeader.setIcon(loadThumb(screen, bundle.getProperty(thumbKey)));
            }

            return headerSection;
        }
    }

    @Override
    public final ActionFactory getFocusComponent(ListView screen)
    {
        return SimpleList.focusRenderer;
    }

    // "indexes" 속성 → 일반/포커스 행 레이아웃 구성 (제목/부제/썸네일 필드 바인딩)
    public final void setProperty(Object key, Object value)
    {
        // Any other key or value type is ignored.
        if ("indexes".equals(key) && value instanceof unnamed.Bundle)
        {
            Bundle bundle = (Bundle)value;
            titleKey = bundle.getProperty("title");
            subtitleKey = bundle.getProperty("sub1");
            subtitle2Key = bundle.getProperty("sub2");
            titleField = bundle.getProperty("_title");
            subtitleField = bundle.getProperty("_sub1");
            subtitle2Field = bundle.getProperty("_sub2");
            // Focused-row fields fall back to the plain-row keys; for example, title="name" with
            // no "_title" makes both layouts show property "name".
            if (titleField == null)
            {
                titleField = titleKey;
            }

            if (subtitleField == null)
            {
                subtitleField = subtitleKey;
            }

            if (subtitle2Field == null)
            {
                subtitle2Field = subtitle2Key;
            }

            thumbKey = bundle.getProperty("thumb");
            // The thumbnail settings are read only when "thumb" is present and are kept in fields
            // across calls.
            if (thumbKey != null)
            {
                Object gpathValue;
                if ((gpathValue = bundle.getProperty("gpath")) instanceof String)
                {
                    gpath = (String)gpathValue;
                }

                Object pathKeyValue;
                if ((pathKeyValue = bundle.getProperty("pathKey")) instanceof String)
                {
                    pathKey = (String)pathKeyValue;
                }

                Object msgValue;
                if ((msgValue = bundle.getProperty("msg")) instanceof Bundle)
                {
                    thumbMessage = (Bundle)msgValue;
                }

                Object nothumbValue;
                if ((nothumbValue = bundle.getProperty("nothumb")) instanceof Bitmap)
                {
                    nothumbDrawable = (Bitmap)nothumbValue;
                }

                // A thumbnail request needs all three values, so if any is missing thumbnails are
                // turned off and no thumbnail cells are built.
                if (gpath == null || pathKey == null || thumbMessage == null)
                {
                    thumbKey = null;
                }
            }

            Container header;
            // Without thumbnails the text items go directly into the section; with thumbnails the
            // section holds the icon cell followed by an inner container for the text.
            if (thumbKey == null)
            {
                header = headerSection;
            } else
            {
                thumbHeader = new TextItem();
                thumbCache = new Hashtable();
                headerSection.setLayout(new Spacer(1));
                headerSection.add(thumbHeader);
                headerSection.add(header = new Container());
            }

            // The same structure is built for the focused layout below, so the plain and focused
            // rows stay aligned.
            header.setLayout(new Spacer(2));
            header.add(titleList = new TextItem());
            header.add(subtitleList = new TextItem());
            Container footer;
            if (thumbKey == null)
            {
                footer = footerSection;
            } else
            {
                thumbFooter = new TextItem();
                footerSection.setLayout(new Spacer(1));
                footerSection.add(thumbFooter);
                footerSection.add(footer = new Container());
            }

            footer.setLayout(new Spacer(2));
            footer.add(titleListView = new TextItem());
            footer.add(subtitleListView = new TextItem());
            titleList.setUiid("ListText");
            subtitleList.setUiid("ListText2");
            titleListView.setUiid("ListText");
            subtitleListView.setUiid("ListText2");
            headerSection.setUiid("ListRow");
            footerSection.setUiid("ListRow");
            // Only the focused layout's items are made focusable and highlighted; the plain row
            // items keep their defaults.
            titleListView.setFocusable(true);
            subtitleListView.setFocusable(true);
            titleListView.setHighlighted(true);
            titleListView.setEnabled(true);
            // Applies setTransparency(0) to the title's normal style (its focused look, colours swapped,
            // keeps its background), the focused subtitle and the focused row container.
            titleListView.getUnselectedStyle().setTransparency(0);
            subtitleListView.getStyle().setTransparency(0);
            footerSection.getStyle().setTransparency(0);
        }
    }

    // "StdRenderer" 렌더러 등록
    public static void registerRenderer(FunctionContext context)
    {
        // Registers the factory under "StdRenderer" in the context's registry, replacing any
        // earlier entry with that name.
        DelegatingFunction renderer = new DelegatingFunction(new StdRendererFactory());
        context.getRegistry().put("StdRenderer", renderer);
    }

    // 포커스 애니메이션 시작 후 포커스 행 영역을 다시 그리도록 요청
    @Override
    public final boolean isActive()
    {
        // Repaint only after the 500 ms hold has passed and while the title reports isAnimating() as true.
        if (System.currentTimeMillis() > nextRefreshTime && titleListView.isAnimating())
        {
            // Uses the list saved by onFocusGained; before that call the field is null.
            ListView screen = this.screen;
            // The region is stored relative to the screen, so the offsets getOffsetX() and getOffsetY() are added
            // before the repaint request.
            screen.setFocusRect(refreshCursor.getLeft() + screen.getOffsetX(), refreshCursor.getTop() + screen.getOffsetY(), refreshCursor.getSize().getWidth(), refreshCursor.getSize().getHeight());
            return false;
        } else
        {
            return false;
        }
    }

    @Override
    public final void onFocusGained(ActionFactory factory)
    {
        ListView screen = (ListView)factory;
        this.screen = screen;
        Display display;
        if ((display = factory.getDisplay()) != null)
        {
            // Removes any earlier display registration first, so this object listens on one
            // display at a time.
            if (currentView != null)
            {
                onFocusLost(factory);
            }

            display.addListener(this);
            currentView = display;
            lastIndex = -1;
        }

        // Set even when the list has no display, so thumbnail loading is enabled after any focus
        // gain.
        thumbEnabled = true;
    }

    @Override
    public final void onFocusLost(ActionFactory factory)
    {
        // Does nothing if no display is registered, so repeated calls are harmless.
        if (currentView != null)
        {
            currentView.removeListener(this);
            currentView = null;
        }
    }

    @Override
    public final void handleEvent(CanvasWrapper canvas)
    {
        return;
    }
}
