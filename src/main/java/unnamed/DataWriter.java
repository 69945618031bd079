package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Writes script values as one tag byte and the payload; ObjectReader reads them back.
 */
public final class DataWriter {
	static final int NIL = 0;
	static final int BOOLEAN = 1;
	static final int INTEGER = 2;
	static final int STRING = 3;
	static final int LIST = 5;
	static final int TABLE = 6;

	private final DataOutputStream out;

	public DataWriter(DataOutputStream out) {
		this.out = out;
	}

	public final void writeCount(int count) throws IOException {
		out.writeInt(count);
	}

	/**
	 * nil, Boolean, Integer, String, byte[], a list (Table) with its items, or a HashRegistry with
	 * its key/value pairs; any other value throws an IOException.
	 */
	public final void writeItem(Object value) throws IOException {
		if (value == null) {
			out.writeByte(NIL);
		} else if (value instanceof Boolean) {
			out.writeByte(BOOLEAN);
			out.writeBoolean(((Boolean) value).booleanValue());
		} else if (value instanceof Integer) {
			out.writeByte(INTEGER);
			out.writeInt(((Integer) value).intValue());
		} else if (value instanceof String) {
			out.writeByte(STRING);
			// writeUTF throws when a string encodes to more than 65535 bytes.
			out.writeUTF((String) value);
		} else if (value instanceof Table) {
			out.writeByte(LIST);
			((Table) value).writeTo(this);
		} else if (value instanceof HashRegistry) {
			HashRegistry table = (HashRegistry) value;
			out.writeByte(TABLE);
			// The pair count comes first, so the reader knows how many key/value pairs follow.
			writeCount(table.size());
			for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
				Object key = keys.nextElement();
				// Keys and values are written with writeItem in turn, so they may be any storable
				// value.
				writeItem(key);
				writeItem(table.get(key));
			}
		} else {
			// A single value that cannot be stored fails the whole write.
			throw new IOException("cannot store " + value);
		}
	}
}
