/*
 * Background task that opens a stream through its CachingStream base, deserialises the loaded code
 * and runs it in the EventBus context with an optional single argument. It reports the outcome to
 * the callback through complete or fail. When sync is set, it dismisses the progress screen and,
 * at the end, clears the parent's pending message if that message still belongs to this task.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

final class StreamLoadTask extends CachingStream
{
    private final boolean sync;
    private final Closure callback;
    private final Object argument;
    private final Display parent;
    private final AmpMessage owner;
    
    StreamLoadTask(final HttpFileStore httpFileStore, final HttpFileStore fileStore, final boolean sync, final Closure callback, final Object argument, final Display parent, final AmpMessage owner) {
        super(fileStore);
        this.sync = sync;
        this.callback = callback;
        this.argument = argument;
        this.parent = parent;
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        final FunctionContext context = EventBus.getContext();
        try {
            final InputStream stream = this.openStream();
            if (this.sync) {
                // Dismissed before the stream is checked, so a null stream also closes the
                // progress.
                ProgressScreen.dismiss(true);
            }
            if (stream == null) {
                context.fail(this.callback);
            }
            else {
                final Object[] results = context.execute(Deserializer.load(stream, context.getRegistry()), (this.argument == null) ? null : new Object[] { this.argument });
                stream.close();
                context.complete(this.callback, results);
                final Runtime runtime;
                // Below 512000 bytes of free memory, a collection is requested twice.
                if ((runtime = Runtime.getRuntime()).freeMemory() < 512000L) {
                    System.out.println("------------gc");
                    System.gc();
                    runtime.gc();
                }
            }
        }
        catch (final IOException e) {
            context.fail(this.callback);
            e.printStackTrace();
        }
        // Runs after success or failure. It clears parent.message only if that is still this
        // owner.
        if (this.sync && this.parent != null && this.owner == this.parent.message) {
            this.parent.message = null;
        }
    }
}
