package unnamed;

/**
 * The script runtime: the global table and the interpreter of Lua 5.1 instructions over the
 * runtime's values (Integer numbers, String, Boolean, null, Bundle tables, Closure and Function).
 * A script error is caught where a call from Java enters (execute, call), printed, kept for
 * describe() and shown as an alert.
 */
public final class FunctionContext {
	private static final Object[] NONE = new Object[0];

	/**
	 * Entries of SETLIST per batch, as luac5.1 writes them.
	 */
	private static final int FIELDS_PER_FLUSH = 50;

	private static final String ARITH = "attempt to perform arithmetic on a ";

	private final HashRegistry registry = new HashRegistry();

	/**
	 * The frame running now (on whichever thread ran last), for describe().
	 */
	private static Descriptor current;

	/**
	 * Kept after the report, so later alerts can show it through describe().
	 */
	private static String lastError;

	/**
	 * The globals.
	 */
	public final HashRegistry getRegistry() {
		return registry;
	}

	/**
	 * Runs c with args (null for none) and returns all its results, or null after a script error,
	 * which is reported.
	 */
	public final Object[] execute(Closure c, Object[] args) {
		// Every Throwable is caught, errors included, so a script failure never reaches the Java
		// caller.
		try {
			if (args == null)
				args = NONE;
			return run(c, args, 0, args.length);
		} catch (Throwable e) {
			report(e);
			return null;
		}
	}

	public final Object[] execute(Closure c) {
		return execute(c, null);
	}

	/**
	 * Calls fn, a Closure or a Function, and returns its first result; null when it has none or
	 * after a script error, which is reported.
	 */
	public final Object call(Object fn, Object[] args) {
		try {
			if (args == null)
				args = NONE;
			Object[] results = invoke(fn, args, 0, args.length);
			return results.length > 0 ? results[0] : null;
		} catch (Throwable e) {
			report(e);
			return null;
		}
	}

	/**
	 * Runs callback, if any, with the results of the work it waited for.
	 */
	public final void complete(Closure callback, Object[] results) {
		if (callback != null)
			execute(callback, results);
	}

	/**
	 * Runs callback, if any, with no result: the work it waited for failed.
	 */
	public final void fail(Closure callback) {
		if (callback != null)
			execute(callback, null);
	}

	/**
	 * Runs a newly loaded scene chunk as the new root.
	 */
	public final void setRoot(Closure chunk) {
		execute(chunk);
	}

	/**
	 * A number argument as int; a string of digits converts too.
	 */
	public static int toInt(Object value) {
		// Surrounding spaces are trimmed: " 42 " gives 42, while "4.5" is an error.
		return toNumber(value, "number expected, got ", "");
	}

	/**
	 * Where the script is now and the last script error, for error alerts.
	 */
	public static String describe() {
		StringBuffer sb = new StringBuffer();
		Descriptor f = current;
		if (f != null)
			sb.append("at ").append(f.where());
		if (lastError != null) {
			if (sb.length() > 0)
				sb.append("; ");
			sb.append("last script error: ").append(lastError);
		}
		return sb.toString();
	}

	private static void report(Throwable e) {
		String message;
		if (e instanceof ScriptError) {
			message = e.getMessage();
		} else {
			// A plain RuntimeException carries a built-in's message, so it gets no stack trace.
			if (e.getClass() != RuntimeException.class)
				e.printStackTrace();
			message = text(e);
		}
		lastError = message;
		System.out.println("Script error: " + message);
		ActionAdapter.showAlert("Error", message, "OK", null);
	}

	private static String text(Throwable e) {
		String m = e.getMessage();
		// A plain RuntimeException shows only its message. Others show class and message.
		return m != null && e.getClass() == RuntimeException.class ? m : e.toString();
	}

	/**
	 * A script error; located once its message starts with the script position.
	 */
	private static final class ScriptError extends RuntimeException {
		/**
		 * Marks that the message already starts with the position, so frames further out do not
		 * prefix it again.
		 */
		final boolean located;

		ScriptError(String message, boolean located) {
			super(message);
			this.located = located;
		}
	}

	private static ScriptError error(String message) {
		return new ScriptError(message, false);
	}


	static String typeName(Object v) {
		if (v == null)
			return "nil";
		if (v instanceof Integer)
			return "number";
		if (v instanceof String)
			return "string";
		if (v instanceof Boolean)
			return "boolean";
		if (v instanceof Closure || v instanceof Function)
			return "function";
		if (v instanceof Bundle)
			return "table";
		return "userdata";
	}

	private static int toNumber(Object v, String before, String after) {
		if (v instanceof Integer)
			return ((Integer) v).intValue();
		if (v instanceof String) {
			try {
				return Integer.parseInt(((String) v).trim());
			} catch (NumberFormatException e) {
			}
		}
		throw error(before + typeName(v) + after);
	}

	private static boolean isFalse(Object v) {
		return v == null || (v instanceof Boolean && !((Boolean) v).booleanValue());
	}

	private static boolean equal(Object x, Object y) {
		if (x == y)
			return true;
		// Numbers, strings and booleans compare by value; tables and functions only by identity.
		// Integer 1 and "1" are not equal.
		return (x instanceof Integer || x instanceof String || x instanceof Boolean) && x.equals(y);
	}

	private static boolean less(Object x, Object y, boolean orEqual) {
		int c;
		if (x instanceof Integer && y instanceof Integer) {
			int a = ((Integer) x).intValue();
			int b = ((Integer) y).intValue();
			c = a < b ? -1 : (a == b ? 0 : 1);
		} else if (x instanceof String && y instanceof String) {
			// compareTo orders strings by UTF-16 code units.
			c = ((String) x).compareTo((String) y);
		} else {
			String tx = typeName(x);
			String ty = typeName(y);
			throw error(tx.equals(ty) ? "attempt to compare two " + tx + " values"
					: "attempt to compare " + tx + " with " + ty);
		}
		return orEqual ? c <= 0 : c < 0;
	}

	/**
	 * ADD SUB MUL DIV MOD POW on ints: division truncates, modulo takes the divisor's sign.
	 */
	private static Integer arith(int op, Object x, Object y) {
		int a = toNumber(x, ARITH, " value");
		int b = toNumber(y, ARITH, " value");
		switch (op) {
		case 12:
			// int overflow wraps: 2147483647 + 1 gives -2147483648.
			return new Integer(a + b);
		case 13:
			return new Integer(a - b);
		case 14:
			return new Integer(a * b);
		case 15:
			if (b == 0)
				throw error("division by zero");
			// Truncates toward zero: -7 / 2 gives -3.
			return new Integer(a / b);
		case 16:
			if (b == 0)
				throw error("modulo by zero");
			int m = a % b;
			// Java's % takes the dividend's sign, so b is added when the signs differ: -7 % 3
			// gives -1, then 2; 7 % -3 gives 1, then -2.
			if (m != 0 && (m ^ b) < 0)
				m += b;
			return new Integer(m);
		default:
			return new Integer(power(a, b));
		}
	}

	static int power(int base, int exp) {
		if (exp < 0) {
			// Zero to a negative power is an error.
			if (base == 0)
				throw error("division by zero");
			// 1 / base^-exp truncated
			return base == 1 ? 1 : (base == -1 ? ((exp & 1) == 0 ? 1 : -1) : 0);
		}
		// Squares base for each bit of exp. Example: 3^5 with exp 101b multiplies 3 by 81 to give
		// 243.
		int result = 1;
		while (exp > 0) {
			if ((exp & 1) != 0)
				result *= base;
			base *= base;
			exp >>= 1;
		}
		return result;
	}

	private static int length(Object v) {
		if (v instanceof String)
			return ((String) v).length();
		// HashRegistry is tested first, so it takes the border search.
		if (v instanceof HashRegistry) {
			// a border: t[n] set and t[n + 1] nil, found by doubling then halving
			HashRegistry t = (HashRegistry) v;
			// Example: t[1] to t[5] set. j runs 1, 2, 4, 8 (t[8] nil), then 6 (nil) and 5 (set)
			// give 5. An empty table gives 0.
			int i = 0;
			int j = 1;
			while (t.get(new Integer(j)) != null) {
				i = j;
				j *= 2;
			}
			while (j - i > 1) {
				int mid = (i + j) >>> 1;
				if (t.get(new Integer(mid)) == null)
					j = mid;
				else
					i = mid;
			}
			return i;
		}
		if (v instanceof Bundle)
			return ((Bundle) v).size();
		throw error("attempt to get length of a " + typeName(v) + " value");
	}

	private static String concatText(Object v) {
		if (v instanceof String)
			return (String) v;
		// Numbers concatenate as decimal text.
		if (v instanceof Integer)
			return v.toString();
		throw error("attempt to concatenate a " + typeName(v) + " value");
	}

	private static Object index(Object t, Object key) {
		if (t instanceof Bundle)
			return ((Bundle) t).getProperty(key);
		throw error("attempt to index a " + typeName(t) + " value" + field(key));
	}

	private static void setIndex(Object t, Object key, Object value) {
		if (t instanceof Bundle)
			((Bundle) t).setProperty(key, value);
		else
			throw error("attempt to index a " + typeName(t) + " value" + field(key));
	}

	private static String field(Object key) {
		// Only string keys are named in the message.
		return key instanceof String ? " (field '" + key + "')" : "";
	}

	/**
	 * Calls fn with the count arguments at args[base]; gives all its results.
	 */
	private Object[] invoke(Object fn, Object[] args, int base, int count) {
		if (fn instanceof Closure)
			return run((Closure) fn, args, base, count);
		if (fn instanceof Function) {
			// The built-in sees the caller's array from base; arguments are not copied.
			ActionContext ctx = new ActionContext(args, base, count);
			((Function) fn).call(ctx, count);
			// the results are what the built-in pushed
			int resultCount = ctx.resultCount;
			if (resultCount == 0)
				return NONE;
			// When the built-in filled its array exactly, it is returned without a copy.
			if (resultCount == ctx.results.length)
				return ctx.results;
			Object[] results = new Object[resultCount];
			System.arraycopy(ctx.results, 0, results, 0, resultCount);
			return results;
		}
		throw error("attempt to call a " + typeName(fn) + " value");
	}

	private Object[] run(Closure c, Object[] args, int base, int count) {
		Descriptor caller = current;
		Descriptor f = enter(c, args, base, count);
		// current is restored in finally, after errors too.
		current = f;
		try {
			return loop(f);
		} finally {
			current = caller;
		}
	}

	/**
	 * A new frame for c with its parameters and varargs taken from args[base], count of them.
	 */
	private static Descriptor enter(Closure c, Object[] args, int base, int count) {
		FunctionProto p = c.prototype;
		Descriptor f = new Descriptor(c);
		int params = p.paramCount;
		// Extra arguments are not copied into registers, and missing parameters stay nil. Example:
		// 2 parameters and 3 arguments copy 2.
		System.arraycopy(args, base, f.registers, 0, count < params ? count : params);
		// Bit 2 marks a function with '...'. Without it extras are dropped and varargs stays null.
		if ((p.varargFlags & 2) != 0) {
			Object[] varargs = NONE;
			if (count > params) {
				varargs = new Object[count - params];
				System.arraycopy(args, base + params, varargs, 0, varargs.length);
			}
			f.varargs = varargs;
			if ((p.varargFlags & 4) != 0) {
				// the 5.0 "arg" table, for a function that names arg and not "..."
				HashRegistry arg = new HashRegistry();
				for (int i = 0; i < varargs.length; ++i)
					arg.setProperty(new Integer(i + 1), varargs[i]);
				arg.put("n", new Integer(varargs.length));
				// The arg table goes in the register after the parameters.
				f.registers[params] = arg;
			}
		}
		return f;
	}

	private static Object[] grow(Descriptor f, int size) {
		// Callers must use the returned array: after growth the frame's old array is no longer its
		// registers.
		if (size > f.registers.length) {
			Object[] bigger = new Object[size];
			System.arraycopy(f.registers, 0, bigger, 0, f.registers.length);
			f.registers = bigger;
		}
		return f.registers;
	}

	/**
	 * Runs frame f to its return; a tail call replaces the frame in place.
	 */
	private Object[] loop(Descriptor f) {
		Closure cl = f.closure;
		FunctionProto p = cl.prototype;
		int[] code = p.code;
		Object[] k = p.constants;
		Object[] r = f.registers;
		TaggedValue[] up = cl.upvalues;
		// The first free register after an open-result CALL or VARARG, read only by the
		// instruction that follows one.
		int pc = 0;
		int top = 0;
		try {
			for (;;) {
				int i = code[pc++];
				// Fields: opcode 6 bits, A 8 bits, C 9 bits, B 9 bits. Bx is i >>> 14, and sBx is
				// Bx - 131071.
				int a = (i >>> 6) & 0xFF;
				int b = i >>> 23;
				int c = (i >>> 14) & 0x1FF;
				switch (i & 0x3F) {
				case 0: // MOVE
					r[a] = r[b];
					break;
				case 1: // LOADK
					r[a] = k[i >>> 14];
					break;
				case 2: // LOADBOOL
					r[a] = b != 0 ? Boolean.TRUE : Boolean.FALSE;
					// Skips the next instruction.
					if (c != 0)
						++pc;
					break;
				case 3: // LOADNIL
					for (int j = a; j <= b; ++j)
						r[j] = null;
					break;
				case 4: { // GETUPVAL
					TaggedValue uv = up[b];
					// An open upvalue reads the frame's current registers; a closed one reads its
					// own copy.
					r[a] = uv.frame != null ? uv.frame.registers[uv.register] : uv.value;
					break;
				}
				case 5: // GETGLOBAL
					r[a] = cl.env.getProperty(k[i >>> 14]);
					break;
				case 6: // GETTABLE
					// An operand of 256 or more indexes the constants.
					r[a] = index(r[b], c >= 256 ? k[c - 256] : r[c]);
					break;
				case 7: // SETGLOBAL
					cl.env.setProperty(k[i >>> 14], r[a]);
					break;
				case 8: { // SETUPVAL
					TaggedValue uv = up[b];
					if (uv.frame != null)
						uv.frame.registers[uv.register] = r[a];
					else
						uv.value = r[a];
					break;
				}
				case 9: // SETTABLE
					setIndex(r[a], b >= 256 ? k[b - 256] : r[b], c >= 256 ? k[c - 256] : r[c]);
					break;
				case 10: // NEWTABLE
					r[a] = new HashRegistry();
					break;
				case 11: { // SELF
					// t is read first because B may equal A or A + 1, and both are written below.
					Object t = r[b];
					r[a + 1] = t;
					r[a] = index(t, c >= 256 ? k[c - 256] : r[c]);
					break;
				}
				case 12: // ADD
				case 13: // SUB
				case 14: // MUL
				case 15: // DIV
				case 16: // MOD
				case 17: // POW
					r[a] = arith(i & 0x3F, b >= 256 ? k[b - 256] : r[b], c >= 256 ? k[c - 256] : r[c]);
					break;
				case 18: // UNM
					r[a] = new Integer(-toNumber(r[b], ARITH, " value"));
					break;
				case 19: // NOT
					r[a] = isFalse(r[b]) ? Boolean.TRUE : Boolean.FALSE;
					break;
				case 20: // LEN
					r[a] = new Integer(length(r[b]));
					break;
				case 21: { // CONCAT
					StringBuffer sb = new StringBuffer();
					for (int j = b; j <= c; ++j)
						sb.append(concatText(r[j]));
					r[a] = sb.toString();
					break;
				}
				case 22: // JMP
					// Example: Bx 131073 jumps 2 instructions forward.
					pc += (i >>> 14) - 131071;
					break;
				case 23: // EQ
					// Skips the following jump when the result differs from A.
					if (equal(b >= 256 ? k[b - 256] : r[b], c >= 256 ? k[c - 256] : r[c]) != (a != 0))
						++pc;
					break;
				case 24: // LT
				case 25: // LE
					if (less(b >= 256 ? k[b - 256] : r[b], c >= 256 ? k[c - 256] : r[c], (i & 0x3F) == 25) != (a != 0))
						++pc;
					break;
				case 26: // TEST
					// Skips the following jump when the value's truth differs from C.
					if (isFalse(r[a]) == (c != 0))
						++pc;
					break;
				case 27: // TESTSET
					if (isFalse(r[b]) == (c != 0))
						++pc;
					else
						r[a] = r[b];
					break;
				case 28: { // CALL
					// B of 0 takes the arguments up to top.
					int count = b != 0 ? b - 1 : top - a - 1;
					// Saved so where() names this call if it fails.
					f.pc = pc - 1;
					Object[] results = invoke(r[a], r, a + 1, count);
					// C of 0 keeps every result. The registers may grow, and top marks the end.
					if (c == 0) {
						count = results.length;
						r = grow(f, a + count);
						System.arraycopy(results, 0, r, a, count);
						top = a + count;
					} else {
						// Keeps C - 1 results, pads with nil and drops extras.
						for (int j = 0; j < c - 1; ++j)
							r[a + j] = j < results.length ? results[j] : null;
					}
					break;
				}
				case 29: { // TAILCALL
					int argCount = b != 0 ? b - 1 : top - a - 1;
					Object fn = r[a];
					// This frame's registers are abandoned, so captured values are copied out
					// first.
					f.close(0);
					if (!(fn instanceof Closure)) {
						f.pc = pc - 1;
						// A built-in's results are this function's results.
						return invoke(fn, r, a + 1, argCount);
					}
					f = enter((Closure) fn, r, a + 1, argCount);
					// The frame is replaced in place, so tail recursion adds no Java stack. run's
					// finally still restores the original caller.
					current = f;
					cl = f.closure;
					p = cl.prototype;
					code = p.code;
					k = p.constants;
					r = f.registers;
					up = cl.upvalues;
					pc = 0;
					top = 0;
					break;
				}
				case 30: { // RETURN
					// Upvalues are closed first, so returned closures keep their values.
					f.close(0);
					// B of 0 returns up to top.
					int resultCount = b != 0 ? b - 1 : top - a;
					if (resultCount <= 0)
						return NONE;
					Object[] results = new Object[resultCount];
					System.arraycopy(r, a, results, 0, resultCount);
					return results;
				}
				case 31: { // FORLOOP
					// FORPREP stored these as Integer, so the casts hold.
					int step = ((Integer) r[a + 2]).intValue();
					int idx = ((Integer) r[a]).intValue() + step;
					int limit = ((Integer) r[a + 1]).intValue();
					Integer v = new Integer(idx);
					r[a] = v;
					// A positive step loops while idx <= limit, otherwise while idx >= limit.
					if (step > 0 ? idx <= limit : limit <= idx) {
						pc += (i >>> 14) - 131071;
						r[a + 3] = v;
					}
					break;
				}
				case 32: { // FORPREP
					int init = toNumber(r[a], "'for' initial value must be a number, got ", "");
					int limit = toNumber(r[a + 1], "'for' limit must be a number, got ", "");
					int step = toNumber(r[a + 2], "'for' step must be a number, got ", "");
					r[a + 1] = new Integer(limit);
					r[a + 2] = new Integer(step);
					// Starts one step back, because the first FORLOOP adds the step. Example: for
					// i = 1, 3 stores 0, and FORLOOP then yields 1, 2, 3.
					r[a] = new Integer(init - step);
					pc += (i >>> 14) - 131071;
					break;
				}
				case 33: { // TFORLOOP
					f.pc = pc - 1;
					// Calls the iterator with the state and control values at A + 1 and A + 2.
					Object[] results = invoke(r[a], r, a + 1, 2);
					for (int j = 0; j < c; ++j)
						r[a + 3 + j] = j < results.length ? results[j] : null;
					// A nil first value ends the loop by skipping the jump back.
					if (r[a + 3] != null)
						r[a + 2] = r[a + 3];
					else
						++pc;
					break;
				}
				case 34: { // SETLIST
					int count = b != 0 ? b : top - a - 1;
					// C of 0 means the batch number is in the next code word.
					if (c == 0)
						c = code[pc++];
					Object t = r[a];
					// Batch c starts at key (c - 1) * 50 + 1, so batch 2 fills keys from 51.
					int offset = (c - 1) * FIELDS_PER_FLUSH;
					for (int j = 1; j <= count; ++j)
						setIndex(t, new Integer(offset + j), r[a + j]);
					break;
				}
				case 35: // CLOSE
					f.close(a);
					break;
				case 36: { // CLOSURE
					FunctionProto np = p.protos[i >>> 14];
					Closure nc = new Closure(np, cl.env);
					for (int j = 0; j < np.upvalueCount; ++j) {
						// each upvalue comes as a MOVE (a register here) or a GETUPVAL (ours)
						int pseudo = code[pc++];
						// capture gives one upvalue per register, so closures made in one scope
						// share writes.
						nc.upvalues[j] = (pseudo & 0x3F) == 0 ? f.capture(pseudo >>> 23) : up[pseudo >>> 23];
					}
					r[a] = nc;
					break;
				}
				case 37: { // VARARG
					Object[] varargs = f.varargs;
					// B - 1 values, padded with nil. B of 0 copies them all.
					int count = b - 1;
					if (b == 0) {
						count = varargs.length;
						r = grow(f, a + count);
						top = a + count;
					}
					for (int j = 0; j < count; ++j)
						r[a + j] = j < varargs.length ? varargs[j] : null;
					break;
				}
				default:
					throw error("bad instruction " + (i & 0x3F));
				}
			}
		} catch (ScriptError e) {
			// The innermost position is kept unchanged as the error passes outer frames.
			if (e.located)
				throw e;
			// The instruction that failed, for where().
			f.pc = pc - 1;
			throw new ScriptError(f.where() + ": " + e.getMessage(), true);
		} catch (RuntimeException e) {
			// a Java fault inside a built-in: keep its trace, report it at this line; a plain
			// RuntimeException is a built-in's own error message
			if (e.getClass() != RuntimeException.class)
				e.printStackTrace();
			f.pc = pc - 1;
			throw new ScriptError(f.where() + ": " + text(e), true);
		} catch (VirtualMachineError e) {
			// a stack overflow from deep script recursion, or out of memory
			f.pc = pc - 1;
			throw new ScriptError(f.where() + ": " + e.toString(), true);
		}
	}
}
