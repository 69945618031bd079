/*
 * Animates a change from one view to another by sliding, horizontally for direction 0 and
 * vertically otherwise. prepare must run first: it snapshots the side that stays behind into
 * fromImage, works out start and end offsets, above all when one side is a dialog shown over its
 * screen, and starts an Animation. isActive then copies the animation's progress into the offset
 * handleEvent paints with, so it must be polled before each paint. Type 1 paints live views
 * through paintFrom, type 3 paints snapshots through paintTo when one was made, and type 0 paints
 * nothing.
 */
package unnamed;

public final class Transition extends TransitionEvent {
   /**
    * Null until prepare runs for a moving type, and isActive reports false while it is null.
    * Dropped when the snapshot size changes.
    */
   private Animation animation;
   /**
    * 0 slides horizontally; any other value slides vertically.
    */
   private int direction;
   private int duration;
   /**
    * Current offset in pixels along the slide axis, copied from the animation by isActive.
    */
   private int progress;
   /**
    * 0 is idle, 1 slides live views, 3 slides snapshots.
    */
   private int type;
   /**
    * Snapshot of the outgoing view, or of the screen beneath a dialog, reused between runs while
    * its size still matches.
    */
   private Bitmap fromImage;
   /**
    * Snapshot of the other side, made only for type 3.
    */
   private Bitmap toImage;
   private static boolean staticFlag = false;
   /**
    * Selects Animation.createReversed in prepare; set only by withDirection, which copies it.
    */
   private boolean reversed = false;
   /**
    * Decides the sign: forward negates the view length, otherwise the progress is negated.
    */
   private boolean forward;
   /**
    * When true, a dialog's first command bar is painted with it and is left out of the vertical
    * start offset.
    */
   private boolean keepOld;
   /**
    * Set once isActive sees the animation end; the next isActive call returns false, so one last
    * frame is painted at the end position.
    */
   private boolean finished;

   private Transition(int type) {
      this.type = type;
   }

   public static Transition createIdle() {
      return new Transition(0);
   }

   public static Transition create(int direction, boolean forward, int duration) {
      return create(direction, forward, duration, false);
   }

   /**
    * Makes a type 1 slide; direction 0 asks the toolkit to refresh first.
    */
   public static Transition create(int direction, boolean forward, int duration, boolean keepOld) {
      Transition transition = new Transition(1);
      transition.direction = direction;
      transition.forward = forward;
      if (direction == 0) {
         Toolkit.getInstance().refresh();
      }

      transition.duration = duration;
      transition.progress = 0;
      transition.keepOld = keepOld;
      return transition;
   }

   /**
    * Same as create but of type 3, so painting uses snapshots; reached only through withDirection.
    */
   private static Transition createTransition(int direction, boolean forward, int duration, boolean keepOld) {
      Transition transition = new Transition(3);
      transition.direction = direction;
      transition.forward = forward;
      if (direction == 0) {
         Toolkit.getInstance().refresh();
      }

      transition.duration = duration;
      transition.progress = 0;
      transition.keepOld = keepOld;
      return transition;
   }

   /**
    * Resets progress and finished, then for moving types snapshots one side and sets up the
    * Animation. When the from view has zero width or height it returns early, leaving any earlier
    * animation in place.
    */
   public final void prepare() {
      this.finished = false;
      if (this.type != 0) {
         ActionFactory from = this.getFromView();
         ActionFactory to = this.getToView();
         this.progress = 0;
         int width = from.getWidth();
         int height = from.getHeight();
         if (width <= 0 || height <= 0) {
            return;
         }

         // A new size also drops the old animation, which is rebuilt below.
         if (this.fromImage == null) {
            this.fromImage = Bitmap.create(width, height);
         } else if (this.fromImage.getWidth() != width || this.fromImage.getHeight() != height) {
            this.fromImage = Bitmap.create(width, height);
            this.animation = null;
         }

         if (this.type == 1 || this.type == 3) {
            // start and end are the animated offsets along the slide axis
            int start = 0;
            int end = height;
            // Horizontal: the slide spans the full width unless a dialog is involved, in which
            // case it covers only the room beside the dialog's content pane.
            if (this.direction == 0) {
               start = 0;
               end = width;
               if (isDialog(to)) {
                  // Example: width 240, content pane 200 wide and a left margin of 5 give a
                  // forward start of 240 - 200 - 5 = 35.
                  int base = width - ((ActionAdapter)to).getContentPane().getWidth();
                  if (this.forward) {
                     start = base - ((ActionAdapter)to).getContentPane().getStyle().getMarginOriented(to.isRtl(), ActionFactory.LEFT);
                  } else {
                     start = base - ((ActionAdapter)to).getContentPane().getStyle().getMarginOriented(to.isRtl(), ActionFactory.RIGHT);
                  }
               } else if (isDialog(from)) {
                  // Leaving a dialog: the slide ends at the content pane's width plus its margin
                  // on the leading side.
                  int base = ((ActionAdapter)from).getContentPane().getWidth();
                  end = base;
                  if (this.forward) {
                     end = base + ((ActionAdapter)from).getContentPane().getStyle().getMarginOriented(from.isRtl(), ActionFactory.LEFT);
                  } else {
                     end = base + ((ActionAdapter)from).getContentPane().getStyle().getMarginOriented(from.isRtl(), ActionFactory.RIGHT);
                  }
               }
            } else if (isDialog(to)) {
               // Example: height 320, content 200 and title 20 give base 100; forward with a
               // bottom margin of 4 starts at 96.
               int base = height - ((ActionAdapter)to).getContentPane().getHeight() - ((ActionAdapter)to).getTitle().getHeight();
               if (this.forward) {
                  start = base - ((ActionAdapter)to).getContentPane().getStyle().getMarginOriented(false, ActionFactory.BOTTOM);
               } else {
                  // Backward into a dialog also subtracts the content's and the title's top
                  // margins.
                  base -= ((ActionAdapter)to).getContentPane().getStyle().getMarginOriented(false, ActionFactory.TOP);
                  start = base - ((ActionAdapter)to).getTitleStyle().getMarginOriented(false, ActionFactory.TOP);
                  // Unless the old view is kept, the height of the first command's bar is also
                  // subtracted so it slides in with the rest.
                  if (!this.keepOld && ((ActionAdapter)to).getChildCount() > 0) {
                     ActionFactory overlay = ((ActionAdapter)to).getChildAt(0).getParent();
                     if (overlay != null) {
                        start -= overlay.getHeight();
                     }
                  }
               }
            } else if (isDialog(from)) {
               // Leaving a dialog vertically ends after its content and title plus the matching
               // margin.
               int base = ((ActionAdapter)from).getContentPane().getHeight() + ((ActionAdapter)from).getTitle().getHeight();
               end = base;
               if (this.forward) {
                  end = base + ((ActionAdapter)from).getContentPane().getStyle().getMarginOriented(false, ActionFactory.BOTTOM);
               } else {
                  base += ((ActionAdapter)from).getContentPane().getStyle().getMarginOriented(false, ActionFactory.TOP);
                  end = base + ((ActionAdapter)from).getTitleStyle().getMarginOriented(false, ActionFactory.TOP);
                  // When leaving an adapter, the end also covers the first command's bar,
                  // whatever keepOld says.
                  if (((ActionAdapter)from).getChildCount() > 0) {
                     ActionFactory overlay = ((ActionAdapter)from).getChildAt(0).getParent();
                     if (overlay != null) {
                        end += overlay.getHeight();
                     }
                  }
               }
            }

            if (this.reversed) {
               this.animation = Animation.createReversed(start, end, this.duration);
            } else {
               this.animation = Animation.createForward(start, end, this.duration);
            }

            // The snapshot holds the side that stays put: the screen under the dialog, or the
            // outgoing view when no dialog is involved.
            CanvasWrapper canvas = this.fromImage.getGraphics();
            if (isDialog(this.getFromView())) {
               this.paintLayer(canvas, this.getToView(), 0, 0);
               // For type 3 the dialog's title and content go into toImage, sized to hold both
               // stacked.
               if (this.type == 3 && !isDialog(to)) {
                  ActionAdapter adapter = (ActionAdapter)from;
                  this.toImage = Bitmap.create(adapter.getContentPane().getWidth(), adapter.getContentPane().getHeight() + adapter.getTitle().getHeight());
                  this.paintSlideOverlay(this.toImage.getGraphics(), adapter);
               }
            } else if (isDialog(this.getToView())) {
               this.paintLayer(canvas, this.getFromView(), 0, 0);
               if (this.type == 3 && !isDialog(from)) {
                  ActionAdapter adapter = (ActionAdapter)to;
                  this.toImage = Bitmap.create(adapter.getContentPane().getWidth(), adapter.getContentPane().getHeight() + adapter.getTitle().getHeight());
                  this.paintSlideOverlay(this.toImage.getGraphics(), adapter);
               }
            } else {
               this.paintLayer(canvas, from, 0, 0);
               if (this.type == 3) {
                  // The height includes the display's title so the incoming view fits whole.
                  this.toImage = Bitmap.create(to.getWidth(), to.getHeight() + from.getDisplay().getTitle().getHeight());
                  this.paintLayer(this.toImage.getGraphics(), to, 0, 0);
               }
            }

            this.animation.start();
         }

      }
   }

   /**
    * Refreshes progress from the animation and reports whether another frame is needed; false
    * before prepare has made an animation.
    */
   public final boolean isActive() {
      if (this.animation == null) {
         return false;
      } else {
         this.progress = this.animation.getProgress();
         if (this.finished) {
            return false;
         } else {
            boolean done;
            if ((done = this.animation.isFinished()) && !this.finished) {
               this.finished = true;
            }

            return true;
         }
      }
   }

   /**
    * Paints one frame at the current progress, as an x offset for direction 0 and a y offset
    * otherwise. Any Throwable is printed and swallowed, leaving that frame as far as it got.
    */
   public final void handleEvent(CanvasWrapper canvas) {
      try {
         switch(this.type) {
         case 1:
            if (this.direction == 0) {
               this.paintFrom(canvas, this.progress, 0);
               return;
            } else {
               this.paintFrom(canvas, 0, this.progress);
               return;
            }
         case 3:
            if (this.direction == 0) {
               this.paintTo(canvas, this.progress, 0);
               return;
            }

            this.paintTo(canvas, 0, this.progress);
         }
      } catch (Throwable error) {
         System.out.println("Resize while transition");
         error.printStackTrace();
      }

   }

   /**
    * Drops both snapshots so prepare makes fresh ones; the animation is kept.
    */
   public final void reset() {
      super.reset();
      this.fromImage = null;
      this.toImage = null;
   }

   /**
    * Paints live views one full view length apart along the axis. Example: horizontal, width 240,
    * progress 60, forward, no dialog: from is drawn at x 60 and to at 60 - 240 = -180; backward
    * puts from at -60 and to at 180.
    */
   private void paintFrom(CanvasWrapper canvas, int dx, int dy) {
      ActionFactory from;
      if ((from = this.getFromView()) == null) {
         return;
      }

      ActionFactory to = this.getToView();
      int offsetX = from.getWidth();
      int offsetY = from.getHeight();
      if (this.direction == 0) {
         offsetY = 0;
      } else {
         offsetX = 0;
      }

      if (this.forward) {
         offsetX = -offsetX;
         offsetY = -offsetY;
      } else {
         dx = -dx;
         dy = -dy;
      }

      canvas.setClip(from.getOffsetX(), from.getOffsetY(), from.getWidth(), from.getHeight());
      // A dialog being left moves by minus the progress over the snapshot of the screen beneath
      // it.
      if (isDialog(from)) {
         canvas.drawComponent(this.fromImage, 0, 0);
         this.paintLayer(canvas, from, -dx, -dy);
      } else if (isDialog(to)) {
         canvas.drawComponent(this.fromImage, 0, 0);
         this.paintLayer(canvas, to, -dx - offsetX, -dy - offsetY);
      } else {
         // A view inside a container is repainted live; a screen is taken from the snapshot.
         if (from.getParent() != null) {
            from.paintBackground(canvas);
            this.paintLayer(canvas, from, dx, dy);
         } else {
            canvas.drawComponent(this.fromImage, dx, dy);
         }

         this.paintLayer(canvas, to, dx + offsetX, dy + offsetY);
      }
   }

   /**
    * Same placement as paintFrom, but both sides come from snapshots and the length is the
    * snapshot's size; without a toImage it falls back to paintFrom.
    */
   private void paintTo(CanvasWrapper canvas, int dx, int dy) {
      if (this.toImage != null) {
         ActionFactory from;
         if ((from = this.getFromView()) == null) {
            return;
         }

         ActionFactory to = this.getToView();
         int offsetX = this.fromImage.getWidth();
         int offsetY = this.fromImage.getHeight();
         if (this.direction == 0) {
            offsetY = 0;
         } else {
            offsetX = 0;
         }

         if (this.forward) {
            offsetX = -offsetX;
            offsetY = -offsetY;
         } else {
            dx = -dx;
            dy = -dy;
         }

         canvas.setClip(from.getOffsetX(), from.getOffsetY(), from.getWidth(), from.getHeight());
         if (isDialog(from)) {
            canvas.drawComponent(this.fromImage, 0, 0);
            // The snapshot starts with the title, so it is placed by the title's own offset.
            dx -= ((ActionAdapter)from).getTitle().getOffsetX();
            dy -= ((ActionAdapter)from).getTitle().getOffsetY();
            canvas.drawComponent(this.toImage, -dx, -dy);
         } else if (isDialog(to)) {
            canvas.drawComponent(this.fromImage, 0, 0);
            dy -= ((ActionAdapter)to).getTitle().getOffsetY();
            dx -= ((ActionAdapter)to).getTitle().getOffsetX();
            canvas.drawComponent(this.toImage, -dx - offsetX, -dy - offsetY);
         } else {
            canvas.drawComponent(this.fromImage, dx, dy);
            canvas.drawComponent(this.toImage, dx + offsetX, dy + offsetY);
         }
      } else {
         this.paintFrom(canvas, dx, dy);
      }
   }

   /**
    * Draws a dialog's title, then its content pane directly below it, plus the first command's bar
    * when keepOld is set, into a snapshot. The style's layout painter is cleared while drawing and
    * put back at the end.
    */
   private void paintSlideOverlay(CanvasWrapper canvas, ActionAdapter adapter) {
      Painter painter = adapter.getStyle().getLayout();
      adapter.getStyle().setLayout(null);
      canvas.translate(-adapter.getTitle().getOffsetX(), -adapter.getTitle().getOffsetY());
      adapter.getTitle().paintComponent(canvas, false);
      canvas.translate(adapter.getTitle().getOffsetX(), adapter.getTitle().getOffsetY());
      canvas.setClip(0, 0, adapter.getWidth(), adapter.getHeight());
      canvas.translate(-adapter.getContentPane().getOffsetX(), -adapter.getContentPane().getOffsetY() + adapter.getTitle().getHeight());
      adapter.getContentPane().paintComponent(canvas, false);
      if (this.keepOld && adapter.getChildCount() > 0) {
         ActionFactory overlay = adapter.getChildAt(0).getParent();
         if (overlay != null) {
            canvas.setClip(0, 0, adapter.getWidth(), adapter.getHeight());
            overlay.paintComponent(canvas, false);
         }
      }

      adapter.getStyle().setLayout(painter);
   }

   /**
    * The adapter branches are for a dialog shown over its screen; a form set current slides whole.
    */
   private static boolean isDialog(ActionFactory view) {
      return view instanceof ActionAdapter && ((ActionAdapter)view).isOverlay();
   }

   /**
    * Paints one side at an offset. An adapter gets only its title, content and optionally the first
    * command's bar. The clip is saved first and set back after painting.
    */
   private void paintLayer(CanvasWrapper canvas, ActionFactory component, int dx, int dy) {
      int savedClipX = canvas.getClipX();
      int savedClipY = canvas.getClipY();
      int savedWidth = canvas.getClipWidth();
      int savedHeight = canvas.getClipHeight();
      if (isDialog(component)) {
         // When both sides are dialogs, the incoming one is painted whole, without offset or clip
         // changes.
         if (isDialog(this.getFromView()) && isDialog(this.getToView()) && component == this.getToView()) {
            component.paintComponent(canvas, false);
            return;
         }

         Painter painter = component.getStyle().getLayout();
         component.getStyle().setLayout(null);
         canvas.translate(dx, dy);
         ActionAdapter adapter = (ActionAdapter)component;
         canvas.setClip(0, 0, component.getWidth(), component.getHeight());
         adapter.getTitle().paintComponent(canvas, false);
         canvas.setClip(0, 0, component.getWidth(), component.getHeight());
         adapter.currentDisplayable().paintComponent(canvas, false);
         canvas.translate(-dx, -dy);
         // The command bar is drawn after the translation is undone, so it stays in place while
         // the rest slides.
         if (this.keepOld && adapter.getChildCount() > 0) {
            ActionFactory overlay = adapter.getChildAt(0).getParent();
            if (overlay != null) {
               canvas.setClip(0, 0, component.getWidth(), component.getHeight());
               overlay.paintComponent(canvas, false);
            }
         }

         canvas.setClip(savedClipX, savedClipY, savedWidth, savedHeight);
         component.getStyle().setLayout(painter);
      } else {
         canvas.translate(dx, dy);
         component.paintComponent(canvas, false);
         canvas.translate(-dx, -dy);
         canvas.setClip(savedClipX, savedClipY, savedWidth, savedHeight);
      }
   }

   /**
    * Makes a new transition of the same kind, settings and reversed flag, with forward flipped
    * when invert is true. Snapshots and animation are not copied, so prepare must run again; type
    * 0 gives a new idle transition.
    */
   public final TransitionEvent withDirection(boolean invert) {
      Transition result = null;
      boolean currentForward;
      switch(this.type) {
      case 0:
         result = createIdle();
      case 2:
      default:
         break;
      case 1:
         currentForward = this.forward;
         if (this.direction == 0) {
            Toolkit.getInstance().refresh();
         }

         if (invert) {
            result = create(this.direction, !currentForward, this.duration, this.keepOld);
         } else {
            result = create(this.direction, currentForward, this.duration, this.keepOld);
         }
         break;
      case 3:
         currentForward = this.forward;
         if (this.direction == 0) {
            Toolkit.getInstance().refresh();
         }

         if (invert) {
            result = createTransition(this.direction, !currentForward, this.duration, this.keepOld);
         } else {
            result = createTransition(this.direction, currentForward, this.duration, this.keepOld);
         }
      }

      result.reversed = this.reversed;
      return result;
   }

   /**
    * Publishes createSlide under CommonTransitions in the context's registry, backed by
    * SlideFunction.
    */
   public static void register(FunctionContext context) {
      HashRegistry registry = new HashRegistry();
      registry.put("createSlide", new SlideFunction());
      context.getRegistry().put("CommonTransitions", registry);
   }
}
