package unnamed;

/**
 * The script's LwaFile constructor: LwaFile() opens the current store, LwaFile(name) a named one.
 */
final class FileStoreFactory implements Action {
  public final int call(ActionContext ctx, int argCount) {
    if (argCount == 0) {
      return ctx.push(new HttpFileStore());
    }
    Object name = ctx.getArg(0);
    if (argCount == 1 && name instanceof String) {
      return ctx.push(new HttpFileStore((String) name));
    }
    // Any other arguments push nothing, so the script gets nil.
    return 0;
  }
}
