package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts. startApp pushes the default file store, starts the engine, builds the
 * script context with every module registered and runs the start chunk, whose URL (http://... or
 * res://...) is the JAD property Start-URL.
 */
public final class LwaMIDlet extends MIDlet {
  /** The JAD property naming the start chunk. */
  public static final String START_URL = "Start-URL";

  private static LwaMIDlet instance;

  private boolean started;

  public LwaMIDlet() {
    // The static holds the last MIDlet built; the host builds one, so getInstance reaches it from
    // anywhere.
    instance = this;
  }

  public static LwaMIDlet getInstance() {
    return instance;
  }

  protected final void startApp() {
    // startApp is called again when the host resumes a paused MIDlet; only the first call starts.
    if (started) {
      return;
    }
    started = true;
    // Pushed before the engine starts and the context is built; destroyApp pops it again.
    RecordFileStore.push("lwa");
    Engine.start(this);
    run();
  }

  protected final void pauseApp() {
  }

  public final void destroyApp(boolean unconditional) {
    RecordFileStore.pop();
  }

  /**
   * Starts the app again from its start chunk, with fresh globals.
   */
  public final void restart() {
    // Runs before the new context is built, so the fresh start does not carry over the previous
    // run's progress screen.
    ProgressScreen.reset();
    run();
  }

  /**
   * Builds the script context and loads the start chunk on its own thread, so the host's call
   * returns at once; the chunk then runs as the root scene on the event thread.
   */
  private void run() {
    final FunctionContext context = new FunctionContext();
    register(context);
    // Set before the chunk loads, so anything the chunk posts runs in this context.
    EventBus.setContext(context);
    final String url = getAppProperty(START_URL);
    // The load leaves the host's thread: startApp has to return quickly, and opening a URL can
    // block.
    new Thread(new Runnable() {
      public void run() {
        HttpFileStore files = new HttpFileStore();
        try {
          InputStream stream = files.openStream(url, -1, true);
          // A null stream becomes an IOException so it takes the same error screen as any other
          // failure.
          if (stream == null) {
            throw new IOException("cannot open " + url);
          }
          // The chunk itself runs on the event thread, not on this loader thread.
          Engine.getInstance().invokeLater(new ResourceLoader(context, stream, true));
          files.closeConnection();
        } catch (Exception e) {
          e.printStackTrace();
          // Restart tries the start chunk again; Close goes back to the screen under it.
          new CommandScreen("Error", "Start chunk " + url + ": " + e.toString()).show();
        }
      }
    }).start();
  }

  /**
   * Puts every module into the globals.
   */
  static void register(FunctionContext context) {
    // Modules go in first; the plain names below are put afterwards, so they replace any module
    // entry of the same name.
    Engine.registerWith(context);
    ImageLoader.register(context);
    HttpFileStore.register(context);
    Button.registerUi(context);
    ScriptCommand.register(context);
    TextArea.register(context);
    SimpleList.register(context);
    MediaComponent.register(context);
    Transition.register(context);
    VectorTable.register(context);
    IndexListScreen.registerRenderer(context);
    // the classes no module registers, under their plain names
    HashRegistry globals = context.getRegistry();
    globals.put("System", new ScriptFunctions());
    globals.put("loadImage", new ImageLoadFunction());
    globals.put("Image", new DelegatingFunction(new BytesFunction()));
    globals.put("Form", new DelegatingFunction(new ItemActionHandler()));
    globals.put("Object", new DelegatingFunction(new ActionExecutor()));
    globals.put("Pair", new DelegatingFunction(new PairFactory()));
    globals.put("Theme", new DelegatingFunction(new ThemeFactory()));
    globals.put("Font", new DelegatingFunction(new FontFactory()));
  }
}
