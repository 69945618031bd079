package unnamed;

import java.util.Vector;

/**
 * The "MediaComponent" constructor: its properties come as one `$` map or as key/value pairs
 * (made into such a map).
 */
final class MediaComponentFactory implements Action {
   public final int call(ActionContext ctx, int argCount) {
      Object first = argCount > 0 ? ctx.getArg(0) : null;
      if(argCount == 1 && first instanceof Map) {
         return ctx.push(new MediaComponent((Map)first));
      }

      Vector keys = new Vector(argCount / 2);
      Vector values = new Vector(argCount / 2);
      for(int i = 0; i + 1 < argCount; i += 2) {
         keys.addElement(ctx.getArg(i));
         values.addElement(ctx.getArg(i + 1));
      }

      return ctx.push(new MediaComponent(new Map(keys, values)));
   }
}
