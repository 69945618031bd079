package unnamed;

/**
 * Argument checks for the built-in library functions; a failed check raises a script error.
 */
public final class FunctionUtil {
	private FunctionUtil() {
	}

	/**
	 * Raises a script error with message unless condition holds.
	 */
	public static void check(boolean condition, String message) {
		if (!condition)
			throw new RuntimeException(message);
	}

	/**
	 * Argument i, 1-based, which must be of the script type typeName ("string", "number",
	 * "boolean", "table" or "function"); otherwise raises "bad argument #i to 'fname' (typeName
	 * expected)".
	 */
	public static Object getArg(ActionContext ctx, int i, String typeName, String fname) {
		// The context counts arguments from 0 and scripts count from 1, so argument #1 is
		// ctx.getArg(0).
		Object arg = ctx.getArg(i - 1);
		// e.g. a number passed as argument 2 of 'sub' where a string is wanted gives "bad argument
		// #2 to 'sub' (string expected)".
		check(typeName.equals(FunctionContext.typeName(arg)), new StringBuffer("bad argument #").append(i)
				.append(" to '").append(fname).append("' (").append(typeName)
				.append(" expected)").toString());
		return arg;
	}
}
