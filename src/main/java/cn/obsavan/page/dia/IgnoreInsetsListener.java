/*
 * A single shared, stateless listener; returning the insets untouched stands in for the view's own
 * inset handling, so that handling does not run.
 */
package cn.obsavan.page.dia;

import android.view.View;
import android.view.WindowInsets;

/** Passes window insets through unchanged. */
public final class IgnoreInsetsListener implements View.OnApplyWindowInsetsListener {
  public static final IgnoreInsetsListener INSTANCE = new IgnoreInsetsListener();

  @Override
  public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
    return insets;
  }
}
