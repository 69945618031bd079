package unnamed;

/**
 * A plain script object whose properties come from the call that makes it: one `$` map, or
 * key/value pairs.
 */
final class ContextHandler extends AttributeHolder {
	ContextHandler(ActionContext ctx) {
		// The properties are set from this call's arguments before the object is used.
		dispatch(ctx);
	}
}
