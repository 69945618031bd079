package unnamed;

import java.io.IOException;

/**
 * A script list that DataWriter and ObjectReader store as its count and items.
 */
public interface Table {
	/**
	 * readFrom must read the items in the order writeTo wrote them.
	 */
	void writeTo(DataWriter out) throws IOException;

	void readFrom(ObjectReader in) throws IOException;
}
