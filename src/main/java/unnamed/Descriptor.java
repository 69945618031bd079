package unnamed;

/**
 * The call frame of a running script function: its registers, varargs and the upvalues still
 * open on its registers.
 */
final class Descriptor {
	final Closure closure;

	/**
	 * Replaced by a larger array when results or varargs need more room; open upvalues reach
	 * their register through this frame, so they follow.
	 */
	Object[] registers;

	/**
	 * Arguments beyond the parameters. enter sets this only for functions that take varargs, and
	 * then to an array that is empty when none came.
	 */
	Object[] varargs;

	/**
	 * Open upvalue of each register, or null.
	 */
	TaggedValue[] open;

	/**
	 * Index of the instruction being run, kept at calls and errors for error positions.
	 */
	int pc;

	Descriptor(Closure closure) {
		this.closure = closure;
		registers = new Object[closure.prototype.maxStack];
	}

	/**
	 * The open upvalue of register index, made on first capture so that every closure shares it.
	 */
	final TaggedValue capture(int index) {
		if (open == null)
			open = new TaggedValue[registers.length];
		TaggedValue uv = open[index];
		if (uv == null) {
			uv = new TaggedValue();
			uv.frame = this;
			uv.register = index;
			open[index] = uv;
		}
		return uv;
	}

	/**
	 * Closes the upvalues of registers from on: each keeps the register's current value.
	 */
	final void close(int from) {
		if (open == null)
			return;
		for (int i = from; i < open.length; ++i) {
			TaggedValue uv = open[i];
			if (uv != null) {
				// The value is copied before the frame is dropped, so later reads and writes use
				// the upvalue's own value.
				uv.value = registers[i];
				uv.frame = null;
				open[i] = null;
			}
		}
	}

	/**
	 * "source:line" of the instruction being run.
	 */
	final String where() {
		FunctionProto p = closure.prototype;
		int line = p.lineAt(pc);
		// A negative line means no line for pc, so the line where the function is defined is used.
		return new StringBuffer(p.source).append(":").append(line >= 0 ? line : p.lineDefined).toString();
	}
}
