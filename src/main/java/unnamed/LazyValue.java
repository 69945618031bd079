package unnamed;

/**
 * A callable member of a module: a call is handed back to the module's handleEvent with the
 * member's id.
 */
public final class LazyValue implements Function {
	private final Dispatcher owner;

	private final int id;

	public LazyValue(Dispatcher owner, int id) {
		this.owner = owner;
		this.id = id;
	}

	public final int call(ActionContext ctx, int argCount) {
		// The owner tells its members apart by id alone, so each id stands for one member.
		return owner.handleEvent(id, ctx, argCount);
	}
}
