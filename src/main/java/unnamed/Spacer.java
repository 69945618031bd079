package unnamed;

/**
 * The box layout of a Container: axis 1 puts the children side by side, axis 2 (any other value)
 * one under the other.
 */
public final class Spacer {
	private final int axis;

	public Spacer(int axis) {
		this.axis = axis;
	}

	public final boolean isHorizontal() {
		// Only 1 is horizontal; 0, 2 and every other value are vertical.
		return axis == 1;
	}
}
