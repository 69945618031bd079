package unnamed;

/**
 * The "Command" constructor: one String argument names the command; anything else is read as its
 * properties (a `$` map or key/value pairs).
 */
final class CommandFunction implements Action {
	public final int call(ActionContext ctx, int argCount) {
		Object arg;
		// Only a single String argument names the command. A lone non-String value goes to the
		// properties constructor.
		if (argCount == 1 && (arg = ctx.getArg(0)) instanceof String)
			return ctx.push(new ScriptCommand((String) arg));
		return ctx.push(new ScriptCommand(ctx));
	}
}
