/*
 * An IOException that carries only a message string, with no cause and no extra fields.
 */
package unnamed;

import java.io.IOException;

public final class FormatException extends IOException {
	public FormatException(String msg) {
		super(msg);
	}
}
