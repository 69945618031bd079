package unnamed;

/**
 * One compiled function of a chunk, as luac5.1 dumps it: code, constants, inner functions and
 * the line of each instruction (empty when the chunk was stripped).
 */
public final class FunctionProto {
	/**
	 * Chunk name without luac's '@' or '=' mark, e.g. "main.lua".
	 */
	String source;

	int lineDefined;

	public int upvalueCount;

	int paramCount;

	/**
	 * luac's vararg flags: 2 takes "...", 4 wants the old "arg" table.
	 */
	int varargFlags;

	int maxStack;

	int[] code;

	/**
	 * Integer, String, Boolean or null.
	 */
	Object[] constants;

	FunctionProto[] protos;

	int[] lines;

	/**
	 * Line of the instruction at pc, or -1 without debug info.
	 */
	final int lineAt(int pc) {
		// A stripped chunk has an empty lines array, so every pc falls outside it and gives -1.
		return pc >= 0 && pc < lines.length ? lines[pc] : -1;
	}

	public final String toString() {
		// Reads as source:lineDefined, e.g. "main.lua:12".
		return new StringBuffer(source).append(":").append(lineDefined).toString();
	}
}
