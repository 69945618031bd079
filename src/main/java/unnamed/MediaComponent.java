/*
 * A script-visible media component that drives a javax.microedition.media Player through named
 * properties. Setting "url" builds the player and asks the engine's display for a view id. The
 * display later paints, sizes and enables the view by that id. Setting "start" to true schedules a
 * MediaProgressTask on the engine timer and starts playback on a new thread through
 * PlaybackStarter. Setting "start" to false, or calling release, reverses these steps. Property
 * names map to byte keys that the static block allocates after the base class's keys. Static
 * accessors give other classes in the package the player, view id, duration and time formatting.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MediaComponent extends ActionFactory {
   /**
    * The current media Player, or null before a url is set and after release. It is typed Object
    * and tested with instanceof before every Player call.
    */
   private Object player;
   /**
    * The view handle from createPlayerView. It is passed back to the display for painting, sizing
    * and enabling.
    */
   private Object playerId;
   /**
    * Exists only between a start and the following release, which sets it back to null.
    */
   MediaProgressTask timerTask;
   private static byte PROP_START;
   private static byte PROP_TIME;
   private static byte PROP_FULL_SCREEN;
   private static byte PROP_URL;
   private static byte PROP_DURATION;
   private static byte PROP_ON_PROGRESS;
   private static byte PROP_PAUSE;
   /**
    * Maps property names to Byte keys; it is filled once in the static block.
    */
   private static Hashtable PROPERTY_KEYS = new Hashtable(8);
   private static byte nextKey;
   private boolean fullScreen = false;
   private boolean started = false;
   ProgressScreen listener;
   boolean paused;
   Closure progressListener;
   /**
    * Zero means the duration is asked of the player. Any other value is returned as it stands,
    * including the -1 stored when "duration" is set to something that is not an Integer.
    */
   private int knownDuration = 0;

   protected final void addToScheduler() {
      this.getDisplay().addListener(this);
   }

   protected final void removeFromScheduler() {
      this.getDisplay().removeListener(this);
   }

   /**
    * The video itself is drawn by the display, with the full-screen flag and view id. Nothing is
    * drawn while the component is hidden or has no player.
    */
   public final void paint(CanvasWrapper var1) {
      if(this.isShown()) {
         if(this.player != null) {
            Engine.getInstance().getDisplay().paintPlayer(this, this.fullScreen, this.playerId);
         }

      }
   }

   protected final void paintOverlay(CanvasWrapper var1) {
   }

   public final void paintAfter(CanvasWrapper var1) {
   }

   protected final Dimension calcPreferredSize() {
      Surface surface = Engine.getInstance().getDisplay();
      return new Dimension(surface.getPlayerWidth(this.playerId), surface.getPlayerHeight(this.playerId));
   }

   /**
    * Also forwards the enabled state to the player view, but only once a url has produced one.
    */
   public final void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      if(this.playerId != null) {
         Engine.getInstance().getDisplay().setPlayerEnabled(this.playerId, enabled);
      }

   }

   /**
    * Does nothing unless started. The progress task is cancelled, then run once more after started
    * and paused are cleared; the closed player is dropped, so the component reads as one without.
    */
   public final void release() {
      if(this.started) {
         // The progress closure is taken off the EventBus before the player is released.
         if(this.progressListener != null) {
            EventBus.getInstance().remove(this.progressListener);
         }

         Engine.getInstance().getDisplay().releasePlayer(this.player);
         Engine.getInstance().getTopDisplayable().removeListener(this);
         // The Player is deallocated before it is closed, so its resources go before the player is
         // shut.
         if(this.player instanceof Player) {
            ((Player)this.player).deallocate();
            ((Player)this.player).close();
         }

         this.timerTask.cancel();
         this.started = false;
         this.paused = false;
         this.timerTask.run();
         this.timerTask = null;
         this.player = null;
      }

   }

   /**
    * Moves playback to the given time in milliseconds (the player counts microseconds).
    */
   public final long seek(long millis) {
      // The millisecond argument becomes microseconds, and the returned microseconds are divided
      // back with truncation. For example, seek(1500) sends 1,500,000, and a result of 1,234,999
      // reads as 1234.
      return Engine.getInstance().getDisplay().seekPlayer(this.player, millis * 1000L) / 1000L;
   }

   public MediaComponent(Object props) {
      this.dispatch(props);
   }

   /**
    * Installs a DelegatingFunction around a MediaComponentFactory under the name "MediaComponent",
    * so scripts reach this class through that registry entry.
    */
   public static void register(FunctionContext context) {
      DelegatingFunction function = new DelegatingFunction(new MediaComponentFactory());
      context.getRegistry().put("MediaComponent", function);
   }

   public final void setListener(ProgressScreen var1) {
      this.listener = var1;
   }

   public final void setProperty(Object name, Object value) {
      Object entry;
      // Names missing from the key map fall through to the base class. The remaining branches pick
      // by byte key and silently ignore values of the wrong type.
      if(!((entry = PROPERTY_KEYS.get(name)) instanceof Byte)) {
         if(entry == null) {
            super.setProperty(name, value);
         }

      } else {
         byte key;
         // Setting start to true while already started does nothing, so a duplicate start cannot
         // schedule a second task. Any other Boolean value calls release.
         if((key = ((Byte)entry).byteValue()) == PROP_START) {
            if(value instanceof Boolean) {
               if(Boolean.TRUE.equals(value)) {
                  if(!this.started) {
                     this.started = true;
                     this.paused = false;
                     this.timerTask = new MediaProgressTask(this);
                     // Progress runs every 500 ms after a 500 ms delay. Playback starts on a
                     // separate thread, so this call returns first. The engine's timer exists
                     // only once a script timer was set (and not after timer = nil), so it is made
                     // here when missing.
                     if(Engine.getInstance().timer == null) {
                        Engine.getInstance().timer = new Timer();
                     }

                     Engine.getInstance().timer.schedule(this.timerTask, 500L, 500L);
                     this.getDisplay().addListener(this);
                     (new Thread(new PlaybackStarter(this))).start();
                  }

                  return;
               }

               this.release();
            }

         } else if(key == PROP_TIME) {
            // The time is taken in milliseconds, like seek.
            if(value instanceof Integer) {
               this.seek(((Integer)value).intValue());
            }

         } else if(key == PROP_FULL_SCREEN) {
            if(value instanceof Boolean) {
               boolean fullScreen = ((Boolean)value).booleanValue();
               this.fullScreen = fullScreen;
               // The layout is invalidated so that size and painting are worked out again for the
               // new mode.
               this.invalidateLayout();
            }

         } else {
            Player mediaPlayer;
            if(key == PROP_URL) {
               if(value instanceof String) {
                  try {
                     // If createPlayer throws, the exception is printed and the previous player
                     // stays in place.
                     mediaPlayer = Manager.createPlayer((String)value);
                     // The player it replaces is closed, which frees what it holds.
                     if(this.player instanceof Player) {
                        ((Player)this.player).close();
                     }
                     this.player = mediaPlayer;
                     this.setDirty(true);
                     if(mediaPlayer instanceof Player) {
                        try {
                           // The player is prefetched and realized before a view id is asked for.
                           // A MediaException here is printed, and the new player stays assigned.
                           mediaPlayer.prefetch();
                           mediaPlayer.realize();
                           this.playerId = Engine.getInstance().getDisplay().createPlayerView(mediaPlayer);
                        } catch (MediaException e) {
                           e.printStackTrace();
                        }
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            } else {
               if(key == PROP_DURATION) {
                  if(value instanceof Integer) {
                     // An Integer of 0 hands the duration back to the player.
                     this.knownDuration = ((Integer)value).intValue();
                  } else {
                     this.knownDuration = -1;
                  }
                  return;
               }

               if(key == PROP_ON_PROGRESS) {
                  // Only a Closure or null is accepted; null clears the listener, and values of
                  // any other type are ignored.
                  if(value instanceof Closure || value == null) {
                     this.progressListener = (Closure)value;
                  }

                  return;
               }

               if(key == PROP_PAUSE) {
                  // Pause is ignored unless the value is a Boolean and the player is a Player not
                  // in state 0, which is Player.CLOSED.
                  if(!(value instanceof Boolean) || !(this.player instanceof Player) || (mediaPlayer = (Player)this.player).getState() == 0) {
                     return;
                  }

                  // The paused flag changes only when stop or start returns without a
                  // MediaException.
                  if(Boolean.TRUE.equals(value)) {
                     try {
                        mediaPlayer.stop();
                        this.paused = true;
                     } catch (MediaException e) {
                        e.printStackTrace();
                     }
                  } else {
                     try {
                        mediaPlayer.start();
                        this.paused = false;
                     } catch (MediaException e) {
                        e.printStackTrace();
                     }
                  }
               }
            }
         }

      }
   }

   /**
    * Player.getDuration gives microseconds, so 90,500,000 becomes 90500 ms. Its unknown value of
    * -1 divides to 0.
    */
   private int computeDuration() {
      if(this.knownDuration != 0) {
         return this.knownDuration;
      } else {
         return this.player instanceof Player?(int)(((Player)this.player).getDuration() / 1000L):0;
      }
   }

   public final Object getProperty(Object name) {
      Object entry;
      // Entries that are not Bytes are returned as they stand, and absent names go to the base
      // class.
      if(!((entry = PROPERTY_KEYS.get(name)) instanceof Byte)) {
         return entry != null?entry:super.getProperty(name);
      } else {
         byte key;
         if((key = ((Byte)entry).byteValue()) == PROP_START) {
            return this.started?Boolean.TRUE:Boolean.FALSE;
         } else if(key == PROP_TIME) {
            // The display reports the time in microseconds, and it is returned in milliseconds.
            return new Integer((int)(Engine.getInstance().getDisplay().getPlayerTime(this.player) / 1000L));
         } else {
            if(key == PROP_FULL_SCREEN) {
               return new Boolean(this.fullScreen);
            } else if(key == PROP_DURATION) {
               return new Integer(this.computeDuration());
            } else if(key == PROP_PAUSE) {
               // Pause reads as null with no Player or a closed one; otherwise it reads the last
               // flag that stop or start set.
               if(this.player instanceof Player) {
                  if(((Player)this.player).getState() == 0) {
                     return null;
                  } else {
                     return this.paused?Boolean.TRUE:Boolean.FALSE;
                  }
               } else {
                  return null;
               }
            } else {
               // "url" and "onProgress" can be written but always read back as null.
               return null;
            }
         }
      }
   }

   static Object getPlayer(MediaComponent var0) {
      return var0.player;
   }

   static int getDurationMillis(MediaComponent var0) {
      return var0.computeDuration();
   }

   static String formatTime(MediaComponent component, int seconds) {
      // Splits seconds into seconds/60 and seconds%60 joined by ':'. 125 gives 2 and 5.
      return (new StringBuffer(String.valueOf(ScriptFunctions.padTwoDigits(seconds / 60, 2)))).append(":").append(ScriptFunctions.padTwoDigits(seconds % 60, 2)).toString();
   }

   static Object getPlayerId(MediaComponent var0) {
      return var0.playerId;
   }

   static {
      // property keys continue after those of the base class
      nextKey = ActionFactory.propertyKeyBase;
      // Each name pre-increments the counter, so "start" gets propertyKeyBase + 1 and "pause" gets
      // propertyKeyBase + 7. Each PROP_ constant copies the key just stored.
      PROPERTY_KEYS.put("start", new Byte(++nextKey));
      PROP_START = nextKey;
      PROPERTY_KEYS.put("time", new Byte(++nextKey));
      PROP_TIME = nextKey;
      PROPERTY_KEYS.put("fullScreen", new Byte(++nextKey));
      PROP_FULL_SCREEN = nextKey;
      PROPERTY_KEYS.put("url", new Byte(++nextKey));
      PROP_URL = nextKey;
      PROPERTY_KEYS.put("duration", new Byte(++nextKey));
      PROP_DURATION = nextKey;
      PROPERTY_KEYS.put("onProgress", new Byte(++nextKey));
      PROP_ON_PROGRESS = nextKey;
      PROPERTY_KEYS.put("pause", new Byte(++nextKey));
      PROP_PAUSE = nextKey;
   }
}
