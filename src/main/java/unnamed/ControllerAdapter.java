package unnamed;

/**
 * Paints a component's background from its style.
 */
final class ControllerAdapter implements Painter {
   private ActionFactory owner;
   private Painter delegate;
   private Display overlay;

   public ControllerAdapter(ActionFactory var1) {
      this.owner = var1;
   }

   public ControllerAdapter(ActionFactory var1, Display var2, Painter var3) {
      this.owner = var1;
      this.overlay = var2;
      this.delegate = var3;
   }

   public final void setOverlay(Display var1) {
      this.overlay = var1;
   }

   public final Display getOverlay() {
      return this.overlay;
   }

   public final void paint(CanvasWrapper var1, Region var2) {
      // With a delegate set, only the overlay is painted, and only if it is set.
      if(this.delegate != null) {
         if(this.overlay != null) {
            this.overlay.paint(var1);
         }

      } else {
         VisualStyle var3 = this.owner.getStyle();
         int var4 = var2.getLeft();
         int var5 = var2.getTop();
         int var6 = var2.getSize().getWidth();
         int var7 = var2.getSize().getHeight();
         // Empty or negative areas paint nothing.
         if(var6 > 0 && var7 > 0) {
            Bitmap var8;
            if((var8 = var3.getBgImage()) == null) {
               // Gradient types 6 and 7 differ only in drawRGB's last flag, and type 8 adds three
               // more factors. Other values from 6 up get a plain fill.
               if(var3.getBgType() >= 6) {
                  int var12 = var7;
                  int var11 = var6;
                  int var10 = var5;
                  int var9 = var4;
                  CanvasWrapper var13 = var1;
                  VisualStyle var14 = var3;
                  switch(var3.getBgType()) {
                  case 6:
                     var13.drawRGB(var14.getGradientFactorA(), var14.getGradientFactorB(), var9, var10, var11, var12, false);
                     return;
                  case 7:
                     var13.drawRGB(var14.getGradientFactorA(), var14.getGradientFactorB(), var9, var10, var11, var12, true);
                     return;
                  case 8:
                     var13.drawTransformed(var14.getGradientFactorA(), var14.getGradientFactorB(), var9, var10, var11, var12, var14.getGradientFactorC(), var14.getGradientFactorD(), var14.getGradientFactorE());
                     return;
                  default:
                     var13.setColor(var14.getBgColor());
                     var13.drawAnchored(var9, var10, var11, var12, var14.getTransparency());
                     return;
                  }
               }

               var1.setColor(var3.getBgColor());
               var1.drawAnchored(var4, var5, var6, var7, var3.getTransparency());
            } else {
               int var15 = var8.getWidth();
               int var16 = var8.getHeight();
               // An image with a type not listed here draws nothing.
               switch(var3.getBgType()) {
               case 1:
                  if(var15 != var6 || var16 != var7) {
                     // The scaled copy replaces the style's image, so later paints at this size
                     // skip scaling.
                     var3.setBgImageRef(var8.scale(var6, var7), true);
                  }

                  var1.drawComponent(var3.getBgImage(), var4, var5);
                  return;
               case 2:
                  // The loops use <=, so an extra column or row may start at the far edge. Image
                  // sizes must be positive.
                  for(int var20 = 0; var20 <= var6; var20 += var15) {
                     for(int var17 = 0; var17 <= var7; var17 += var16) {
                        var1.drawComponent(var3.getBgImage(), var4 + var20, var5 + var17);
                     }
                  }

                  return;
               case 3:
                  for(int var19 = 0; var19 <= var7; var19 += var16) {
                     var1.drawComponent(var3.getBgImage(), var4, var5 + var19);
                  }

                  return;
               case 4:
                  for(int var18 = 0; var18 <= var6; var18 += var15) {
                     var1.drawComponent(var3.getBgImage(), var4 + var18, var5);
                  }

                  return;
               case 5:
                  // Codes other than the five below draw nothing. Centring a 40-wide image in 100
                  // puts it at x+30.
                  switch(var3.getBgAlign()) {
                  case -95:
                     var1.drawComponent(var3.getBgImage(), var4 + var6 - var15, var5);
                     return;
                  case -94:
                     var1.drawComponent(var3.getBgImage(), var4 + var6 - var15, var5 + (var7 - var16));
                     return;
                  case -93:
                     var1.drawComponent(var3.getBgImage(), var4, var5 + (var7 / 2 - var16 / 2));
                     return;
                  case -92:
                     var1.drawComponent(var3.getBgImage(), var4 + var6 - var15, var5 + (var7 / 2 - var16 / 2));
                     return;
                  case -91:
                     var1.drawComponent(var3.getBgImage(), var4 + (var6 / 2 - var15 / 2), var5 + (var7 / 2 - var16 / 2));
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
