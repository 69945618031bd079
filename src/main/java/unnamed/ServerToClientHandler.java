package unnamed;

/**
 * The serverToClient command: the chunk it carries becomes the new scene.
 */
final class ServerToClientHandler extends Responder {
  public final void run() {
    // The payload bytes go to loadScene as they are, null when absent.
    ImageLoader.loadScene((byte[])message.get("_d"));
  }
}
