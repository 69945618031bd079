/*
 * Paints the background of a region from the owner's VisualStyle: a colour fill, a linear or
 * radial gradient, or a background bitmap that is stretched, tiled, repeated along one axis or
 * aligned. When a delegate is set, the style is ignored and only the overlay display, if one is
 * set, is painted.
 */
package unnamed;

final class ControllerAdapter implements Painter {
   private ActionFactory owner;
   private Painter delegate;
   private Display overlay;

   public ControllerAdapter(ActionFactory owner) {
      this.owner = owner;
   }

   public ControllerAdapter(ActionFactory owner, Display overlay, Painter delegate) {
      this.owner = owner;
      this.overlay = overlay;
      this.delegate = delegate;
   }

   public final void setOverlay(Display overlay) {
      this.overlay = overlay;
   }

   public final Display getOverlay() {
      return this.overlay;
   }

   /**
    * The style is read from the owner on every call, so a style change shows on the next paint. A
    * region with zero or negative width or height draws nothing.
    */
   public final void paint(CanvasWrapper canvas, Region region) {
      if(this.delegate != null) {
         if(this.overlay != null) {
            this.overlay.paint(canvas);
         }

      } else {
         VisualStyle style = this.owner.getStyle();
         int x = region.getLeft();
         int y = region.getTop();
         int width = region.getSize().getWidth();
         int height = region.getSize().getHeight();
         if(width > 0 && height > 0) {
            Bitmap image;
            if((image = style.getBgImage()) == null) {
               // Gradient types 6 and 7 differ only in fillLinearGradient's last flag, and type 8 adds three
               // more factors. Other values from 6 up get a plain fill.
               if(style.getBgType() >= 6) {
                  switch(style.getBgType()) {
                  case 6:
                     canvas.fillLinearGradient(style.getGradientFactorA(), style.getGradientFactorB(), x, y, width, height, false);
                     return;
                  case 7:
                     canvas.fillLinearGradient(style.getGradientFactorA(), style.getGradientFactorB(), x, y, width, height, true);
                     return;
                  case 8:
                     canvas.fillRadialGradient(style.getGradientFactorA(), style.getGradientFactorB(), x, y, width, height, style.getGradientFactorC(), style.getGradientFactorD(), style.getGradientFactorE());
                     return;
                  default:
                     canvas.setColor(style.getBgColor());
                     canvas.fillRectAlpha(x, y, width, height, style.getTransparency());
                     return;
                  }
               }

               // Without an image, bg types below 6 (0 and the image layouts 1 to 5) get the same
               // colour fill with the style's transparency.
               canvas.setColor(style.getBgColor());
               canvas.fillRectAlpha(x, y, width, height, style.getTransparency());
            } else {
               int imageWidth = image.getWidth();
               int imageHeight = image.getHeight();
               // With an image, only bg types 1 to 5 draw anything; any other type leaves the
               // region untouched.
               switch(style.getBgType()) {
               case 1:
                  // Stretch: the image is rescaled only when its size differs from the region, and
                  // the copy is handed to the style through setBgImageRef. The draw then calls
                  // getBgImage again instead of using the local, so it draws whatever the style
                  // now holds.
                  if(imageWidth != width || imageHeight != height) {
                     style.setBgImageRef(image.scale(width, height), true);
                  }

                  canvas.drawComponent(style.getBgImage(), x, y);
                  return;
               case 2:
                  // Tiling starts at the region's top-left and runs while the offset is at most
                  // the size, so tiles can overhang. Width 100 with a 30-pixel image draws at 0,
                  // 30, 60 and 90, reaching 120.
                  for(int dx = 0; dx <= width; dx += imageWidth) {
                     for(int dy = 0; dy <= height; dy += imageHeight) {
                        canvas.drawComponent(style.getBgImage(), x + dx, y + dy);
                     }
                  }

                  return;
               case 3:
                  // Repeats the image down the left edge only, with the same overhang rule as
                  // tiling; case 4 repeats it along the top edge only.
                  for(int dy = 0; dy <= height; dy += imageHeight) {
                     canvas.drawComponent(style.getBgImage(), x, y + dy);
                  }

                  return;
               case 4:
                  for(int dx = 0; dx <= width; dx += imageWidth) {
                     canvas.drawComponent(style.getBgImage(), x + dx, y);
                  }

                  return;
               case 5:
                  // Align codes place a single image: -95 top right, -94 bottom right, -93 left
                  // and vertically centred, -92 right and vertically centred, -91 centred. Any
                  // other code draws nothing. Halves round down, so a 100x50 region with a 40x20
                  // image puts it at x+30, y+15.
                  switch(style.getBgAlign()) {
                  case -95:
                     canvas.drawComponent(style.getBgImage(), x + width - imageWidth, y);
                     return;
                  case -94:
                     canvas.drawComponent(style.getBgImage(), x + width - imageWidth, y + (height - imageHeight));
                     return;
                  case -93:
                     canvas.drawComponent(style.getBgImage(), x, y + (height / 2 - imageHeight / 2));
                     return;
                  case -92:
                     canvas.drawComponent(style.getBgImage(), x + width - imageWidth, y + (height / 2 - imageHeight / 2));
                     return;
                  case -91:
                     canvas.drawComponent(style.getBgImage(), x + (width / 2 - imageWidth / 2), y + (height / 2 - imageHeight / 2));
                     return;
                  default:
                     return;
                  }
               }
            }

         }
      }
   }
}
