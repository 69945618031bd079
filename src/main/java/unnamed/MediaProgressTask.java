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
      MediaComponent c = this.component;
      if(c.paused || c.timerTask != this) {
         return;
      }

      Object player = MediaComponent.getPlayer(c);
      int time = 0;
      int duration = 0;
      if(!(player instanceof Player) || ((Player)player).getState() != Player.CLOSED) {
         time = (int)(Engine.getInstance().getDisplay().getPlayerTime(player) / 1000L);
         duration = MediaComponent.getDurationSeconds(c);
      }

      if(c.listener != null) {
         c.listener.setTitle(MediaComponent.formatTime(c, time / 1000) + " / " + MediaComponent.formatTime(c, duration / 1000));
         c.listener.setPercent(duration > 0 ? (byte)Math.min(100L, (long)time * 100L / (long)duration) : 0);
      }

      if(c.progressListener != null) {
         EventBus.getInstance().post(c.progressListener, new Object[]{new Integer(time), new Integer(duration)});
      }
   }
}
