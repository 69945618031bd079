package unnamed;

import java.util.Vector;

/**
 * Screen that shows a data table as a list.
 */
public final class SimpleList extends ListView implements Bundle {

  // methods

  /**
   * SimpleList constructor.
   */
  public SimpleList() {
    super();
    component = null;
  }
  /**
   * SimpleList constructor.
   *
   * @param anObject the source object
   */
  public SimpleList(Object anObject) {
    super();
    component = null;
    dispatch(anObject);
  }
  /**
   * Registers the class.
   *
   * @param aContext the function context
   */
  public static void register(FunctionContext aContext) {
    AttributeHolder pl = new DelegatingFunction(new ListFactory());
    // The renderer is shared static state, so each registration changes it for every list.
    focusRenderer.setFocusable(true);
    focusRenderer.setUiid("ListRendererFocus");

    pl.setProperty("focus", focusRenderer);
    aContext.getRegistry().put("SimpleList", pl);
  }
  /**
   * Sets the source vector.
   *
   * @param aVector the new data
   */
  public final void setData(VectorTable aVector) {
    Vector v;
    // Items are changed in place in the caller's vector: each non-Bundle item is wrapped into a
    // one-cell table at index 1. For example, "a" becomes a table with "a" at 1.
    int c = (v = aVector.getItems()).size();
    for (int i = 0; i < c; i++) {
      Object o;
      if (!((o = v.elementAt(i)) instanceof Bundle)) {
        VectorTable vc = new VectorTable(1);
        vc.setAt(1, o);
        v.setElementAt(vc, i);
      }
    }
    dataTable = aVector;
    // Clearing the component makes the next buildComponent rebuild from the new data.
    component = null;
  }
  /**
   * Builds the row renderer (a MenuItemGroup, unless a renderer was set) and the model from the
   * data, once until the data changes. ListView calls it before layout and paint.
   *
   * @return the built list
   */
  public final ListView buildComponent() {
    if (component == null) {
      MenuItemGroup mig = null;
      Object nlo = getProperty((Object) "ticker");
      Object ico = getProperty((Object) "columns");
      Object lo;
      // Without a "columns" property, the column count comes from the size of the first row.
      // setData guarantees that row is a Bundle.
      if (ico == null && dataTable != null && dataTable.size() > 0) {
        if ((lo = dataTable.getAt(1)) instanceof Bundle) {
          ico = new Integer(((Bundle)lo).size());
        }
      }
      if (nlo == null) {
        // The ticker defaults to 1, so the nlo == null branches below are never taken and an
        // AnimatedMenu is always built.
        nlo = new Integer(1);
      }
      if (ico instanceof Integer) {
        if (nlo == null) {
          mig = new MenuItemGroup(this, ((Integer)ico).intValue());
        } else {
          mig = new AnimatedMenu(this, ((Integer)ico).intValue(), nlo);
        }
      } else if (ico instanceof Bundle) {
        if (nlo == null) {
          mig = new MenuItemGroup(this, (Bundle)ico);
        } else {
          mig = new AnimatedMenu(this, (Bundle)ico, nlo);
        }
      }
      // Returns null when "columns" is neither an Integer nor a Bundle, for example with no
      // columns property and empty data.
      if (mig == null) {
        return null;
      }
      // Set before the attaches below: they lay the screen out again, which asks for the size
      // and so comes back here.
      component = this;
      if (!customRenderer) {
        attach(mig);
      }
      if ((lo = getProperty((Object) "iconList")) instanceof Bundle) {
        mig.setData((Bundle)lo);
      }
      if ((lo = getProperty((Object) "icons")) instanceof Bundle) {
        mig.setArgs((Bundle)lo);
      }
      if ((lo = getProperty((Object) "widths")) instanceof Bundle) {
        mig.setAttribute("fixWidth", (Bundle)lo);   
      }
      if ((lo = getProperty((Object) "props")) instanceof Bundle) {
        Bundle pr = (Bundle)lo;
        Object key = null;
        // Iterates keys by passing the previous key, starting from null. Only Bundle values are
        // applied as attributes.
        while ((key = pr.next(key)) != null) {
          if ((lo = pr.getProperty(key)) instanceof Bundle) {
            mig.setAttribute(key.toString(), (Bundle)lo);
          }    
        }
      }
      // dataTable must be set at this point, or a NullPointerException is thrown.
      SelectableList lv = new SelectableList(dataTable.getItems());
      attach(lv); 
    }
    // Null until the build has run.
    return component;
  }
  /**
   * Sets an object property.
   *
   * @param aKey the key
   * @param aValue new property value
   */ 
  public final void setProperty(Object aKey, Object aValue) {
    // The superclass always stores the value; the typed fields below are updated only when the
    // value has the expected type.
    super.setProperty(aKey, aValue);
    if ("isNumber".equals(aKey)) {
      if (aValue instanceof Boolean) {
        numeric = ((Boolean)aValue).booleanValue();
      }
    } else if ("focus".equals(aKey)) {
      if (aValue instanceof ActionFactory) {
        focus = (ActionFactory)aValue;
      }
    } else if ("rowFormat".equals(aKey)) {  
      if (aValue instanceof Closure) {
        rowFormat = (Closure)aValue;
      }
    } else if ("rowUIID".equals(aKey)) {   
      if (aValue instanceof String) {
        rowUiid = (String)aValue;
      }
    } else if ("cellUIID".equals(aKey)) {   
      if (aValue instanceof String) {  
        cellUiid = (String)aValue;
      }
    } else if ("data".equals(aKey)) {
      if (aValue instanceof VectorTable) {
        setData((VectorTable)aValue);
      }
    } else if ("renderer".equals(aKey)) {
      customRenderer = aValue != null;
    }
  }

  // members

  /**
   * Row UIID.
   */
  private String rowUiid = "ListRow";
  /**
   * Cell UIID. 
   */
  private String cellUiid = "ListText";
  /**
   * Focus renderer.
   */ 
  public static TextItem focusRenderer = new TextItem();
  /**
   * Item array.
   */
  private Object[] items;
  /**
   * List Data model.
   */
  private Bundle model;
  /**
   * Number flag.
   */
  private boolean numeric = false;
  /**
   * Row format.
   */
  private Closure rowFormat;
  /**
   * Focus factory.
   */
  private ActionFactory focus;
  /**
   * Rows set by setData.
   */
  private VectorTable dataTable;
  /**
   * The built list (this), null until buildComponent has run for the current data.
   */
  private ListView component;
  /**
   * Set when the script gave its own renderer, which the built menu group must not replace.
   */
  private boolean customRenderer;

  // accessors for MenuItemGroup

  static String getRowUiid(SimpleList l) {
    return l.rowUiid;
  }

  static String getCellUiid(SimpleList l) {
    return l.cellUiid;
  }

  static Object[] getItems(SimpleList l) {
    return l.items;
  }

  static void setItems(SimpleList l, Object[] items) {
    l.items = items;
  }

  static Bundle getModel(SimpleList l) {
    return l.model;
  }

  static void setModel(SimpleList l, Bundle model) {
    l.model = model;
  }

  static boolean isNumeric(SimpleList l) {
    return l.numeric;
  }

  static Closure getRowFormat(SimpleList l) {
    return l.rowFormat;
  }

  static ActionFactory getFocus(SimpleList l) {
    return l.focus;
  }
}
