/*
 * Decodes one tagged value from the stream: a one-byte tag names the kind and its payload follows,
 * and lists and tables nest further values by calling back into readItem, so any depth of nesting
 * is read recursively.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the values DataWriter writes.
 */
public final class ObjectReader {
	private final DataInputStream in;

	public ObjectReader(DataInputStream in) {
		this.in = in;
	}

	public final int readCount() throws IOException {
		return in.readInt();
	}

	/**
	 * Lists come back as VectorTable and tables as HashRegistry; an unknown tag throws an
	 * IOException.
	 */
	public final Object readItem() throws IOException {
		int tag = in.readByte();
		switch (tag) {
			case DataWriter.NIL:
				return null;
			case DataWriter.BOOLEAN:
				return in.readBoolean() ? Boolean.TRUE : Boolean.FALSE;
			case DataWriter.INTEGER:
				return new Integer(in.readInt());
			case DataWriter.STRING:
				return in.readUTF();
			case DataWriter.LIST: {
				VectorTable list = new VectorTable();
				// The list reads its own count and items back through this same reader.
				list.readFrom(this);
				return list;
			}
			case DataWriter.TABLE: {
				HashRegistry table = new HashRegistry();
				// A table is stored as a count followed by that many key/value pairs, each key
				// written before its value.
				for (int i = readCount(); i > 0; --i) {
					Object key = readItem();
					table.setProperty(key, readItem());
				}
				return table;
			}
			default:
				throw new IOException("bad value tag " + tag);
		}
	}
}
