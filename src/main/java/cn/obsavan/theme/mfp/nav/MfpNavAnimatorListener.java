/*
 * Animator listener whose end callback only defers to the adapter default, adding no behaviour of
 * its own.
 */
package cn.obsavan.theme.mfp.nav;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import org.jetbrains.annotations.NotNull;

public final class MfpNavAnimatorListener extends AnimatorListenerAdapter {
    @Override
    public void onAnimationEnd(@NotNull Animator animation) {
        super.onAnimationEnd(animation);
    }
}
