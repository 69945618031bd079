/*
 * A script function that reads its arguments as alternating key and value and pushes one Map built
 * from the two parallel vectors. For example, ("a", 1, "b", 2) gives keys [a, b] and values [1,
 * 2]. It returns 1, the number of results pushed.
 */
package unnamed;

import java.util.Vector;

final class PairListBuilder implements Function {
	public final int call(ActionContext ev, int argCount) {
		int pairCount = (argCount / 2);
		Vector keys = new Vector(pairCount);
		Vector values = new Vector(pairCount);
		for (int i = 0; i < argCount;) {
			keys.addElement(ev.getArg(i++));
			values.addElement(ev.getArg(i++));
		}		
		ev.push(new Map(keys, values));
		return 1;
	}
}
