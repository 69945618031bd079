/*
 * Builds one reusable list row: a Container of cells whose UIIDs come from the owning SimpleList.
 * getRendererComponent refills those cells from a Bundle row, either by position or by per-column
 * keys. It can number the first cell, set icons looked up through the owner's items and model, and
 * then run the owner's row-format closure. It returns the same container on every call. setArgs
 * and setData store the icon keys and the model on the owner. setAttribute pushes per-column
 * property values to the cells.
 */
package unnamed;

public class MenuItemGroup implements Attachable {
	private int itemCount;

	private Container container;

	private ActionFactory[] items;

	private Object[] keys;

	private VectorTable itemList;

	private SimpleList owner;

	/**
	 * Every cell is a TextItem and keys stays null, so rows are read by position.
	 */
	public MenuItemGroup(SimpleList owner, int count) {
		this.owner = owner;
		this.itemCount = count;
		this.container = new Container(new Spacer(1));
		this.container.setUiid(SimpleList.getRowUiid(owner));
		items = new ActionFactory[count];
		for (int i = 0; i < count; ++i) {
			items[i] = new TextItem();
			items[i].setUiid(SimpleList.getCellUiid(owner));
			container.add(items[i]);
		}
	}

	/**
	 * A Bundle entry whose second element is "m" and whose first element is not null becomes a
	 * multi-line script cell read by that key. Any other Bundle entry is a plain text cell read by
	 * its first element. Any non-Bundle entry is used as the key of a plain text cell.
	 */
	public MenuItemGroup(SimpleList owner, Bundle args) {
		this.owner = owner;
		this.itemCount = args.size();
		container = new Container(new Spacer(1));
		container.setUiid(SimpleList.getRowUiid(owner));
		items = new ActionFactory[itemCount];
		keys = new Object[itemCount];
		
		for (int i = 0; i < itemCount; ++i) {
			Object header;
			if ((header = args.getAt(i + 1)) instanceof Bundle) {
				Object key = ((Bundle)header).getAt(1);
				Object type;
				
				if ((type = ((Bundle)header).getAt(2)) != null && key != null && "m".equals(type)) {
					items[i] = new TextArea();
					items[i].setProperty("isMText", Boolean.TRUE);
					keys[i] = key;
					Object prefh;
					// prefh is copied only when the header's third element is an Integer.
					if ((prefh = ((Bundle)header).getAt(3)) instanceof Integer)
						items[i].setProperty("prefh", prefh);
				} else {
					keys[i] = key;
					items[i] = new TextItem();
				}
			} else {
				keys[i] = header;
				items[i] = new TextItem();
			}
			
			items[i].setUiid(SimpleList.getCellUiid(owner));
			container.add(items[i]);
		}
	}

	/**
	 * Replaces the owner's items array with args' elements, turning 1-based Bundle positions into
	 * 0-based slots. getRendererComponent uses these slots as icon keys.
	 */
	public void setArgs(Bundle args) {
		int argCount = args.size();
		SimpleList.setItems(owner, new Object[argCount]);
		for (int i = 0; i < argCount; ++i)
			SimpleList.getItems(owner)[i] = args.getAt(i + 1);
	}

	public void setData(Bundle object) {
		SimpleList.setModel(owner, object);
	}

	public void setAttribute(String key, Bundle value) {
		if (items == null)
			return;
		
		int count;
		// count is min(cell count, value.size()). Cell i gets value's element i + 1; surplus
		// values are ignored, and cells beyond value's size keep their property.
		if ((count = items.length) > value.size())
			count = value.size();
		
		for (int i = 0; i < count; ++i)
			items[i].setProperty(key, value.getAt(i + 1));
	}

	public final void setEnabled(boolean enabled) {
		for (int i = 0, count = items.length; i < count; ++i)
			items[i].setFocusable(enabled);
	}

	public ActionFactory getRendererComponent(ListView list, Object data, int delta, boolean focused) {
		Bundle t = (Bundle)data;
		int count;
		// count is capped at the cell count. Cells past the row's size keep their previous text,
		// because the container is reused across rows.
		if ((count = t.size()) > itemCount)
			count = itemCount;
		
		for (int i = 0; i < count; ++i) {
			Object value;
			String text;
			// A null value gives an empty string, an Integer gives its decimal form, a Closure
			// gives an empty string, and anything else gives its toString. In keyed mode a null
			// key also gives an empty string.
			if (keys == null) {
				text = (value = t.getAt(i + 1)) != null? 
						((value instanceof Integer)? String.valueOf(((Integer)value).intValue()): (!(value instanceof Closure)? value.toString(): "")): "";
			} else {
				text = keys[i] != null && (value = t.getProperty(keys[i])) != null? 
						((value instanceof Integer)? String.valueOf(((Integer)value).intValue()) : (!(value instanceof Closure)? value.toString(): "")) : "";
			}

			// In numeric lists the first cell gets a 1-based row number. For example, delta 4 and
			// text "Milk" gives "5. Milk".
			if (SimpleList.isNumeric(this.owner) && i == 0 && text != "")
				text = new StringBuffer(String.valueOf(String.valueOf(delta + 1))).append(". ").append(text).toString();

			if (items[i] instanceof TextItem) 
				((TextItem)items[i]).setText(text);
			
			else if (items[i] instanceof TextArea) 
				((TextArea)items[i]).setText(text);			
		}
		
		// For column i with a non-null owner item k, the icon is
		// model.getProperty(row.getProperty(k)). Only TextItem cells are updated, and count is
		// further capped by the items length.
		if (SimpleList.getItems(this.owner) != null && SimpleList.getModel(this.owner) != null) {
			if (count > SimpleList.getItems(this.owner).length)
				count = SimpleList.getItems(this.owner).length;
			
			for (int i = 0; i < count; ++i) {
				if (SimpleList.getItems(this.owner)[i] != null && items[i] instanceof TextItem)
					((TextItem)items[i]).setIcon((Bitmap)SimpleList.getModel(this.owner).getProperty(t.getProperty(SimpleList.getItems(this.owner)[i])));
			}
		}

		if (SimpleList.getRowFormat(this.owner) != null) {
			int rowCount;
			// The 1-based table of cells is built once and reused for every row passed to the
			// format closure.
			if (itemList == null) {
				rowCount = (items.length);
				itemList = new VectorTable(rowCount);

				for (int i = 0; i < rowCount; ++i)
					itemList.setAt(i + 1, items[i]);

			}

			// Runs after the cells are filled, with (this group, cell table, row data), so the
			// closure can restyle them.
			EventBus.getInstance().invoke(SimpleList.getRowFormat(this.owner), new Object[] { this, itemList, data });
		}
		return container;
	}

	/**
	 * Uses the owner's focus component when one is set, otherwise owner.focusRenderer.
	 */
	public final ActionFactory getFocusComponent(ListView root) {
		if (SimpleList.getFocus(owner) != null)
			return SimpleList.getFocus(owner);

		return owner.focusRenderer;
	}

	/**
	 * Static accessors that let AnimatedMenu reach the delegate row's cells and container.
	 */
	static ActionFactory[] itemsOf(MenuItemGroup g) {
		return g.items;
	}

	static Container containerOf(MenuItemGroup g) {
		return g.container;
	}
}
