package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Starts a media component's player; run on its own thread, since starting may block.
 */
final class PlaybackStarter implements Runnable {
   private final MediaComponent component;

   PlaybackStarter(MediaComponent component) {
      this.component = component;
   }

   public final void run() {
      Object player = MediaComponent.getPlayer(this.component);
      // An object that is not a Player is not started.
      if(player instanceof Player) {
         try {
            ((Player)player).start();
         } catch (MediaException e) {
            // A failed start is only printed; nothing reports it to the script.
            e.printStackTrace();
         }
      }
   }
}
