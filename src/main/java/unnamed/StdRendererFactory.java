package unnamed;

/**
 * Script constructor of the index list renderer ("StdRenderer"): the arguments are its
 * properties, as key/value pairs or one table.
 */
final class StdRendererFactory implements Action {
	public final int call(ActionContext ctx, int argCount) {
		// One result is always reported.
		ctx.push(new IndexListScreen(ctx));
		return 1;
	}
}
