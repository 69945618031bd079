/*
 * Describes how a component's border, and for some kinds its background, are drawn. A static
 * factory sets a type code plus colours, arc sizes, a ring count or nine tile bitmaps. Factories
 * without colour arguments set filled, and drawing then derives colours from the canvas or the
 * style's background colour; the others store explicit colours. paint fills the arc, round and
 * tile kinds, and paintOutline draws borders for every kind except tiles. Both set the canvas
 * colour back to the one they found when they reach their end. resolve maps a theme to its
 * overlay, if one is set, or else to a paired counterpart.
 */
package unnamed;

import java.lang.ref.WeakReference;

public final class Theme {
   /**
    * Values for the type field. A type of 0, as left by create and getInstance, matches no case,
    * so both drawing methods only restore the colour.
    */
   public static final int TYPE_STEP = 1;
   public static final int TYPE_ARC = 2;
   public static final int TYPE_ROUND = 3;
   public static final int TYPE_LINE = 4;
   public static final int TYPE_RAISED3D = 5;
   public static final int TYPE_BEVEL = 6;
   public static final int TYPE_INSET = 7;
   public static final int TYPE_TILES = 8;
   private int type;
   /**
    * Explicit colours, applied by paintOutline only when filled is false. Which slot colours which
    * part of the border depends on the type.
    */
   private int colorOne;
   private int colorTwo;
   private int colorThree;
   private int colorFour;
   /**
    * Corner arc width and height, used only by the arc and round kinds.
    */
   private int offsetX;
   private int offsetY;
   /**
    * When true, border colours come from the canvas's current colour or the style's background
    * colour, adjusted with brighten and darken. When false, they come from the colour fields.
    */
   private boolean filled;
   /**
    * When set, resolve returns it in place of the computed counterpart.
    */
   private Theme overlay;
   /**
    * A sized raised-3D theme, built once at class load and returned by getDefault.
    */
   private static Theme DEFAULT = fromRaisedSized(131586, 12303291);
   /**
    * Built lazily by getInstance; it is a separate object from DEFAULT.
    */
   private static Theme instance;
   /**
    * Nine bitmaps in a fixed order: top, bottom, left and right edges, then top-left, top-right,
    * bottom-left and bottom-right corners, then the centre.
    */
   private Bitmap[] tiles;
   /**
    * Gates only the arc and round outline in paintOutline.
    */
   private boolean visible = true;
   /**
    * The number of rings for the step kind, and 2 for the raised, inset and bevel kinds. It is 0
    * for the others.
    */
   private int count = 0;

   protected Theme() {
   }

   /**
    * Every call returns the same plain theme of type 0, which draws nothing.
    */
   public static Theme getInstance() {
      if(instance == null) {
         instance = new Theme();
      }

      return instance;
   }

   public static Theme create() {
      return new Theme();
   }

   public static Theme fromTiles(Bitmap topEdge, Bitmap bottomEdge, Bitmap leftEdge, Bitmap rightEdge, Bitmap topLeft, Bitmap topRight, Bitmap bottomLeft, Bitmap bottomRight, Bitmap centre) {
      Theme theme = new Theme();
      theme.type = TYPE_TILES;
      theme.tiles = new Bitmap[]{topEdge, bottomEdge, leftEdge, rightEdge, topLeft, topRight, bottomLeft, bottomRight, centre};
      return theme;
   }

   public static Theme fromEdgeTiles(Bitmap edge, Bitmap corner, Bitmap centre) {
      Theme var3 = new Theme();
      var3.type = TYPE_TILES;
      // One edge and one corner bitmap make all eight pieces. The top edge is used as given, the
      // bottom is rotated 180, the left 270 and the right 90. The top-left corner is as given, the
      // top-right is rotated 90, the bottom-left 270 and the bottom-right 180.
      var3.tiles = new Bitmap[]{edge, edge.rotate(180), edge.rotate(270), edge.rotate(90), corner, corner.rotate(90), corner.rotate(270), corner.rotate(180), centre};
      return var3;
   }

   public static Theme fromSteps(int count) {
      Theme theme = new Theme();
      theme.type = TYPE_STEP;
      theme.filled = true;
      theme.count = count;
      return theme;
   }

   /**
    * Unlike fromSteps, the rings use the given colour rather than the canvas colour.
    */
   public static Theme fromStepsSized(int count, int color) {
      Theme theme = new Theme();
      theme.type = TYPE_STEP;
      theme.filled = false;
      theme.count = count;
      theme.colorOne = color;
      return theme;
   }

   /**
    * Both values are the corner arc width and height, for fillRoundRect in paint and drawRoundRect
    * in paintOutline.
    */
   public static Theme fromArc(int arcWidth, int arcHeight) {
      Theme theme = new Theme();
      theme.type = TYPE_ARC;
      theme.filled = true;
      theme.offsetY = arcHeight;
      theme.offsetX = arcWidth;
      return theme;
   }

   public static Theme fromArcSized(int arcWidth, int arcHeight, int color) {
      Theme theme = new Theme();
      theme.type = TYPE_ARC;
      theme.filled = false;
      theme.colorOne = color;
      theme.offsetY = arcHeight;
      theme.offsetX = arcWidth;
      return theme;
   }

   public static Theme fromLine() {
      Theme var0 = new Theme();
      var0.type = TYPE_LINE;
      var0.filled = true;
      return var0;
   }

   /**
    * The first argument is stored as colorTwo and the second as colorOne, the reverse of the other
    * factories' order.
    */
   public static Theme fromLineSized(int colorTwo, int colorOne) {
      Theme theme = new Theme();
      theme.type = TYPE_LINE;
      theme.filled = false;
      theme.colorOne = colorOne;
      theme.colorTwo = colorTwo;
      return theme;
   }

   public static Theme fromRaised() {
      Theme var0 = new Theme();
      var0.type = TYPE_RAISED3D;
      var0.filled = true;
      var0.count = 2;
      return var0;
   }

   public static Theme fromRaisedSized(int colorOne, int colorTwo) {
      Theme theme = new Theme();
      theme.type = TYPE_RAISED3D;
      theme.filled = false;
      theme.colorOne = colorOne;
      theme.colorTwo = colorTwo;
      theme.count = 2;
      return theme;
   }

   public static Theme fromInset() {
      Theme var0 = new Theme();
      var0.type = TYPE_INSET;
      var0.filled = true;
      var0.count = 2;
      return var0;
   }

   public static Theme fromInsetSized(int colorOne, int colorTwo, int colorThree, int colorFour) {
      Theme theme = new Theme();
      theme.type = TYPE_INSET;
      theme.filled = false;
      theme.colorOne = colorOne;
      theme.colorTwo = colorTwo;
      theme.colorThree = colorThree;
      theme.colorFour = colorFour;
      theme.count = 2;
      return theme;
   }

   public static Theme fromBevel() {
      Theme var0 = new Theme();
      var0.type = TYPE_BEVEL;
      var0.filled = true;
      var0.count = 2;
      return var0;
   }

   public static Theme fromBevelSized(int colorOne, int colorTwo, int colorThree, int colorFour) {
      Theme theme = new Theme();
      theme.type = TYPE_BEVEL;
      theme.filled = false;
      theme.colorOne = colorOne;
      theme.colorTwo = colorTwo;
      theme.colorThree = colorThree;
      theme.colorFour = colorFour;
      theme.count = 2;
      return theme;
   }

   public final boolean isRounded() {
      // True for the arc, round and tile kinds.
      return this.type == TYPE_ARC || this.type == TYPE_ROUND || this.type == TYPE_TILES;
   }

   public final void setOverlay(Theme var1) {
      this.overlay = var1;
   }

   /**
    * Unless an overlay is set, each call returns a new theme. Line and raised map to each other,
    * as do bevel and inset, and arc and round; steps gain one ring. The filled flag is copied,
    * except for steps, whose result is always unfilled. Types with no pair return this same theme.
    */
   public final Theme resolve() {
      if(this.overlay != null) {
         return this.overlay;
      } else {
         Theme var10;
         Theme var11;
         switch(this.type) {
         case TYPE_STEP:
            return fromStepsSized(this.count + 1, this.colorOne);
         case TYPE_ARC:
            var11 = fromArcSized(this.offsetX, this.offsetY, this.colorOne);
            var11.filled = this.filled;
            var11.type = TYPE_ROUND;
            return var11;
         case TYPE_ROUND:
            var11 = fromArcSized(this.offsetX, this.offsetY, this.colorOne);
            var11.filled = this.filled;
            return var11;
         case TYPE_LINE:
            var10 = fromRaisedSized(this.colorOne, this.colorTwo);
            var10.filled = this.filled;
            return var10;
         case TYPE_RAISED3D:
            // Because fromLineSized takes its colours in reverse order, a raised theme with
            // colorOne A and colorTwo B resolves to a line theme with colorOne B and colorTwo A.
            var10 = fromLineSized(this.colorOne, this.colorTwo);
            var10.filled = this.filled;
            return var10;
         case TYPE_BEVEL:
            var10 = fromInsetSized(this.colorOne, this.colorTwo, this.colorThree, this.colorFour);
            var10.filled = this.filled;
            return var10;
         case TYPE_INSET:
            var10 = fromBevelSized(this.colorOne, this.colorTwo, this.colorThree, this.colorFour);
            var10.filled = this.filled;
            return var10;
         default:
            return this;
         }
      }
   }

   /**
    * Fills the component's box for the arc and round kinds and draws the nine tiles for the tile
    * kind. Every other type draws nothing here.
    */
   public final void paint(CanvasWrapper var1, ActionFactory var2) {
      int var3 = var1.getColor();
      int var4 = var2.getX();
      int var5 = var2.getY();
      int var6 = var2.getWidth();
      int var7 = var2.getHeight();
      VisualStyle var8;
      switch(this.type) {
      // Round insets the box by one pixel on every side and then falls through into arc, which
      // takes one more pixel off the width.
      case TYPE_ROUND:
         ++var4;
         ++var5;
         var6 += -2;
         var7 += -2;
      case TYPE_ARC:
         --var6;
         // The && binds first: this path is taken for a stretched background image, or for any bg
         // type above 1. Plain colour styles go to the else branch.
         if((var8 = var2.getStyle()).getBgImage() != null && var8.getBgType() == 1 || var8.getBgType() > 1) {
            Bitmap var9 = null;
            if(var8.ref != null) {
               var9 = (Bitmap)var8.ref.get();
            }

            // The masked bitmap is cached in the style through a WeakReference. It is rebuilt only
            // when the reference has been cleared or the box size has changed.
            if(var9 == null || var9.getWidth() != var6 || var9.getHeight() != var7) {
               Bitmap var10 = Bitmap.create(var6, var7);
               CanvasWrapper var11 = var10.getGraphics();
               var11.setColor(0);
               var11.fillRoundRect(0, 0, var6, var7, this.offsetX, this.offsetY);
               int[] var12 = var10.toRgbArray();
               // the corner pixel's colour marks everything outside the shape
               int var19 = var12[0];
               int[] var13;
               // The pixels come either from the stretched background image or from the style's
               // layout painter rendered into an offscreen bitmap. Without a layout painter,
               // nothing is drawn.
               if(var8.getBgType() == 1) {
                  var13 = var8.getBgImage().scale(var6, var7).toRgbArray();
               } else {
                  Bitmap var15 = Bitmap.create(var6, var7);
                  Painter var17 = var8.getLayout();
                  if(var17 == null) {
                     return;
                  }

                  var17.paint(var15.getGraphics(), new Region(0, 0, var6, var7));
                  var13 = var15.toRgbArray();
               }

               // Every pixel whose mask value equals the corner's is set to 0. This cuts the
               // content down to the rounded shape.
               for(int var21 = 0; var21 < var12.length; ++var21) {
                  if(var12[var21] == var19) {
                     var13[var21] = 0;
                  }
               }

               var10 = Bitmap.createRgb(var13, var6, var7);
               var8.ref = new WeakReference(var10);
               var1.drawComponent(var10, var4, var5);
            } else {
               var1.drawComponent(var9, var4, var5);
            }
         } else {
            int var14 = var1.getColor();
            var1.setColor(var8.getBgColor());
            // A transparency of -1 means an opaque fill straight onto the canvas.
            if(var8.getTransparency() == -1) {
               var1.fillRoundRect(var4, var5, var6, var7, this.offsetX, this.offsetY);
            } else {
               int[] var16;
               int var18;
               if(var1.isAlphaSupported()) {
                  // The alpha byte is set on the canvas for the fill and set back afterwards.
                  var18 = var1.getAlpha();
                  var1.setAlpha(var8.getTransparency() & 255);
                  var1.fillRoundRect(var4, var5, var6, var7, this.offsetX, this.offsetY);
                  var1.setAlpha(var18);
               } else if(var8.getTransparency() != 0) {
                  Bitmap var20 = Bitmap.create(var6, var7);
                  CanvasWrapper var22;
                  // For a white fill, the bitmap is filled black first. The white shape then
                  // differs from the corner pixel that marks the outside.
                  if(var1.getColor() != 16777215) {
                     var22 = var20.getGraphics();
                     var22.setColor(var1.getColor());
                     var22.fillRoundRect(0, 0, var6, var7, this.offsetX, this.offsetY);
                     var16 = var20.toRgbArray();
                  } else {
                     var22 = var20.getGraphics();
                     var22.setColor(0);
                     var22.fillRect(0, 0, var6, var7);
                     var22.setColor(var1.getColor());
                     var22.fillRoundRect(0, 0, var6, var7, this.offsetX, this.offsetY);
                     var16 = var20.toRgbArray();
                  }

                  int var23 = var16[0];
                  var18 = var6 * var7;
                  // The low byte of the transparency becomes the alpha byte. For example, 128
                  // gives 0x80000000, so a pixel 0xFF336699 becomes 0x80336699. Pixels whose alpha
                  // is already zero are left as they are.
                  int var24 = (var8.getTransparency() & 255) << 24 & -16777216;

                  // clear the outside, give the shape's pixels the style's alpha
                  for(int var25 = 0; var25 < var18; ++var25) {
                     if(var23 == var16[var25]) {
                        var16[var25] = 0;
                     } else if((var16[var25] & -16777216) != 0) {
                        int var10002 = var16[var25] & 16777215;
                        var16[var25] = var10002 | var24;
                     }
                  }

                  var1.drawComponent(new PixelBitmap(var16, var6, var7), var4, var5);
               }
            }

            var1.setColor(var14);
         }
         break;
      case TYPE_TILES:
         // The clip is read before this case changes it.
         int clipX = var1.getClipX();
         int clipY = var1.getClipY();
         int clipWidth = var1.getClipWidth();
         int clipHeight = var1.getClipHeight();
         // The centre area sits inside the corner tiles. For a 100x60 box with 10x10 corners, it
         // is the 80x40 area starting at x+10, y+10. The centre tile repeats from its top-left,
         // and the clip trims any overhang.
         Bitmap var32 = this.tiles[4];
         Bitmap var33 = this.tiles[5];
         Bitmap var34 = this.tiles[6];
         Bitmap var35 = this.tiles[8];
         int var36 = var4 + var32.getWidth();
         int var37 = var5 + var32.getHeight();
         int var38 = var7 - (var32.getHeight() + var34.getHeight());
         int var39 = var6 - (var32.getWidth() + var33.getWidth());
         // clipRect narrows the current clip rather than replacing it, which is why the saved clip
         // is put back before each later step.
         var1.clipRect(var36, var37, var39, var38);
         if(var35 != null) {
            int var40 = var35.getWidth();
            int var41 = var35.getHeight();

            for(int var42 = var36; var42 < var36 + var39; var42 += var40) {
               for(int var43 = var37; var43 < var37 + var38; var43 += var41) {
                  var1.drawComponent(var35, var42, var43);
               }
            }
         }

         Bitmap var30 = this.tiles[0];
         Bitmap var31 = this.tiles[1];
         Bitmap var44 = this.tiles[2];
         Bitmap var45 = this.tiles[3];
         Bitmap var46 = this.tiles[7];
         // The saved clip is restored between the corner and edge steps.
         var1.setClip(clipX, clipY, clipWidth, clipHeight);
         var4 = var2.getX();
         var5 = var2.getY();
         var6 = var2.getWidth();
         var7 = var2.getHeight();
         // Corners are drawn with the full saved clip and need no trimming.
         var1.drawComponent(var32, var4, var5);
         var1.drawComponent(var34, var4, var5 + var7 - var34.getHeight());
         var1.drawComponent(var33, var4 + var6 - var33.getWidth(), var5);
         var1.drawComponent(var46, var4 + var6 - var46.getWidth(), var5 + var7 - var46.getHeight());
         var1.setClip(clipX, clipY, clipWidth, clipHeight);
         // Top and bottom edges run between the left and right corners. The bottom edge is placed
         // so that its own height ends at the box's bottom.
         paintHorizontalEdge(var1, var32, var33, var30, var4, var5, var6);
         var1.setClip(clipX, clipY, clipWidth, clipHeight);
         paintHorizontalEdge(var1, var34, var46, var31, var4, var5 + var7 - var31.getHeight(), var6);
         var1.setClip(clipX, clipY, clipWidth, clipHeight);
         paintVerticalEdge(var1, var32, var34, var44, var4, var5, var7);
         var1.setClip(clipX, clipY, clipWidth, clipHeight);
         paintVerticalEdge(var1, var33, var46, var45, var4 + var6 - var45.getWidth(), var5, var7);
         var1.setClip(clipX, clipY, clipWidth, clipHeight);
      }

      var1.setColor(var3);
   }

   /**
    * Draws the border. An unfilled theme starts from colorOne; a filled one starts from the
    * canvas's current colour, except bevel and inset, which start from the style's background
    * colour.
    */
   public final void paintOutline(CanvasWrapper var1, ActionFactory var2) {
      int var3 = var1.getColor();
      int var4 = var2.getX();
      int var5 = var2.getY();
      int var6 = var2.getWidth();
      int var7 = var2.getHeight();
      if(!this.filled) {
         var1.setColor(this.colorOne);
      }

      switch(this.type) {
      // Draws count nested rectangles, each one pixel further in and two smaller. drawRect covers
      // width + 1 pixels, so the first is one smaller than the box. With count 3 on a 20x10 box,
      // the rectangles are (0,0,19,9), (1,1,17,7) and (2,2,15,5).
      case TYPE_STEP:
         --var6;
         --var7;

         for(int var9 = 0; var9 < this.count; ++var9) {
            var1.drawRect(var4 + var9, var5 + var9, var6, var7);
            var6 += -2;
            var7 += -2;
         }
         break;
      case TYPE_ARC:
      case TYPE_ROUND:
         // Round uses the same one-pixel inset as paint, so its outline matches the filled shape.
         if(this.type == TYPE_ROUND) {
            var4++;
            var5++;
            var6 += -2;
            var7 += -2;
         }

         --var6;
         --var7;
         if(this.visible) {
            var1.drawRoundRect(var4, var5, var6, var7, this.offsetX, this.offsetY);
         }
         break;
      case TYPE_LINE:
      case TYPE_RAISED3D:
         // The first colour draws a rectangle one pixel short at the bottom-right. The second
         // colour then draws an inner top-left corner one pixel in and the outer bottom-right edge
         // on the last row and column. When filled, line calls brighten(40) and raised calls
         // darken(40); otherwise colorTwo is used.
         var1.drawRect(var4, var5, var6 - 2, var7 - 2);
         if(this.filled) {
            if(this.type == TYPE_LINE) {
               var1.brighten(40);
            } else {
               var1.darken(40);
            }
         } else {
            var1.setColor(this.colorTwo);
         }

         var1.drawLine(var4 + 1, var5 + var7 - 3, var4 + 1, var5 + 1);
         var1.drawLine(var4 + 1, var5 + 1, var4 + var6 - 3, var5 + 1);
         var1.drawLine(var4, var5 + var7 - 1, var4 + var6 - 1, var5 + var7 - 1);
         var1.drawLine(var4 + var6 - 1, var5 + var7 - 1, var4 + var6 - 1, var5);
         break;
      case TYPE_BEVEL:
         // Four steps, outer top-left, inner top-left, outer bottom-right and inner bottom-right,
         // use colorOne to colorFour in order. When filled, they use the background colour with
         // brighten(50), then darken(25), darken(50) and darken(25).
         if(this.filled) {
            var1.setColor(var2.getStyle().getBgColor());
            var1.brighten(50);
         } else {
            var1.setColor(this.colorOne);
         }

         var1.drawLine(var4, var5, var4, var5 + var7 - 2);
         var1.drawLine(var4 + 1, var5, var4 + var6 - 2, var5);
         if(this.filled) {
            var1.darken(25);
         } else {
            var1.setColor(this.colorTwo);
         }

         var1.drawLine(var4 + 1, var5 + 1, var4 + 1, var5 + var7 - 3);
         var1.drawLine(var4 + 2, var5 + 1, var4 + var6 - 3, var5 + 1);
         if(this.filled) {
            var1.darken(50);
         } else {
            var1.setColor(this.colorThree);
         }

         var1.drawLine(var4, var5 + var7 - 1, var4 + var6 - 1, var5 + var7 - 1);
         var1.drawLine(var4 + var6 - 1, var5, var4 + var6 - 1, var5 + var7 - 2);
         if(this.filled) {
            var1.darken(25);
         } else {
            var1.setColor(this.colorFour);
         }

         var1.drawLine(var4 + 1, var5 + var7 - 2, var4 + var6 - 2, var5 + var7 - 2);
         var1.drawLine(var4 + var6 - 2, var5 + 1, var4 + var6 - 2, var5 + var7 - 3);
         break;
      case TYPE_INSET:
         if(this.filled) {
            var1.setColor(var2.getStyle().getBgColor());
            // When filled, inset starts from the background colour with darken(50) and then
            // brightens by 25, 50 and 25 through the same four steps.
            var1.darken(50);
         } else {
            var1.setColor(this.colorFour);
         }

         // Inset uses colorFour for the outer top-left, colorThree for the inner top-left, colorTwo
         // for the outer bottom-right and colorOne for the inner bottom-right.
         var1.drawLine(var4, var5, var4, var5 + var7 - 1);
         var1.drawLine(var4 + 1, var5, var4 + var6 - 1, var5);
         if(this.filled) {
            var1.brighten(25);
         } else {
            var1.setColor(this.colorThree);
         }

         var1.drawLine(var4 + 1, var5 + 1, var4 + 1, var5 + var7 - 2);
         var1.drawLine(var4 + 2, var5 + 1, var4 + var6 - 2, var5 + 1);
         if(this.filled) {
            var1.brighten(50);
         } else {
            var1.setColor(this.colorTwo);
         }

         var1.drawLine(var4 + 1, var5 + var7 - 1, var4 + var6 - 1, var5 + var7 - 1);
         var1.drawLine(var4 + var6 - 1, var5 + 1, var4 + var6 - 1, var5 + var7 - 2);
         if(this.filled) {
            var1.brighten(25);
         } else {
            var1.setColor(this.colorOne);
         }

         var1.drawLine(var4 + 2, var5 + var7 - 2, var4 + var6 - 2, var5 + var7 - 2);
         var1.drawLine(var4 + var6 - 2, var5 + 2, var4 + var6 - 2, var5 + var7 - 3);
      }

      var1.setColor(var3);
   }

   /**
    * The edge runs from the end of the left corner to the start of the right corner. For width 100
    * with 10-pixel corners, drawing starts at x+10 and the clip is 80 wide, so it covers x+10 to
    * x+90. Nothing is drawn when the right corner is at least as wide as the box.
    */
   private static void paintHorizontalEdge(CanvasWrapper var0, Bitmap var1, Bitmap var2, Bitmap var3, int var4, int var5, int var6) {
      int var7;
      if((var7 = var6 - var2.getWidth()) > 0) {
         int var8 = var4 + var1.getWidth();
         int var9 = var8 + var7;
         var0.clipRect(var8, var5, var7 - var1.getWidth(), var3.getHeight());
         int var10 = var3.getWidth();

         for(; var8 < var9; var8 += var10) {
            var0.drawComponent(var3, var8, var5);
         }

      }
   }

   /**
    * The vertical counterpart of paintHorizontalEdge. The edge spans from below the top corner to
    * above the bottom corner, with the same clip arithmetic applied to heights.
    */
   private static void paintVerticalEdge(CanvasWrapper var0, Bitmap var1, Bitmap var2, Bitmap var3, int var4, int var5, int var6) {
      int var7;
      if((var7 = var6 - var2.getHeight()) > 0) {
         int var8 = var5 + var1.getHeight();
         int var9 = var8 + var7;
         var0.clipRect(var4, var8, var3.getWidth(), var7 - var1.getHeight());
         int var10 = var3.getHeight();

         for(; var8 < var9; var8 += var10) {
            var0.drawComponent(var3, var4, var8);
         }

      }
   }

   public static Theme getDefault() {
      return DEFAULT;
   }

   /**
    * The ring count for steps, 2 for the raised, inset and bevel kinds, and 0 otherwise.
    */
   public final int getCount() {
      return this.count;
   }
}
