package unnamed;

import java.io.IOException;

final class LoaderTask extends CachingStream
{
    private LoaderState loader;
    
    LoaderTask(final LoaderState loader, final HttpFileStore httpFileStore) {
        super(httpFileStore);
        this.loader = loader;
    }
    
    @Override
    public final void run() {
        final FunctionContext context = EventBus.getContext();
        try {
            // A stream already opened in the loader state is reused instead of opened again.
            if (this.loader.stream == null) {
                this.loader.stream = this.openStream();
            }
            final ResourceLoader resourceLoader = new ResourceLoader(context, this.loader.stream, true);
            ProgressScreen.dismiss(true);
            // Prints the elapsed milliseconds since startTime before and after posting.
            System.out.println(System.currentTimeMillis() - this.loader.startTime);
            EventBus.post(resourceLoader);
            System.out.println(System.currentTimeMillis() - this.loader.startTime);
            this.loader.stream.close();
            // Clearing the stream and cache makes the next run open a fresh stream.
            this.loader.stream = null;
            this.loader.cache = null;
        }
        catch (final IOException ex) {
            // The chunk could not be read: the progress closes, then the error shows as a script
            // error does, over the screen the progress gave back (posted after its return).
            ProgressScreen.dismiss(true);
            EventBus.post(new Runnable() {
                public void run() {
                    ActionAdapter.showAlert("Error", ex.toString(), "OK", null);
                }
            });
            ex.printStackTrace();
        }
    }
}
