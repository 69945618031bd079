package unnamed;

import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * A script component around a media player. Script properties map to byte keys in PROPERTY_KEYS;
 * other names go to ActionFactory.
 */
public final class MediaComponent extends ActionFactory {
   private Object player;
   private Object playerId;
   MediaProgressTask timerTask;
   private static byte PROP_START;
   private static byte PROP_TIME;
   private static byte PROP_FULL_SCREEN;
   private static byte PROP_URL;
   private static byte PROP_DURATION;
   private static byte PROP_ON_PROGRESS;
   private static byte PROP_PAUSE;
   private static Hashtable PROPERTY_KEYS = new Hashtable(8);
   private static byte nextKey;
   private boolean fullScreen = false;
   private boolean started = false;
   ProgressScreen listener;
   boolean paused;
   Closure progressListener;
   private int knownDuration = 0;

   protected final void addToScheduler() {
      this.getDisplay().addListener(this);
   }

   protected final void removeFromScheduler() {
      this.getDisplay().removeListener(this);
   }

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
      Surface var1 = Engine.getInstance().getDisplay();
      return new Dimension(var1.getPlayerWidth(this.playerId), var1.getPlayerHeight(this.playerId));
   }

   public final void setEnabled(boolean var1) {
      super.setEnabled(var1);
      if(this.playerId != null) {
         Engine.getInstance().getDisplay().setPlayerEnabled(this.playerId, var1);
      }

   }

   /**
    * Does nothing unless started. The progress task is cancelled, then run once more after started
    * and paused are cleared; the closed player is dropped, so the component reads as one without.
    */
   public final void release() {
      if(this.started) {
         if(this.progressListener != null) {
            EventBus.getInstance().remove(this.progressListener);
         }

         Engine.getInstance().getDisplay().releasePlayer(this.player);
         Engine.getInstance().getTopDisplayable().removeListener(this);
         // The player field holds a Player only when createPlayer returned one.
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
    * Moves playback to var1 milliseconds (the player counts microseconds).
    */
   public final long seek(long var1) {
      return Engine.getInstance().getDisplay().seekPlayer(this.player, var1 * 1000L) / 1000L;
   }

   public MediaComponent(Object var1) {
      this.dispatch(var1);
   }

   public static void register(FunctionContext var0) {
      DelegatingFunction var1 = new DelegatingFunction(new MediaComponentFactory());
      var0.getRegistry().put("MediaComponent", var1);
   }

   public final void setListener(ProgressScreen var1) {
      this.listener = var1;
   }

   public final void setProperty(Object var1, Object var2) {
      Object var3;
      // Names absent from the table go to the superclass. A table entry that is not a Byte is
      // ignored.
      if(!((var3 = PROPERTY_KEYS.get(var1)) instanceof Byte)) {
         if(var3 == null) {
            super.setProperty(var1, var2);
         }

      } else {
         byte var4;
         // Only the first true starts playback; a repeated true is ignored and false releases.
         // Non-Boolean values are ignored.
         if((var4 = ((Byte)var3).byteValue()) == PROP_START) {
            if(var2 instanceof Boolean) {
               if(Boolean.TRUE.equals(var2)) {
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

         } else if(var4 == PROP_TIME) {
            if(var2 instanceof Integer) {
               this.seek((long)((Integer)var2).intValue());
            }

         } else if(var4 == PROP_FULL_SCREEN) {
            if(var2 instanceof Boolean) {
               boolean var8 = ((Boolean)var2).booleanValue();
               ActionFactory var7 = this;
               this.fullScreen = var8;
               var7.invalidateLayout();
            }

         } else {
            Player var6;
            if(var4 == PROP_URL) {
               if(var2 instanceof String) {
                  try {
                     MediaComponent var12 = this;
                     var6 = Manager.createPlayer((String)var2);
                     // The player it replaces is closed, which frees what it holds.
                     if(var12.player instanceof Player) {
                        ((Player)var12.player).close();
                     }
                     var12.player = var6;
                     // The preferred size comes from the player view, so the size is marked stale.
                     this.setDirty(true);
                     if(var6 instanceof Player) {
                        try {
                           // playerId is set only if prefetch, realize and view creation succeed.
                           // The player is kept either way.
                           var6.prefetch();
                           var6.realize();
                           this.playerId = Engine.getInstance().getDisplay().createPlayerView(var6);
                        } catch (MediaException var9) {
                           var9.printStackTrace();
                        }
                     }
                  } catch (Exception var11) {
                     var11.printStackTrace();
                  }
               }
            } else {
               if(var4 == PROP_DURATION) {
                  if(var2 instanceof Integer) {
                     // 0 means "ask the player". Any non-Integer value stores -1, which
                     // computeDuration returns as is.
                     this.knownDuration = ((Integer)var2).intValue();
                  } else {
                     this.knownDuration = -1;
                  }
                  return;
               }

               if(var4 == PROP_ON_PROGRESS) {
                  // Only a Closure or null replaces the listener.
                  if(var2 instanceof Closure || var2 == null) {
                     this.progressListener = (Closure)var2;
                  }

                  return;
               }

               if(var4 == PROP_PAUSE) {
                  // Ignored unless the value is Boolean and a player exists outside state 0,
                  // Player.CLOSED. paused changes only when stop or start succeeds.
                  if(!(var2 instanceof Boolean) || !(this.player instanceof Player) || (var6 = (Player)this.player).getState() == 0) {
                     return;
                  }

                  if(Boolean.TRUE.equals(var2)) {
                     try {
                        var6.stop();
                        this.paused = true;
                     } catch (MediaException var10) {
                        var10.printStackTrace();
                     }
                  } else {
                     try {
                        var6.start();
                        this.paused = false;
                     } catch (MediaException var13) {
                        var13.printStackTrace();
                     }
                  }
               }
            }
         }

      }
   }

   private int computeDuration() {
      if(this.knownDuration != 0) {
         return this.knownDuration;
      } else {
         // Player.getDuration is in microseconds, so this gives milliseconds. TIME_UNKNOWN (-1)
         // becomes 0 through integer division.
         return this.player instanceof Player?(int)(((Player)this.player).getDuration() / 1000L):0;
      }
   }

   public final Object getProperty(Object param1) {
      Object var2;
      if(!((var2 = PROPERTY_KEYS.get(param1)) instanceof Byte)) {
         return var2 != null?var2:super.getProperty(param1);
      } else {
         byte var3;
         if((var3 = ((Byte)var2).byteValue()) == PROP_START) {
            return this.started?Boolean.TRUE:Boolean.FALSE;
         } else if(var3 == PROP_TIME) {
            return new Integer((int)(Engine.getInstance().getDisplay().getPlayerTime(this.player) / 1000L));
         } else {
            MediaComponent var4;
            if(var3 == PROP_FULL_SCREEN) {
               var4 = this;
               return new Boolean(var4.fullScreen);
            } else if(var3 == PROP_DURATION) {
               return new Integer(this.computeDuration());
            } else if(var3 == PROP_PAUSE) {
               if(this.player instanceof Player) {
                  var4 = this;
                  Player var5;
                  if((var5 = (Player)this.player).getState() == 0) {
                     // Returns null while there is no player or it is closed.
                     return null;
                  } else {
                     return this.paused?Boolean.TRUE:Boolean.FALSE;
                  }
               } else {
                  return null;
               }
            } else {
               return null;
            }
         }
      }
   }

   static Object getPlayer(MediaComponent var0) {
      return var0.player;
   }

   static int getDurationSeconds(MediaComponent var0) {
      return var0.computeDuration();
   }

   static String formatTime(MediaComponent var0, int var1) {
      // Splits var1 into var1/60 and var1%60 joined by ':'. 125 gives 2 and 5.
      return (new StringBuffer(String.valueOf(ScriptFunctions.padTwoDigits(var1 / 60, 2)))).append(":").append(ScriptFunctions.padTwoDigits(var1 % 60, 2)).toString();
   }

   static Object getPlayerId(MediaComponent var0) {
      return var0.playerId;
   }

   static {
      // property keys continue after those of the base class
      nextKey = ActionFactory.propertyKeyBase;
      // Keys are numbered consecutively from propertyKeyBase. A new name must take the next
      // number, and every key must fit in a byte, up to 127.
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
