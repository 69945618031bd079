package unnamed;

/**
 * The script's AMPConnection(url) constructor: the connection for that address.
 */
final class AmpFunction implements Action {
  public final int call(ActionContext ctx, int argCount) {
    // Any other arguments give no result rather than an error.
    if (argCount == 1 && ctx.getArg(0) instanceof String) {
      return ctx.push(ImageLoader.getInstance((String)ctx.getArg(0)));
    }
    return 0;
  }
}
