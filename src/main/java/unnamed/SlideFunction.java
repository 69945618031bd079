/*
 * Script function that builds a slide Transition from an Integer direction, a Boolean forward flag
 * and an Integer duration, pushes it and returns 1; any other argument count or types push nothing
 * and return 0.
 */
package unnamed;

final class SlideFunction implements Function {
   public final int call(ActionContext context, int argCount) {
      if (argCount == 3) {
         Object direction = context.getArg(0);
         Object forward = context.getArg(1);
         Object duration = context.getArg(2);
         if (direction instanceof Integer && forward instanceof Boolean && duration instanceof Integer) {
            Transition transition = Transition.create(((Integer)direction).intValue(), ((Boolean)forward).booleanValue(), ((Integer)duration).intValue());
            context.push(transition);
            return 1;
         }
      }

      return 0;
   }
}
