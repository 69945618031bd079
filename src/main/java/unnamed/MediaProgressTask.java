package unnamed;

import java.util.TimerTask;

import javax.microedition.media.Player;

/**
 * A media component's progress, every 500 ms while it plays and once more when it is released:
 * the progress screen set as its listener shows "mm:ss / mm:ss" and the percentage played, and
 * onProgress is called on the event thread with the time and the duration in milliseconds. Nothing
 * is reported while paused; a released (closed) player reports 0 and 0.
 */
final class MediaProgressTask extends TimerTask {
   private final MediaComponent component;

   MediaProgressTask(MediaComponent component) {
      this.component = component;
   }

   /** A task no longer the component's does nothing (MicroEmulator's TimerTask cannot cancel it). */
   public final void run() {
      // A task replaced by a newer one returns at once, so only the current task reports.
      if(component.paused || component.timerTask != this) {
         return;
      }

      Object player = MediaComponent.getPlayer(component);
      int time = 0;
      int duration = 0;
      // Only a closed Player reports 0 and 0; any other player object is still queried.
      if(!(player instanceof Player) || ((Player)player).getState() != Player.CLOSED) {
         // The player time is divided by 1000 so that it is in milliseconds, like the duration.
         time = (int)(Engine.getInstance().getDisplay().getPlayerTime(player) / 1000L);
         duration = MediaComponent.getDurationMillis(component);
      }

      if(component.listener != null) {
         component.listener.setTitle(MediaComponent.formatTime(component, time / 1000) + " / " + MediaComponent.formatTime(component, duration / 1000));
         // Long arithmetic keeps time * 100 from overflowing, and the result is capped at 100. For
         // example, 30000 of 120000 ms gives 25.
         component.listener.setPercent(duration > 0 ? (byte)Math.min(100L, time * 100L / duration) : 0);
      }

      if(component.progressListener != null) {
         EventBus.getInstance().post(component.progressListener, new Object[]{new Integer(time), new Integer(duration)});
      }
   }
}
