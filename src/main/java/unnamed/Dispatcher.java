package unnamed;

/**
 * A module whose callable members are LazyValue objects that come back here with their id.
 */
public interface Dispatcher {
	/**
	 * Runs member id with the call's arguments; returns how many results were pushed.
	 */
	int handleEvent(int id, ActionContext ctx, int argCount);
}
