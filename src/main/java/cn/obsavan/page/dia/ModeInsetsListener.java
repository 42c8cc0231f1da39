/*
 * Two shared instances, with modes 0 and 1, stand in for a view's own inset handling. The mode
 * only picks a switch branch, and every mode, other values included, returns the received insets
 * as they are.
 */
package cn.obsavan.page.dia;

import android.view.View;
import android.view.WindowInsets;

/** Passes window insets through unchanged in either mode. */
public final class ModeInsetsListener implements View.OnApplyWindowInsetsListener {
  public static final ModeInsetsListener PRIMARY = new ModeInsetsListener(0);

  public static final ModeInsetsListener SECONDARY = new ModeInsetsListener(1);

  public final int mode;

  public ModeInsetsListener(int mode) {
    super();
    this.mode = mode;
  }

  @Override
  public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
    switch(mode) {
      case 0: return insets;
      default: return insets;
    }
  }
}
