/*
 * Shows a progress bar either inside the current screen or in a dialog, through the static
 * updateProgress and dismiss. Static fields track the in-screen bar (instance), a dialog cached
 * for reuse (dialog) and the dialog now shown (currentDialog). updateProgress creates its target
 * on first use and then sets its percent. A negative percent, or a call to dismiss, removes the
 * bar. setPercent clamps the value to 0..100 and scales it by the label's inner width.
 */
package unnamed;

public final class ProgressScreen extends Container  {


  private byte percent;
  private int scale = 100;
  private TextItem label;
  private int widthHint = 0;
  private int heightHint = 0;

  private boolean running = true;

  private static ProgressScreen instance;
  private static Dialog dialog;
  public static Dialog currentDialog;


  public ProgressScreen() {
    this("Progress", "ProgressBar");
  }

  /**
   * The width hint is this container's top and bottom padding plus the label's top padding, or
   * plus 10 when that padding is zero.
   */
  public ProgressScreen(String title, String text) {
    setFocusable(false);
    setTitle(title);
    label = new TextItem("\n");
    label.setText(text);
    add(label);
    int margin = label.getStyle().getPaddingAt(TOP);
    if (margin == 0) {
      margin = 10;
    }

    setWidthHint(getStyle().getPaddingAt(TOP) + getStyle()
            .getPaddingAt(BOTTOM) + margin);
  }


  protected final Dimension calcPreferredSize() {
    return new Dimension(Engine.getInstance().getWidth(), TextBuffer
            .getBlank().getHeight());
  }

  public final void start() {
    if (!running || label.getWidth() == 0) {
      return;
    }
    // Runs once the label has its width: the width inside its padding becomes the scale for
    // percentages.
    running = false;
    scale = label.getWidth() - label.getStyle().getPaddingAt(LEFT) - label.getStyle().getPaddingAt(RIGHT);
    // A label no wider than its padding keeps a scale of 100, so each percent maps to itself.
    if (scale <= 0) {
      scale = 100;
    }
  }


  public final void setWidthHint(int hint) {
    widthHint = hint;
    super.setWidthHint(hint);
  }

  public final void setHeightHint(int hint) {
    heightHint = hint;
    super.setHeightHint(hint);
  }

  /**
   * With no width hint, this returns the superclass width hint.
   */
  public final int getWidthHint() {
    if (widthHint == 0) {
      return super.getWidthHint();
    } else {
      return widthHint;
    }
  }

  public final int getHeightHint() {
    if (heightHint == 0) {
      return super.getHeightHint();
    } else {
      return heightHint;
    }
  }

  /**
   * Example: with a scale of 220, 50 percent sets the label progress to 50 × 220 / 100 = 110.
   * Values above 100 or below 0 are clamped first.
   */
  public final void setPercent(byte percent) {
    if (percent > 100) {
      percent = 100;
    } else if (percent < 0) {
      percent = 0;
    }
    this.percent = percent;
    start();
    label.setProgress(percent * scale / 100);
    this.repaint();
  }

  /**
   * Only drops the static references; no dialog is closed and no screen is changed.
   */
  public static void reset() {
    dialog = null;
    currentDialog = null;
    instance = null;

  }

  /**
   * The secondary mode closes the dialog; the main mode hides the in-screen instance and clears
   * it; a dialog with no screen under it, where the main progress goes too, is closed first.
   */
  public static synchronized void dismiss(boolean isSecondary) {

    if (isSecondary) {
      if (currentDialog == null) {
        return;
      }
      currentDialog.close();
      currentDialog = null;
      return;
    }

    if (currentDialog != null && currentDialog.getParentDisplayable() == null) {
      dismiss(true);
    }
    if (instance == null) {
      return;
    }
    try {
      Display display;
      if (currentDialog == null) {
        display = Engine.getInstance().getTopDisplayable();
      } else {
        // the screen under the dialog holds the in-screen progress
        display = currentDialog.getParentDisplayable();
      }

      instance.setVisible(false);


      if (display == null) {
        return;
      }
      Displayable back = display.currentDisplayable();
      // When the bar belongs to the displayable now shown, show is called with its two arguments
      // in the opposite order from the call in updateProgress.
      if (back != null && instance.getDisplayable() == back) {
        back.show(instance, back.content);
      }

      back.refresh();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Also reached after a printed exception.
    instance = null;
  }


  /**
   * @param percent   the current percentage completed
   */
  public static synchronized void updateProgress(byte percent, boolean isSecondary) {
    // Negative values remove the progress, for example a script value over 127 that was cut to a
    // byte.
    if (percent < 0) {
      dismiss(isSecondary);
      return;
    }
    try {
      boolean secondaryDisplay = isSecondary;
      Display display = Engine.getInstance().getTopDisplayable();
      Displayable screen = null;

      // With no top display or no current displayable, the dialog is used even when the main mode
      // was requested.
      if (display == null || (screen = display.currentDisplayable()) == null) {
        secondaryDisplay = true;
      }

      if (secondaryDisplay == true) {
        if (ProgressScreen.currentDialog == null) {
          // The dialog and its ProgressScreen are built once and then reused; the bar's height
          // hint is a third of the engine width.
          if (ProgressScreen.dialog == null) {
            ProgressScreen progress = new ProgressScreen();
            ProgressScreen.dialog = new Dialog(progress);
            dialog.setTitle("\u0110ang t\u1ea3i...");
            dialog.getContentPane().setLayout(new Spacer(2));
            progress.setHeightHint(Engine.getInstance().getWidth() / 3);
            dialog.add(progress);
          }
          Dialog back = ProgressScreen.currentDialog = ProgressScreen.dialog;
          ProgressScreen screenObject = back.screen;
          // When the dialog's font is the blank TextBuffer, the cached dialog is dropped so the
          // next call builds a new one, and this bar's label color and width hint are set.
          if (ProgressScreen.dialog.getStyle().getFont() == TextBuffer
                  .getBlank()) {
            ProgressScreen.dialog = null;
            screenObject.label.getStyle().setFgColor(0x333333);
            screenObject.setWidthHint(10);
          }
          if (ProgressScreen.currentDialog.isDisplayed() || !ProgressScreen.currentDialog.isActive()) {
            ProgressScreen.currentDialog.show();
          }

        }
      } else {
        if (instance == null) {
          instance = new ProgressScreen();

          // The bar is added only when the screen's content belongs to that screen. Otherwise
          // instance stays null and the percent step below returns.
          if (screen.content.getDisplayable() == screen) {
            screen.show(screen.content, instance);
            screen.refresh();
          } else {
            instance = null;
          }

        }
      }
      if (secondaryDisplay) {
        if (ProgressScreen.currentDialog == null) {
          return;
        }

        ProgressScreen.currentDialog.screen.setPercent(percent);
      } else {
        if (instance == null) {
          return;
        }

        instance.setPercent(percent);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Clears the in-screen instance, whatever screen is passed.
   */
  static void clearInstance(ProgressScreen screen) {
    instance = null;
  }





}
