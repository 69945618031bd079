/*
 * Gives a Vector a 1-based table interface. Only Integer keys are used; next iterates 1..size,
 * including null slots. setAt grows the vector on demand, and storing null in the last slot
 * shrinks it by one. writeTo and readFrom write and read the element count followed by the items.
 * register installs "_" (a list from arguments) and "$" (a key/value map) in the runtime.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public class VectorTable implements Table, Bundle {
	Vector object;

	public VectorTable(int size) {
		object = new Vector(size);
	}

	public VectorTable(Vector vec) {
		object = vec;
	}

	public VectorTable() {
		object = new Vector();
	}

	public static void register(FunctionContext runtime) {
		runtime.getRegistry().put("_", new VectorLoader());
		runtime.getRegistry().put("$", new PairListBuilder());
	}

	/**
	 * Non-Integer keys are ignored by setProperty, and getProperty returns null for them.
	 */
	public final void setProperty(Object key, Object value) {
		if (key instanceof Integer) 
			setAt(((Integer)key).intValue(), value);
	}

	public final Object getProperty(Object key) {
		if (key instanceof Integer) 
			return getAt(((Integer)key).intValue());
		return null;
	}

	/**
	 * null starts the walk at 1 when the table is non-empty. Key k is followed by k + 1 while that
	 * is within size; otherwise the walk ends with null.
	 */
	public final Object next(Object previousKey) {
		if (previousKey == null)
			return object.size() > 0 ? new Integer(1) : null;
		
		int nextIndex;
		if (previousKey instanceof Integer && (nextIndex = ((Integer)previousKey).intValue() + 1) <= object.size())
			return new Integer(nextIndex);
		
		return null;
	}

	public final int size() {
		return object.size();
	}

	// indices are 1-based
	public final Object getAt(int index) {
		if (index > 0 && index <= object.size())
			return object.elementAt(index - 1);
		
		return null;
	}

	public final void setAt(int index, Object value) {
		if (index <= 0)
			return;
		
		// Writing past the end grows the vector and fills the gap with null. For example, size 2
		// with setAt(5, x) gives size 5 with slots 3 and 4 null. Writing null past the end does
		// nothing.
		if (index > object.size()) {
			if (value == null)
				return;
			
			object.setSize(index);
		}
		
		// Null in the last slot drops only that slot: [a, null, c] with setAt(3, null) becomes [a,
		// null]. Null anywhere else is stored as a null element.
		if (value == null && index == object.size())
			object.setSize(index - 1);
		else
			object.setElementAt(value, index - 1);
	}

	public final void writeTo(DataWriter out) throws IOException {
		int size;
		out.writeCount(size = object.size());
		for (int i = 0; i < size; ++i) 
			out.writeItem(object.elementAt(i));		
	}

	public final void readFrom(ObjectReader in) throws IOException {		
		int size;
		// The vector is resized to the read count, so any earlier contents beyond that count are
		// discarded.
		this.object.setSize(size = in.readCount());
		for (int i = 0; i < size; ++i)
			this.object.setElementAt(in.readItem(), i);
	}

	/**
	 * Returns the live backing vector, so callers share this table's state.
	 */
	public final Vector getItems() {
		return this.object;
	}
}
