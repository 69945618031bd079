package unnamed;

import java.util.Random;

/**
 * Functions of the "math" library over the runtime's integer numbers, one instance per function
 * name.
 */
public final class MathLib implements Function {

	/**
	 * The position of a name is its instance's index and the case it takes in call.
	 */
	private static final String[] functionNames = { "abs", "ceil", "floor", "fmod", "max", "min",
			"pow", "sqrt", "random", "randomseed" };

	private static MathLib[] instances;

	/**
	 * All functions share one generator, so randomseed affects every later random.
	 */
	private static final Random random = new Random();

	private final int index;

	static {
		instances = new MathLib[functionNames.length];
		for (int i = 0; i < functionNames.length; i++)
			instances[i] = new MathLib(i);
	}

	private MathLib(int index) {
		this.index = index;
	}

	/**
	 * Puts a fresh "math" table in the globals.
	 */
	public static void register(FunctionContext context) {
		HashRegistry table = new HashRegistry();
		context.getRegistry().put("math", table);
		for (int i = 0; i < functionNames.length; i++)
			table.put(functionNames[i], instances[i]);
	}

	public final String toString() {
		return functionNames[index];
	}

	public final int call(ActionContext context, int argCount) {
		String fname = functionNames[index];
		switch (index) {
			case 0: // abs
				return context.push(new Integer(Math.abs(number(context, 1, fname))));

			case 1: // ceil
			case 2: // floor
				// Numbers are integers, so rounding leaves them as they are.
				return context.push(new Integer(number(context, 1, fname)));

			case 3: // fmod
				// The remainder takes the sign of the dividend, e.g. fmod(-7, 3) gives -1; a zero
				// divisor raises an error.
				return context.push(new Integer(number(context, 1, fname) % number(context, 2, fname)));

			case 4: // max
			case 5: { // min
				int result = number(context, 1, fname);
				// Argument 1 is always read; each further argument is folded in.
				for (int i = 2; i <= argCount; i++) {
					int n = number(context, i, fname);
					result = index == 4 ? Math.max(result, n) : Math.min(result, n);
				}
				return context.push(new Integer(result));
			}

			case 6: { // pow
				return context.push(new Integer(FunctionContext.power(number(context, 1, fname), number(context, 2, fname))));
			}

			case 7: // sqrt
				// The integer part, e.g. sqrt(10) gives 3.
				return context.push(new Integer((int) Math.sqrt(number(context, 1, fname))));

			// With no arguments, >>> 1 clears the sign bit, so the result lies in
			// 0..Integer.MAX_VALUE.
			case 8: { // random
				// random() gives any non-negative integer, random(m) one of 1..m and random(m, n)
				// one of m..n.
				if (argCount == 0)
					return context.push(new Integer(random.nextInt() >>> 1));
				int low = 1;
				int high = number(context, 1, fname);
				if (argCount >= 2) {
					low = high;
					high = number(context, 2, fname);
				}
				FunctionUtil.check(low <= high, "bad argument #" + argCount + " to 'random' (interval is empty)");
				// nextInt needs high - low + 1 > 0. For example, random(3, 5) draws nextInt(3),
				// one of 0..2, and adds 3 to give 3..5.
				return context.push(new Integer(low + random.nextInt(high - low + 1)));
			}

			case 9: // randomseed
				random.setSeed(number(context, 1, fname));
				// randomseed pushes nothing and returns 0.
				return 0;

			default:
				return 0;
		}
	}

	/**
	 * The argument is cast to Integer, since numbers here are integers.
	 */
	private static int number(ActionContext context, int i, String fname) {
		return ((Integer) FunctionUtil.getArg(context, i, "number", fname)).intValue();
	}
}
