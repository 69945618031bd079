/*
 * Exposes two fixed integers, read-only, under the keys 1 and 2; any other key gives null.
 */
package unnamed;

/**
 * Two integers as a script value, read as [1] and [2].
 */
final class IntPair extends PropertyHolder {
	private final int first;

	private final int second;

	IntPair(int first, int second) {
		this.first = first;
		this.second = second;
	}

	public final Object getProperty(Object key) {
		if (key instanceof Integer) {
			int i = ((Integer) key).intValue();
			if (i == 1)
				return new Integer(first);
			if (i == 2)
				return new Integer(second);
		}
		return null;
	}

	public final Object next(Object key) {
		if (key == null)
			return new Integer(1);
		// Iteration goes null, then 1, then 2, then null; any key other than 1 ends it.
		return new Integer(1).equals(key) ? new Integer(2) : null;
	}

	public final int size() {
		return 2;
	}
}
