/*
 * Converts dp to pixels with the system display density and reads a view's on-screen position as
 * floats.
 */
package cn.obsavan.toolutils;

import android.content.res.Resources;
import android.view.View;

import org.jetbrains.annotations.NotNull;

public final class ViewUtils {
    public static final int dpToPx(final int n) {
        // Zero and negative values return unchanged; others round half up, so 10 dp at density
        // 2.75 gives 27.5 + 0.5, truncated to 28.
        if (n <= 0) return n;
        return (int)(n * Resources.getSystem().getDisplayMetrics().density + 0.5);
    }


    public static final float getOnScreenX(@NotNull final View view) {
        final int[] array = new int[2];
        view.getLocationOnScreen(array);
        return array[0] + 0.0f;
    }

    public static final float getOnScreenY(@NotNull final View view) {
        final int[] array = new int[2];
        view.getLocationOnScreen(array);
        return array[1] + 0.0f;
    }
}
