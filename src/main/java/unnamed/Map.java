package unnamed;

import java.util.Vector;

/**
 * The table the `$` built-in makes: keys and values side by side, in the order given.
 */
public final class Map implements Bundle {
	/**
	 * keys and values are parallel: the value at index i belongs to the key at index i. The map
	 * works on the vectors it is given and keeps them in step.
	 */
	private final Vector keys;

	private final Vector values;

	public Map(Vector keys, Vector values) {
		this.keys = keys;
		this.values = values;
	}

	/**
	 * Key of pair index, 0-based.
	 */
	public final Object keyAt(int index) {
		return keys.elementAt(index);
	}

	/**
	 * Value of pair index, 0-based.
	 */
	public final Object valueAt(int index) {
		return values.elementAt(index);
	}

	public final Object getProperty(Object key) {
		// The lookup is linear and matches keys by equals.
		int i = keys.indexOf(key);
		return i < 0 ? null : values.elementAt(i);
	}

	/**
	 * Replaces the value of a key already there, else appends the pair; null removes the pair.
	 */
	public final void setProperty(Object key, Object value) {
		int i = keys.indexOf(key);
		if (value == null) {
			if (i >= 0) {
				keys.removeElementAt(i);
				values.removeElementAt(i);
			}
		} else if (i >= 0) {
			values.setElementAt(value, i);
		} else if (key != null) {
			// A null key with a non-null value is ignored.
			keys.addElement(key);
			values.addElement(value);
		}
	}

	public final Object getAt(int index) {
		return getProperty(new Integer(index));
	}

	public final Object next(Object key) {
		// next(null) gives the first key. The key after the last, or after a key not in the map,
		// is null.
		int i = key == null ? 0 : keys.indexOf(key) + 1;
		if (key != null && i == 0)
			return null;
		return i < keys.size() ? keys.elementAt(i) : null;
	}

	public final int size() {
		return keys.size();
	}
}
