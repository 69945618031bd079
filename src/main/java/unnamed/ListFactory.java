package unnamed;

/**
 * ListFactory.
 */
final class ListFactory implements Action {

  // methods

  /**
   * List instance factory.
   *
   * @param aContext the context
   * @param aParamCount the parameter count
   * @return the number of results
   */
  public final int call(ActionContext aContext, int aParamCount) {
    // Any non-zero argument count builds a list whose source is the context itself.
    switch (aParamCount) {
      case 0:
        SimpleList sl = new SimpleList();
        aContext.push(sl); 
        break; 
      default:
        sl = new SimpleList(aContext);
        aContext.push(sl);
        break;
    }
    // One value, the list, is always pushed.
    return 1;
  }
}
