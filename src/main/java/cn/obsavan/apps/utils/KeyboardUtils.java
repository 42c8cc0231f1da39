/*
 * Helpers that query an activity's root window insets and bring up soft input for an EditText,
 * using AndroidX inset and controller APIs.
 */
package cn.obsavan.apps.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import org.jetbrains.annotations.NotNull;

public final class KeyboardUtils {
   public static final boolean isKeyboardShown(@NotNull Activity activity) {
      View view = activity.getWindow().getDecorView();
      WindowInsetsCompat insetsCompat = ViewCompat.getRootWindowInsets(view);
      boolean shown;
      // Root insets are null until the decor view is attached, and that case reports false.
      if (insetsCompat != null) {
         shown = insetsCompat.isVisible(8);
      } else {
         shown = false;
      }

      return shown;
   }

   /**
    * Focus is set up before either branch, so the show request that follows targets this field.
    */
   public static final void showKeyboard(@NotNull final EditText text) {
      text.setFocusable(true);
      text.setFocusableInTouchMode(true);
      text.requestFocus();
      // When the helper reports true, the insets controller is asked to show at once; otherwise
      // the InputMethodManager request is posted to run on the view after 300 ms.
      if (ImeAnimationHelperKt.isImeVisible(text)) {
         WindowInsetsControllerCompat controller = ViewCompat.getWindowInsetsController(text);
         if (controller != null) {
            controller.show(8);
         }
      } else {
         // Retry once the view is ready to take the keyboard
         text.postDelayed(() -> ((InputMethodManager) text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(text, 0), 300L);
      }

   }
}
