/*
 * A mutable width/height pair with value equality, usable as a hash key while it is not mutated.
 */
package unnamed;

public final class Dimension {
	private int width;

	private int height;

	public Dimension() {
	}

	public Dimension(int w, int h) {
		this.width = w;
		this.height = h;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getHeight() {
		return this.height;
	}

	public final String toString() {
		StringBuffer sb = new StringBuffer("width = ");
		return sb.append(this.width).append(" height = ").append(this.height).toString();
	}

	/**
	 * Computes (213 + width) * 71 + height. For example, 10 x 20 gives 223 * 71 + 20 = 15853.
	 */
	public final int hashCode() {
		int hash;
		hash = 213 + width;
		hash = hash * 71 + height;
		return hash;
	}

	/**
	 * True only for another Dimension with the same width and height. Null fails the instanceof
	 * test.
	 */
	public final boolean equals(Object other) {
		if (other instanceof Dimension && ((Dimension)other).width == width && ((Dimension)other).height == height)
			return true;
		
		return false;
	}
}
