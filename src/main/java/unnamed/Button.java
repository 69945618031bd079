/*
 * Makes a focusable text item act as a push button. A FIRE key or pointer press puts it in the
 * pressed state, and the release calls updateSelection. That passes an Anchor to the handlers and,
 * when a ScriptCommand model is attached and the anchor is not finished, runs the command on the
 * display. While pressed it paints with a separate "press" style, and its icon follows the state;
 * script code sets onClick, id and selected through setProperty.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

public final class Button extends TextItem implements Bundle, Dispatcher {

  private HandlerList handlers = new HandlerList();

  // 0: released, 1: pressed, 2: normal
  private int state = 2;

  private Bitmap activeIcon;
  private Bitmap inactiveIcon;

  private ScriptCommand model;

  private VisualStyle controller;

  public Button() {
    this("");
  }

  public Button(String text) {
    this(text, null);
  }

  /**
   * Uses the command's name and icon, and registers the command both as a handler and as the model
   * that updateSelection runs.
   */
  public Button(ScriptCommand command) {
    this(command.getName(), command.getIcon());
    addHandler(command);

    model = command;
  }

  public Button(Bitmap icon) {
    this("", icon);
  }

  public Button(String text, Bitmap icon) {
    super(text);

    setUiid("Button");
    setFocusable(true);
    setIcon(icon);
    activeIcon = icon;
    inactiveIcon = icon;

    setAlignment(4);
  }

  final void onPressedState() {
    super.onPressedState();

    state = 0;
  }

  final void onNormalState() {
    super.onNormalState();

    state = 2;
  }

  public final Bitmap getActiveIcon() {
    return activeIcon;
  }

  public final Bitmap getInactiveIcon() {
    return inactiveIcon;
  }

  /**
   * If either icon is animated, the button registers itself as a listener on its display, when it
   * has one.
   */
  final void refreshIcons() {
    super.refreshIcons();

    if ((activeIcon != null && activeIcon.isAnimated()) ||
      (inactiveIcon != null && inactiveIcon.isAnimated()))
    {
      Display display = getDisplay();
      if (display != null) {
        display.addListener(this);
      }
    }
  }

  public final void addHandler(Listener listener) {
    handlers.addListener(listener);
  }

  /**
   * State 0 prefers the inactive icon and state 1 the active one, each falling back to getIcon
   * when null; state 2 uses getIcon.
   */
  public final Bitmap getCurrentIcon() {
    Bitmap icon = null;
    switch (state) {
      case 0:
        icon = inactiveIcon;
        if (icon == null) {
          icon = getIcon();
        }
        break;
      case 1:
        icon = activeIcon;
        if (icon == null) {
          icon = getIcon();
        }
        break;
      case 2:
        icon = getIcon();
        break;
    }
    return icon;
  }

  final void updateSelection() {
    super.updateSelection();

    // With a model, handlers see the anchor first; the command runs on the display only if none of
    // them finished it.
    if (model != null) {
      Anchor anchor = new Anchor(model);
      handlers.fireChanged(anchor);
      if (!anchor.isFinished()) {
        Display display = getDisplay();
        if (display != null) {
          display.runCommand(model);
        }
      }
    }else {
      Anchor anchor = new Anchor(this);
      handlers.fireChanged(anchor);
    }
  }

  final void setPressed() {
    if (isEnabled()) {
      state = 1;

      repaint();
    }
  }

  /**
   * Releasing an enabled button is what triggers selection, so a click needs setPressed then
   * setReleased; a disabled button ignores both.
   */
  final void setReleased() {
    if (isEnabled()) {
      state = 0;

      repaint();

      updateSelection();
    }
  }

  public final void keyPressed(int keyCode) {
    if (Engine.getInstance().getGameKey(keyCode) == Canvas.FIRE) {
      setPressed();
    }
  }

  public final void keyReleased(int keyCode) {
    if (Engine.getInstance().getGameKey(keyCode) == Canvas.FIRE) {
      setReleased();
    }
  }

  public final void onTick(int longRepeats) {
  }

  /**
   * Simulates a full click by pressing and then releasing.
   */
  protected final void onRefresh() {
    setPressed();
    setReleased();
  }

  protected final boolean canEdit() {
    return true;
  }

  public final void pointerHover(int[] x, int[] y) {
    invalidateLayout();
  }

  public final void pointerHoverReleased(int[] x, int[] y) {
    invalidateLayout();
  }

  /**
   * Takes focus and clears the highlight before showing the pressed state; the action waits for
   * pointerReleased.
   */
  public final void pointerPressed(int x, int y) {
    requestFocus();
    setHighlighted(false);
    setPressed();
  }

  public final void pointerReleased(int x, int y) {
    setReleased();
  }

  public final void paint(CanvasWrapper canvasWrapper) {
    Toolkit.getInstance().getUiManager().paintButton(canvasWrapper, this);
  }

  protected final Dimension calcPreferredSize() {
    return Toolkit.getInstance().getUiManager().getButtonSize(this);
  }

  protected final Theme getTheme() {
    return getStyle().getBorder();
  }

  /**
   * The new controller must not be null. The button stops listening to the old one, listens to the
   * new one, and gives it a ControllerAdapter layout if it has none.
   */
  public final void setController(VisualStyle controller) {
    if (this.controller != null) {
      this.controller.removeListener(this);
    }

    this.controller = controller;
    this.controller.addListener(this);

    if (this.controller.getLayout() == null) {
      this.controller.setLayout(new ControllerAdapter(this));
    }

    setDirty(true);
    refreshIcons();
  }

  /**
   * The press style for this action is merged in only when a controller already exists.
   */
  protected final void fireAction(String name) {
    if (controller != null) {
      setController(ActionFactory.merge(
        controller, Toolkit.getInstance().getStyle(name, "press")));
    }
    super.fireAction(name);
  }

  /**
   * The press style is fetched on the first call in state 1 and then kept, so later calls in that
   * state reuse it.
   */
  public final VisualStyle getStyle() {
    if (state == 1) {
      if (controller == null) {
        controller = Toolkit.getInstance().getStyle(getUiid(), "press");
        controller.addListener(this);
        if (controller.getLayout() == null) {
          controller.setLayout(new ControllerAdapter(this));
        }
      }
      return controller;
    }else {
      return super.getStyle();
    }
  }

  public final ScriptCommand getModel() {
    return model;
  }

  public Button(Object value) {
    this();

    dispatch(value);
  }

  public static void registerUi(FunctionContext context) {
    DelegatingFunction function = new DelegatingFunction(new DefaultUi());

    context.getRegistry().put("Button", function);
  }

  // properties

  private static Hashtable attributeCodes = new Hashtable(4); static {
    // Maps the script property names to the codes that setProperty and getProperty switch on;
    // names not in this table go to the superclass.
    attributeCodes.put("selected", new Byte((byte)45));
    attributeCodes.put("onClick", new Byte((byte)46));
    attributeCodes.put("id", new Byte((byte)47));
  }

  public final void setProperty(Object name, Object value) {
    Object result = attributeCodes.get(name);
    if (result instanceof Byte) {
      switch (((Byte)result).byteValue()) {
        // The value must be a Boolean; it is cast but not stored.
        case 45:
          ((Boolean)value).booleanValue();
          break;
        case 46:
          // A null onClick detaches the current command from the handlers and clears the model.
          if (value == null) {
            handlers.removeListener(model);
            model = null;
          }else {
            // A new onClick replaces the previous command in the handler list.
            handlers.removeListener(model);
            model = new ScriptCommand((Closure)value, this);
            addHandler(model);
          }
          break;
        case 47:
          // The id is applied only when an onClick command exists, and the value must be an
          // Integer.
          if (model != null) {
            model.setId(((Integer)value).intValue());
          }
          break;
      }
    }else if (result == null) {
      super.setProperty(name, value);
    }
  }

  public final Object getProperty(Object name) {
    Object result = attributeCodes.get(name);
    if (result instanceof Byte) {
      switch (((Byte)result).byteValue()) {
        // Reading selected throws; only onClick and id can be read back, and both are null without
        // a model.
        case 45:
          throw new RuntimeException();
        case 46:
          return model != null ? model.onClick : null;
        case 47:
          return model != null ? new Integer(model.getId()) : null;
      }
      return null;
    }else if (result != null) {
      return result;
    }

    return super.getProperty(name);
  }
}
