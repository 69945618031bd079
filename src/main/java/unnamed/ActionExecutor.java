/*
 * Pushes a ContextHandler built over the given context onto that same context and returns 1.
 */
package unnamed;

final class ActionExecutor implements Action
{
    @Override
    public final int call(final ActionContext actionContext, final int argCount) {
        actionContext.push(new ContextHandler(actionContext));
        return 1;
    }
}
