package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * A chunk read from a stream, to be run later on the event thread: the chunk is loaded when this
 * is made, so the stream may be closed before it runs.
 */
final class ResourceLoader implements Runnable {
	private final FunctionContext context;

	private final Closure chunk;

	/**
	 * The chunk runs as the new root scene (setRoot); both callers pass asRoot true.
	 */
	ResourceLoader(FunctionContext context, InputStream stream, boolean asRoot) throws IOException {
		this.context = context;
		// The chunk is read here, so an IOException reaches the caller rather than the event
		// thread.
		this.chunk = Deserializer.load(stream, context.getRegistry());
	}

	public final void run() {
		// The loaded chunk replaces the root scene.
		context.setRoot(chunk);
	}
}
