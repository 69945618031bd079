package unnamed;

/**
 * Factory class for producing widgets.
 * <p/>
 * It always produces a DefaultSurface.
 *
 */
public final class WidgetFactory {

  /**
   * Always returns a new DefaultSurface.
   */
  public static Surface create() {
    return new DefaultSurface();
  }

  private static WidgetFactory instance = new WidgetFactory();

  protected WidgetFactory() {
  }
}
