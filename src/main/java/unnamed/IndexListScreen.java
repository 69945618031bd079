package unnamed;

import java.util.Hashtable;

// Index list renderer — handles thumbnail loading, normal/focused row display, and focus animations
public final class IndexListScreen extends AttributeHolder implements Listener2, Attachable, ItemRenderer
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
    Hashtable thumbCache; // 썸네일 캐시 (key → Bitmap, 로딩 중에는 "")
    private boolean thumbEnabled = false;
    private Bitmap nothumbDrawable;
    private String gpath;
    private String pathKey;
    private unnamed.Bundle thumbMessage;
    private Screen2 screen = null;
    private int lastIndex = -1;
    private long nextRefreshTime;
    private Region refreshCursor;
    private Display currentView;

    public IndexListScreen(Object key)
    {
        headerSection = new Container();
        footerSection = new Container();
        // The key is passed on to dispatch from the superclass; both row containers already exist
        // by then.
        dispatch(key);
    }

    private Bitmap loadThumb(Screen2 screen, Object key)
    {
        if (key == null)
        {
            return nothumbDrawable;
        } else if (thumbCache.containsKey(key))
        {
            Object cached;
            // An entry that is still the "" marker falls through and yields the placeholder bitmap
            // until the callback stores a real Bitmap.
            if ((cached = thumbCache.get(key)) instanceof Bitmap)
            {
                return (Bitmap)cached;
            }
        } else
        {
            // Until a view is attached, no load is started and nothing is cached, so the key is
            // tried again after attachView.
            if (!thumbEnabled)
            {
                return nothumbDrawable;
            }

            // Mark the key as pending with "" before the async request, so later calls hit the
            // cache branch and return the placeholder instead of starting a second load for the
            // same key.
            thumbCache.put(key, "");
            RotatingFileCache fileCache = new RotatingFileCache("thumb", 4, 4);
            ImageLoader loader = ImageLoader.b(gpath);
            Message2 message;
            (message = Message2.fromBundle(thumbMessage)).put(pathKey, key);
            loader.a(message, new ThumbCallback(this, fileCache, key, screen));
        }

        return nothumbDrawable;
    }

    @Override
    public final ActionFactory bindItem(Screen2 screen, Object data, int index, boolean focused)
    {
        unnamed.Bundle bundle = (unnamed.Bundle)data;
        if (focused && screen.ad())
        {
            // Only the row at screen.c() gets its text and thumbnail rebound; other focused calls
            // return the footer layout as it is.
            if (index == screen.c())
            {
                titleListView.e((String)bundle.b(titleField));
                Object value;
                if (subtitleField != null && (value = bundle.b(subtitleField)) != null)
                {
                    subtitleListView.e(value.toString());
                }
                if (thumbKey != null)
                {
                    thumbFooter.a(loadThumb(screen, bundle.b(thumbKey)));
                }

                int newIndex = index;
                IndexListScreen self = this;
                // Restart the focus animation only when focus moves to a new row and the title has
                // a nonzero value from A(); refreshing the same row keeps the running animation.
                if (lastIndex != newIndex && self.titleListView.A() != 0)
                {
                    self.lastIndex = newIndex;
                    // Redraws from isActive are held back for 500 ms after a focus change.
                    self.nextRefreshTime = System.currentTimeMillis() + 500L;
                    self.footerSection.i();
                    self.titleListView.p(0);
                    self.titleListView.a(80L, 500L);
                    // Keep the focused row's region so isActive can repaint just that area.
                    self.refreshCursor = self.footerSection.Z();
                }
            }

            return footerSection;
        } else
        {
            titleList.e((String)bundle.b(titleKey));
            Object value;
            if (subtitleKey != null && (value = bundle.b(subtitleKey)) != null)
            {
                subtitleList.e(value.toString());
            }

            if (thumbKey != null)
            {
                thumbHeader.a(loadThumb(screen, bundle.b(thumbKey)));
            }

            return headerSection;
        }
    }

    @Override
    public final ActionFactory getItemLayout(Screen2 screen)
    {
        return SimpleList.focusRenderer;
    }

    // "indexes" 속성 → 일반/포커스 행 레이아웃 구성 (제목/부제/썸네일 필드 바인딩)
    public final void setProperty(Object key, Object value)
    {
        if ("indexes".equals(key) && value instanceof unnamed.Bundle)
        {
            Bundle bundle = (Bundle)value;
            titleKey = bundle.b("title");
            subtitleKey = bundle.b("sub1");
            subtitle2Key = bundle.b("sub2");
            titleField = bundle.b("_title");
            subtitleField = bundle.b("_sub1");
            subtitle2Field = bundle.b("_sub2");
            if (titleField == null)
            {
                // The focused layout falls back to the normal field names when no "_"-prefixed
                // names are given.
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

            thumbKey = bundle.b("thumb");
            if (thumbKey != null)
            {
                Object gpathValue;
                if ((gpathValue = bundle.b("gpath")) instanceof String)
                {
                    gpath = (String)gpathValue;
                }

                Object pathKeyValue;
                if ((pathKeyValue = bundle.b("pathKey")) instanceof String)
                {
                    pathKey = (String)pathKeyValue;
                }

                Object msgValue;
                if ((msgValue = bundle.b("msg")) instanceof Bundle)
                {
                    thumbMessage = (Bundle)msgValue;
                }

                Object nothumbValue;
                if ((nothumbValue = bundle.b("nothumb")) instanceof Bitmap)
                {
                    nothumbDrawable = (Bitmap)nothumbValue;
                }

                // Thumbnails need all three of gpath, pathKey and msg; if any is missing, thumbKey
                // is cleared and the rows are built without thumbnail columns.
                if (gpath == null || pathKey == null || thumbMessage == null)
                {
                    thumbKey = null;
                }
            }

            // With a thumbnail, the text goes into a nested container placed after the thumbnail
            // item; without one, it goes straight into the row.
            Container header;
            if (thumbKey == null)
            {
                header = headerSection;
            } else
            {
                thumbHeader = new TextItem();
                thumbCache = new Hashtable();
                headerSection.a(new Spacer(1));
                headerSection.a(thumbHeader);
                headerSection.a((ActionFactory)(header = new Container()));
            }

            header.a(new Spacer(2));
            header.a(titleList = new TextItem());
            header.a(subtitleList = new TextItem());
            Container footer;
            if (thumbKey == null)
            {
                footer = footerSection;
            } else
            {
                thumbFooter = new TextItem();
                footerSection.a(new Spacer(1));
                footerSection.a(thumbFooter);
                footerSection.a((ActionFactory)(footer = new Container()));
            }

            footer.a(new Spacer(2));
            footer.a(titleListView = new TextItem());
            footer.a(subtitleListView = new TextItem());
            titleList.a("ListText");
            subtitleList.a("ListText2");
            titleListView.a("ListText");
            subtitleListView.a("ListText2");
            headerSection.a("ListRow");
            footerSection.a("ListRow");
            titleListView.j(true);
            subtitleListView.j(true);
            titleListView.b(true);
            titleListView.e(true);
            // Applies d(0) to the focused title, the focused subtitle and the focused row
            // container.
            titleListView.aj().d(0);
            subtitleListView.aj().d(0);
            footerSection.aj().d(0);
        }
    }

    // "StdRenderer" 렌더러 등록
    public static void registerRenderer(FunctionContext context)
    {
        DelegatingFunction renderer = new DelegatingFunction(new StdRendererFactory());
        context.getRegistry().put("StdRenderer", renderer);
    }

    // 포커스 애니메이션 시작 후 포커스 행 영역을 다시 그리도록 요청
    @Override
    public final boolean isActive()
    {
        // Repaint only after the 500 ms hold has passed and while the title reports a() as true.
        if (System.currentTimeMillis() > nextRefreshTime && titleListView.a())
        {
            Screen2 screen = this.screen;
            // The region is stored relative to the screen, so the offsets R() and S() are added
            // before the repaint request.
            screen.a(refreshCursor.getLeft() + screen.R(), refreshCursor.getTop() + screen.S(), refreshCursor.getSize().a(), refreshCursor.getSize().b());
            // Both branches return false; the repaint request is the only effect.
            return false;
        } else
        {
            return false;
        }
    }

    @Override
    public final void attachView(ActionFactory factory)
    {
        Screen2 screen = (Screen2)factory;
        this.screen = screen;
        Display display;
        if ((display = factory.ae()) != null)
        {
            // Unregister from the previous display first so this listener is never registered on
            // two displays at once.
            if (currentView != null)
            {
                detachView(factory);
            }

            display.b(this);
            currentView = display;
            // Reset so the first focused bind on the new display restarts the animation.
            lastIndex = -1;
        }

        // Thumbnail loading is enabled here even when the screen has no display.
        thumbEnabled = true;
    }

    @Override
    public final void detachView(ActionFactory factory)
    {
        if (currentView != null)
        {
            currentView.c(this);
            currentView = null;
        }
    }

    @Override
    public final void handleEvent(CanvasWrapper canvas)
    {
        return;
    }
}
