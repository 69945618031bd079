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

	private final boolean asRoot;

	/**
	 * asRoot: run the chunk as the new root scene (setRoot) rather than as a plain call.
	 */
	ResourceLoader(FunctionContext context, InputStream stream, boolean asRoot) throws IOException {
		this.context = context;
		this.chunk = Deserializer.load(stream, context.getRegistry());
		this.asRoot = asRoot;
	}

	public final void run() {
		if (asRoot)
			context.setRoot(chunk);
		else
			context.execute(chunk);
	}
}
