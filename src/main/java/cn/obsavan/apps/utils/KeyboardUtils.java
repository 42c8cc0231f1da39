package cn.obsavan.apps.utils;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.core.view.h0_2;
import androidx.core.view.l0_2;
import androidx.core.view.n0_2;
import androidx.core.view.z_2;

import com.bumptech.glide.load.engine.n_2;

import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;

public final class KeyboardUtils {
   /**
    * Checks the decor view's insets and returns false when no insets are available.
    */
   public static final boolean isKeyboardShown(@NotNull Activity activity) {
      n_2.i(activity, "<this>");
      View view = activity.getWindow().getDecorView();
      WeakHashMap<View, h0_2> viewMap = z_2.a;
      l0_2 insetsCompat = z_2.j_2.a(view);
      boolean shown;
      if (insetsCompat != null) {
         shown = insetsCompat.h(8);
      } else {
         shown = false;
      }

      return shown;
   }

   /**
    * Focus is requested before either branch so the keyboard request applies to this field.
    */
   public static final void showKeyboard(@NotNull final EditText text) {
      text.setFocusable(true);
      text.setFocusableInTouchMode(true);
      text.requestFocus();
      if (ImeAnimationHelper.isImeVisible(text)) {
         n0_2 controller = z_2.j(text);
         // If no controller is available, nothing is shown on this path and no retry is scheduled.
         if (controller != null) {
            controller.a.c(8);
         }
      } else {
         // Retry once the view is ready to take the keyboard
         text.postDelayed(new ShowKeyboardRunnable(text), 300L);
      }

   }
}
