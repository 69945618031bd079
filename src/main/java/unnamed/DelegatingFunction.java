package unnamed;

/**
 * A script function that passes every call on to a built-in action.
 *
 */
public final class DelegatingFunction extends AttributeHolder implements Bundle, Function {

  /**
   * Every call is passed straight to this action.
   */
  private Action delegate;

  public final int call(ActionContext ctx, int argumentCount) {
    return delegate.call(ctx, argumentCount);
  }

  /**
   * Constructs a function that delegates to the given action.
   * @param instruction the action that handles the calls
   */
  public DelegatingFunction(Action instruction) {
    this.delegate = instruction;
  }
}
