/*
 * A script function that pushes a VectorTable holding its arguments in order and returns 1. The
 * table is pushed before it is filled; since it is the same object, the caller sees the filled
 * table.
 */
package unnamed;

final class VectorLoader implements Function {
	public final int call(ActionContext ev, int argCount) {
		VectorTable vec = new VectorTable(argCount);
		ev.push(vec);
		for (int i = 0; i < argCount; ++i) 
			vec.object.addElement(ev.getArg(i));
		return 1;
	}
}
