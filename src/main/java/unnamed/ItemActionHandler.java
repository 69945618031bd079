/*
 * Pushes an ActionAdapter wrapping the given context onto it and returns 1.
 */
package unnamed;

final class ItemActionHandler implements Action
{
    public final int call(ActionContext context, int argCount)
    {
        context.push(new ActionAdapter(context));
        return 1;
    }
}
