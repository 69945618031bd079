package unnamed;

/**
 * The "MediaComponent" constructor: its properties come as one `$` map or as key/value pairs.
 */
final class MediaComponentFactory implements Action {
   /**
    * MediaComponent reads its properties from ctx; the count returned is what push returns.
    */
   public final int call(ActionContext ctx, int argCount) {
      return ctx.push(new MediaComponent(ctx));
   }
}
