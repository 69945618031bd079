package unnamed;

/**
 * Internal script function that wraps its argument in a bitmap.
 */
final class BytesFunction
        implements Action {
  /**
   * Needs exactly one argument; returns 1 after setting the bitmap result, 0 otherwise.
   */
  public final int call(ActionContext tx, final int argCount) {
    switch (argCount) {
      case 1:
        Object object = tx.getArg(0);
        tx.push(new Bitmap(object));
        return 1;

      default:
    }
    return 0;
  }
}
