package unnamed;

/**
 * A call frame as a built-in sees it: the call's arguments, 0-based, and the results it pushes.
 */
public final class ActionContext {
	Object[] args;

	/**
	 * Where argument 0 is in args: the VM passes a caller's registers without copying them.
	 */
	int base;

	int argCount;

	Object[] results = new Object[4];

	int resultCount;

	ActionContext(Object[] args, int base, int argCount) {
		this.args = args;
		this.base = base;
		this.argCount = argCount;
	}

	/**
	 * Argument i, 0-based; null past the last one.
	 */
	public final Object getArg(int i) {
		// Out-of-range indexes give null instead of reading past this call's slots in the shared
		// register array.
		return i >= 0 && i < argCount ? args[base + i] : null;
	}

	public final int size() {
		return argCount;
	}

	/**
	 * Appends a result and returns how many results the call has now.
	 */
	public final int push(Object value) {
		prepareResults(resultCount + 1);
		results[resultCount++] = value;
		return resultCount;
	}

	/**
	 * Makes room for n results, all nil until set.
	 */
	public final void prepareResults(int n) {
		if (n > results.length) {
			// Grows at least twofold: a length of 4 asked for 5 becomes 8.
			Object[] grown = new Object[Math.max(n, results.length * 2)];
			System.arraycopy(results, 0, grown, 0, resultCount);
			results = grown;
		}
	}

	/**
	 * Sets result i, 0-based, counting every result up to it.
	 */
	public final void setResult(int i, Object value) {
		prepareResults(i + 1);
		results[i] = value;
		// Skipped slots stay null: setting result 3 on an empty call makes the count 4.
		if (i >= resultCount)
			resultCount = i + 1;
	}
}
