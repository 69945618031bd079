package unnamed;

/**
 * Script constructor of a border ("Theme"): Theme(kind, ...) with kind "line" or "raised" (two
 * colours), "inset" or "bevel" (four colours), "arc" or "round" (arc width, arc height, colour),
 * "steps" (count, colour) or "tiles" (edge, corner and centre images).
 */
final class ThemeFactory implements Action {
	/**
	 * An unknown kind does not fail: like "arc", it falls to the final branch and builds an arc
	 * theme.
	 */
	public final int call(ActionContext ctx, int argCount) {
		String kind = (String) ctx.getArg(0);
		Theme theme;
		if ("tiles".equals(kind)) {
			theme = Theme.fromEdgeTiles((Bitmap) ctx.getArg(1), (Bitmap) ctx.getArg(2), (Bitmap) ctx.getArg(3));
		} else if ("line".equals(kind)) {
			theme = Theme.fromLineSized(arg(ctx, 1), arg(ctx, 2));
		} else if ("raised".equals(kind)) {
			theme = Theme.fromRaisedSized(arg(ctx, 1), arg(ctx, 2));
		} else if ("inset".equals(kind)) {
			theme = Theme.fromInsetSized(arg(ctx, 1), arg(ctx, 2), arg(ctx, 3), arg(ctx, 4));
		} else if ("bevel".equals(kind)) {
			theme = Theme.fromBevelSized(arg(ctx, 1), arg(ctx, 2), arg(ctx, 3), arg(ctx, 4));
		} else if ("steps".equals(kind)) {
			theme = Theme.fromStepsSized(arg(ctx, 1), arg(ctx, 2));
		} else {
			theme = Theme.fromArcSized(arg(ctx, 1), arg(ctx, 2), arg(ctx, 3));
			// Only "round" goes on through resolve; "arc" keeps the theme as built.
			if ("round".equals(kind)) {
				theme = theme.resolve();
			}
		}
		return ctx.push(theme);
	}

	/**
	 * Every size, count and colour argument is converted through FunctionContext.toInt.
	 */
	private static int arg(ActionContext ctx, int i) {
		return FunctionContext.toInt(ctx.getArg(i));
	}
}
