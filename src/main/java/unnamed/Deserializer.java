package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a chunk as luac5.1 writes it (int and size_t sizes from its header) and gives its main
 * function as a Closure over the registry. Numbers load as Integer, strings as UTF-8 text.
 */
public final class Deserializer {
	private final DataInputStream in;

	private int intSize;

	private int sizeTSize;

	private Deserializer(InputStream stream) {
		in = new DataInputStream(stream);
	}

	public static Closure load(InputStream stream, Bundle registry) throws IOException {
		Deserializer d = new Deserializer(stream);
		d.readHeader();
		// The main function has no parent, so a stripped main chunk is named "?".
		return new Closure(d.readFunction("?"), registry);
	}

	private void readHeader() throws IOException {
		// Header: 4 signature bytes, version, format, endianness, int size, size_t size,
		// instruction size, number size, integral flag.
		byte[] h = new byte[12];
		in.readFully(h);
		if (h[0] != 0x1B || h[1] != 'L' || h[2] != 'u' || h[3] != 'a')
			throw new FormatException("not a compiled chunk");
		if (h[4] != 0x51 || h[5] != 0)
			throw new FormatException("not a Lua 5.1 chunk");
		intSize = h[7];
		sizeTSize = h[8];
		// little-endian, 4-byte instructions, 8-byte double numbers, as on x86 and Arm
		if (h[6] != 1 || h[9] != 4 || (intSize != 4 && intSize != 8) || (sizeTSize != 4 && sizeTSize != 8)
				|| h[10] != 8 || h[11] != 0)
			throw new FormatException("unsupported chunk sizes");
	}

	/**
	 * Little-endian, low byte first. Example: bytes 01 02 read as 0x0201 = 513.
	 */
	private long readRaw(int size) throws IOException {
		long v = 0;
		for (int i = 0; i < size; ++i)
			v |= ((long) in.readUnsignedByte()) << (8 * i);
		return v;
	}

	private int readInt() throws IOException {
		// An 8-byte int keeps only its low 32 bits.
		return (int) readRaw(intSize);
	}

	private String readString() throws IOException {
		// A length of zero means no string. A missing source comes back as null.
		int length = (int) readRaw(sizeTSize);
		if (length == 0)
			return null;
		byte[] bytes = new byte[length];
		in.readFully(bytes);
		// the length counts luac's closing zero byte
		return new String(bytes, 0, length - 1, "UTF-8");
	}

	private Integer readNumber() throws IOException {
		// The double is truncated toward zero: 2.9 loads as 2 and -2.9 as -2.
		return new Integer((int) Double.longBitsToDouble(readRaw(8)));
	}

	/**
	 * An inner function stripped of its source name has its parent's.
	 */
	private FunctionProto readFunction(String parentSource) throws IOException {
		FunctionProto p = new FunctionProto();
		String source = readString();
		// A stripped (null) source takes the parent's name. Otherwise a leading '@' or '=' is
		// dropped.
		if (source == null)
			source = parentSource;
		else if (source.startsWith("@") || source.startsWith("="))
			source = source.substring(1);
		p.source = source;
		p.lineDefined = readInt();
		readInt(); // last line defined
		p.upvalueCount = in.readUnsignedByte();
		p.paramCount = in.readUnsignedByte();
		p.varargFlags = in.readUnsignedByte();
		p.maxStack = in.readUnsignedByte();

		// Instructions are always 4 bytes, as readHeader checks.
		int count = readInt();
		p.code = new int[count];
		for (int i = 0; i < count; ++i)
			p.code[i] = (int) readRaw(4);

		count = readInt();
		p.constants = new Object[count];
		for (int i = 0; i < count; ++i) {
			int type = in.readUnsignedByte();
			switch (type) {
			// A nil constant leaves its slot null.
			case 0:
				break;
			case 1:
				p.constants[i] = in.readUnsignedByte() != 0 ? Boolean.TRUE : Boolean.FALSE;
				break;
			case 3:
				p.constants[i] = readNumber();
				break;
			case 4:
				p.constants[i] = readString();
				break;
			default:
				throw new FormatException("bad constant type " + type);
			}
		}

		count = readInt();
		// Each inner function inherits this function's resolved source.
		p.protos = new FunctionProto[count];
		for (int i = 0; i < count; ++i)
			p.protos[i] = readFunction(source);

		// One line per instruction, indexed like code, for error positions.
		count = readInt();
		p.lines = new int[count];
		for (int i = 0; i < count; ++i)
			p.lines[i] = readInt();
		count = readInt(); // local names are not kept
		for (int i = 0; i < count; ++i) {
			readString();
			readInt();
			readInt();
		}
		count = readInt(); // nor upvalue names
		for (int i = 0; i < count; ++i)
			readString();
		return p;
	}
}
