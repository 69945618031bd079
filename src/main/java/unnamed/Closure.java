/*
 * Binds a function prototype to an environment Bundle and an upvalue array sized by the
 * prototype's upvalueCount. toString prints the prototype and the identity hash in base 36.
 */
package unnamed;

public final class Closure {
	public Closure(FunctionProto f, Bundle env) {
		this.prototype = f;
		this.env = env;
		upvalues = new TaggedValue[f.upvalueCount];		
	}

	public FunctionProto prototype;

	public Bundle env;

	public TaggedValue[] upvalues;

	public final String toString() {
		StringBuffer sb = new StringBuffer("function ");
		return sb.append(prototype.toString()).append(":")
			.append("[")
			.append(Integer.toString(this.hashCode(), 36))
			.append("]")
			.toString();
	}
}
