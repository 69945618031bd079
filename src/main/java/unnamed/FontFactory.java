package unnamed;

/**
 * Script constructor of a font ("Font"): Font(face, style, size) gives a phone font,
 * Font(name, image, offsets, advances, chars) registers a bitmap font under a name and
 * Font(name) finds a registered one.
 */
final class FontFactory implements Action {
	public final int call(ActionContext ctx, int argCount) {
		if (argCount == 3) {
			return ctx.push(TextBuffer.createHandle(FunctionContext.toInt(ctx.getArg(0)),
				FunctionContext.toInt(ctx.getArg(1)), FunctionContext.toInt(ctx.getArg(2))));
		}
		// Any count other than 3 needs a string name first; another type throws
		// ClassCastException.
		String name = (String) ctx.getArg(0);
		if (argCount == 1) {
			return ctx.push(TextBuffer.lookup(name));
		}
		// Offsets and advances are script lists read from index 1.
		return ctx.push(TextBuffer.register(name, (Bitmap) ctx.getArg(1), ints((Bundle) ctx.getArg(2)),
			ints((Bundle) ctx.getArg(3)), (String) ctx.getArg(4)));
	}

	/** A script list of numbers, from index 1 on. */
	private static int[] ints(Bundle list) {
		// One entry per list.size(). A nil entry fails toInt with "number expected, got nil".
		int[] values = new int[list.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = FunctionContext.toInt(list.getAt(i + 1));
		}
		return values;
	}
}
