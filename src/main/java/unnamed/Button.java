package unnamed;

import java.util.Hashtable;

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

  public Button(ScriptCommand command) {
    this(command.getName(), command.getFont());
    addHandler(command);

    model = command;
  }

  public Button(Bitmap icon) {
    this("", icon);
  }

  public Button(String text, Bitmap icon) {
    super(text);

    setStyleClass("Button");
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

  final void refreshIcons() {
    super.refreshIcons();

    // Animated icons need the display to keep redrawing, which an unchanged icon would not
    // request.
    if ((activeIcon != null && activeIcon.isAnimated()) ||
      (inactiveIcon != null && inactiveIcon.isAnimated()))
    {
      Display display = getDisplay();
      if (display != null) {
        display.invalidate((Widget) this);
      }
    }
  }

  public final void addHandler(Listener listener) {
    handlers.add(listener);
  }

  public final Bitmap getCurrentIcon() {
    Bitmap icon = null;
    // State 0 shows the inactive icon and state 1 the active one, each falling back to the plain
    // icon when null.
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

    if (model != null) {
      Anchor anchor = new Anchor(model);
      handlers.dispatch(anchor);
      // The model command runs on the display only when no handler finished the anchor first.
      if (!anchor.isFinished()) {
        Display display = getDisplay();
        if (display != null) {
          display.runCommand(model);
        }
      }
    }else {
      Anchor anchor = new Anchor(this);
      handlers.dispatch(anchor);
    }
  }

  final void setPressed() {
    if (isInteractive()) {
      state = 1;

      repaint();
    }
  }

  final void setReleased() {
    if (isInteractive()) {
      state = 0;

      repaint();

      // Selection fires only on release, after the state has left the pressed value, so a press
      // alone never runs the command.
      updateSelection();
    }
  }

  public final void onKeyDown(int keyCode) {
    // Only keys mapped to action 8 press and release the button.
    if (Engine.getInstance().getKeyAction(keyCode) == 8) {
      setPressed();
    }
  }

  public final void onKeyUp(int keyCode) {
    if (Engine.getInstance().getKeyAction(keyCode) == 8) {
      setReleased();
    }
  }

  public final void onTick(int longRepeats) {
  }

  protected final void reset() {
    // Press then release sets the state to 0 and fires the selection like a full click, but only
    // when the button is interactive.
    setPressed();
    setReleased();
  }

  protected final boolean isEnabled() {
    return true;
  }

  public final void onSelectionChanged(int[] added, int[] removed) {
    invalidateLayout();
  }

  public final void onDataChanged(int[] added, int[] removed) {
    invalidateLayout();
  }

  public final void onMouseDown(int x, int y) {
    requestFocus();
    setHighlighted(false);
    setPressed();
  }

  public final void onMouseUp(int x, int y) {
    setReleased();
  }

  public final void bindHandler(CanvasWrapper canvasWrapper) {
    Toolkit.getInstance().getUiFactory().bind(canvasWrapper, this);
  }

  protected final Dimension createRenderer() {
    return Toolkit.getInstance().getUiFactory().createRenderer(this);
  }

  protected final Theme getTheme() {
    return getController().getTheme();
  }

  public final void setController(VisualStyle controller) {
    // The old controller is detached before the new one is attached so it stops sending updates
    // here; a null argument throws on attach.
    if (this.controller != null) {
      this.controller.detach(this);
    }

    this.controller = controller;
    this.controller.attach(this);

    if (this.controller.getLayout() == null) {
      this.controller.setLayout(new ControllerAdapter(this));
    }

    setStyleChanged(true);
    refreshIcons();
  }

  protected final void fireAction(String name) {
    // Merges the current controller with the press style for the named action before the base
    // class handles it.
    if (controller != null) {
      setController(ActionFactory.merge(
        controller, Toolkit.getInstance().getStyle(name, "press")));
    }
    super.fireAction(name);
  }

  public final VisualStyle getController() {
    if (state == 1) {
      if (controller == null) {
        // The press style is created lazily the first time it is needed while pressed and then
        // kept for later calls.
        controller = Toolkit.getInstance().getStyle(getStyleClass(), "press");
        controller.attach(this);
        if (controller.getLayout() == null) {
          controller.setLayout(new ControllerAdapter(this));
        }
      }
      return controller;
    }else {
      return super.getController();
    }
  }

  public final ScriptCommand getModel() {
    return model;
  }

  public Button(Object value) {
    this();

    setValue(value);
  }

  public static void registerUi(FunctionContext context) {
    DelegatingFunction function = new DelegatingFunction(new DefaultUi());

    context.getRegistry().put("Button", function);
  }

  // properties

  private static Hashtable attributeCodes = new Hashtable(4); static {
    attributeCodes.put("selected", new Byte((byte)45));
    attributeCodes.put("onClick", new Byte((byte)46));
    attributeCodes.put("id", new Byte((byte)47));
  }

  public final void setAttribute(Object name, Object value) {
    Object result = attributeCodes.get(name);
    if (result instanceof Byte) {
      switch (((Byte)result).byteValue()) {
        case 45:
          ((Boolean)value).booleanValue();
          break;
        case 46:
          if (value == null) {
            // Clearing onClick removes the old command handler so it no longer receives dispatched
            // anchors.
            handlers.remove(model);
            model = null;
          }else {
            // A new onClick adds a handler without removing the previous command, so both stay in
            // the handler list.
            model = new ScriptCommand((Closure)value, this);
            addHandler(model);
          }
          break;
        case 47:
          if (model != null) {
            // The id is kept on the command, so setting it before onClick has no effect.
            model.setId(((Integer)value).intValue());
          }
          break;
      }
    }else if (result == null) {
      super.setAttribute(name, value);
    }
  }

  public final Object getAttribute(Object name) {
    Object result = attributeCodes.get(name);
    if (result instanceof Byte) {
      switch (((Byte)result).byteValue()) {
        case 45:
          // The selected attribute can be written but not read.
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

    return super.getAttribute(name);
  }
}
