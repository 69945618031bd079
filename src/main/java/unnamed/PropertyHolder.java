package unnamed;

/**
 * Base of the script-visible objects: a Bundle with no keys of its own; subclasses answer the
 * names they know.
 */
public abstract class PropertyHolder implements Bundle {
	public Object getProperty(Object key) {
		return null;
	}

	public void setProperty(Object key, Object value) {
	}

	/**
	 * An index is looked up as an Integer key, so subclasses need only answer getProperty.
	 */
	public Object getAt(int index) {
		return getProperty(new Integer(index));
	}

	/**
	 * null means there are no keys to walk.
	 */
	public Object next(Object key) {
		return null;
	}

	public int size() {
		return 0;
	}
}
