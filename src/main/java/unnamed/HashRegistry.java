/*
 * Holds a script table in a Hashtable, where a null value removes the key and a null key is
 * ignored on both set and get.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A script table: the global table and every {} a script builds.
 */
public class HashRegistry extends Hashtable implements Bundle {
	public final void setProperty(Object key, Object value) {
		if (key == null)
			return;
		if (value == null)
			remove(key);
		else
			put(key, value);
	}

	public final Object getProperty(Object key) {
		return key == null ? null : get(key);
	}

	public final Object getAt(int index) {
		return get(new Integer(index));
	}

	/**
	 * Restarts the key enumeration on each call and scans to the given key, then returns the key
	 * after it; a missing key or the last key gives null.
	 */
	public final Object next(Object key) {
		Enumeration keys = keys();
		if (key == null)
			return keys.hasMoreElements() ? keys.nextElement() : null;
		while (keys.hasMoreElements())
			if (key.equals(keys.nextElement()))
				return keys.hasMoreElements() ? keys.nextElement() : null;
		return null;
	}
}
